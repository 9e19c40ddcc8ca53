package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the cloud speech service's entry point (the cloud service can't be had here).
 */
public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
