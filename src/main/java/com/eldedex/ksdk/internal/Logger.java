/*
 * Sends SDK messages to the Android log under one tag, only while KvGames reports debug mode.
 */
package com.eldedex.ksdk.internal;

import android.util.Log;

import com.eldedex.ksdk.KvGames;

public class Logger {

    // 日志等级
    private enum LogLevel {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR
    }

    private static final String TAG = "KvGamesSDK";

    /**
     * The level is fixed at DEBUG, so print always goes to Log.d.
     */
    public static final LogLevel level = LogLevel.DEBUG;

    public static void print(String value) {
        // Null messages are dropped, and so is everything when debug mode is off.
        if (value == null || !shouldLog()) return;

        switch (level) {
            case VERBOSE:
                Log.v(TAG, value);
                break;
            case DEBUG:
                Log.d(TAG, value);
                break;
            case INFO:
                Log.i(TAG, value);
                break;
            case WARN:
                Log.w(TAG, value);
                break;
            case ERROR:
                Log.e(TAG, value);
                break;
        }
    }


    private static String getMethodName() {
        return null;
    }

    // 是否打印
    private static boolean shouldLog() {
        return KvGames.getInstance().isModeDebug();
    }
}
