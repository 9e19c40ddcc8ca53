package com.iflytek.cloud;

/**
 * Stand-in for the cloud speech recognizer's init callback.
 */
public interface InitListener {
    void onInit(int code);
}
