package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the cloud speech recognizer and the microphone (neither can be had here).
 * {@link #hear(String)} stands for the player speaking: while listening it reports a volume for
 * what it hears, and once listening stops the words come back as the last result, in the
 * recognizer's JSON ({"ws":[{"cw":[{"w":"..."}]}]}). Stopping with nothing heard is an error.
 */
public class SpeechRecognizer {
    public static final int ERROR_NO_SPEECH = 10118;
    private static SpeechRecognizer recognizer;

    private final HashMap<String, String> parameters = new HashMap<>();
    private final StringBuilder heard = new StringBuilder();
    private RecognizerListener listener;
    private JSONArray words = new JSONArray();

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        recognizer = new SpeechRecognizer();
        if (initListener != null) {
            initListener.onInit(0);
        }
        return recognizer;
    }

    public static boolean hear(String spoken) {
        SpeechRecognizer r = recognizer;
        if (r == null || r.listener == null) {
            return false;
        }
        try {
            r.words.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", spoken))));
        } catch (Exception e) {
            return false;
        }
        r.heard.append(spoken);
        r.listener.onVolumeChanged(Math.min(30, spoken.length() * 3), spoken.getBytes());
        return true;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startListening(RecognizerListener recognizerListener) {
        listener = recognizerListener;
        heard.setLength(0);
        words = new JSONArray();
        listener.onBeginOfSpeech();
        return 0;
    }

    public void stopListening() {
        RecognizerListener l = listener;
        listener = null;
        if (l == null) {
            return;
        }
        l.onEndOfSpeech();
        if (heard.length() == 0) {
            l.onError(new SpeechError(ERROR_NO_SPEECH, "No speech was heard"));
        } else {
            String json;
            try {
                json = new JSONObject().put("ws", words).toString();
            } catch (Exception e) {
                json = "{}";
            }
            l.onResult(new RecognizerResult(json), true);
        }
    }

    public void cancel() {
        listener = null;
    }

    public boolean destroy() {
        listener = null;
        if (recognizer == this) {
            recognizer = null;
        }
        return true;
    }
}
