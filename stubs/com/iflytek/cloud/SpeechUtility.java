package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the cloud speech service's entry point (the cloud service can't be had here). It
 * keeps the parameters it was created with.
 */
public class SpeechUtility {
    private static SpeechUtility utility;
    public final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }

    public static SpeechUtility getUtility() {
        return utility;
    }
}
