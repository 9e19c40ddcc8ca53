package com.iflytek.cloud;

/**
 * Stand-in for a cloud speech recognizer error: a code and its description.
 */
public class SpeechError extends Exception {
    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + " (error code: " + errorCode + ")" : getMessage();
    }
}
