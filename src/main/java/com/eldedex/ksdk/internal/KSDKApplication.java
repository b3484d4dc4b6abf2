package com.eldedex.ksdk.internal;

import android.app.Application;

/**
 * Adds no behaviour beyond the platform Application.
 */
public class KSDKApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
