package com.iflytek.cloud;

/**
 * Stand-in for a cloud speech recognition result: the recognizer's JSON text.
 */
public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
