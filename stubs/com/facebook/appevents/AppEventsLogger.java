/*
 * Stand-in for Facebook's app-events service (not the real SDK): keeps each logged event and
 * prints it as one line.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    private static final List<String> events = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        JSONObject values = new JSONObject();
        for (String key : parameters.keySet()) {
            try {
                values.put(key, parameters.get(key));
            } catch (org.json.JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        String line = eventName + " " + values;
        events.add(line);
        System.out.println("facebook event: " + line);
    }
}
