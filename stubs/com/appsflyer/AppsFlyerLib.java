/*
 * Stand-in for the AppsFlyer analytics service (no registry serves the version with this call):
 * it keeps each event it is given and prints it as one line.
 */
package com.appsflyer;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private final List<String> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        String line = eventName + " " + new JSONObject(eventValues);
        events.add(line);
        System.out.println("appsflyer: " + line);
    }
}
