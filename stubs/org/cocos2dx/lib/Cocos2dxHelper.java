/*
 * Stand-in for the cocos2d-x engine's helper: the engine's key-value store (shared preferences
 * "Cocos2dxPrefsFile") and its writable folder (the app's files folder).
 */
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";

    private static Context context() {
        return Cocos2dxActivity.getContext();
    }

    public static void setBoolForKey(String key, boolean value) {
        context().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        return context().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static String getCocos2dxWritablePath() {
        return context().getFilesDir().getAbsolutePath();
    }
}
