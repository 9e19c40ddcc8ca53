/*
 * Application subclass that adds nothing beyond the base onCreate.
 */
package com.belberio.fbhx2;

import android.app.Application;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
