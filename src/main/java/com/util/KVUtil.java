/*
 * Gives a random UUID string as the device id. The first call with none stored creates it and
 * saves it in private preferences, so later calls on the same install return that same string.
 */
package com.util;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Game-side device id: made once per install and kept in the app's preferences.
 */
public class KVUtil {
    private static final String PREFS_NAME = "kv_device";
    private static final String KEY_DEVICE_ID = "device_id";

    public static String getDeviceID(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
