package com.components;

import android.app.Activity;

/**
 * Contract of the statistics components and of the handler that fans events out to them.
 */
public interface StatisticsInterface {
    void initChannel(Activity activity, String channel);

    void onResume(Activity activity);

    void onPause(Activity activity);
}
