/*
 * Stand-in for the RecordSDK BI service (no registry serves it). It keeps each recorded event:
 * in memory, printed as one line, and, once init has given it a context, appended to
 * recordsdk/events.log under the app's files folder; the listener is told after each record.
 */
package com.yingxiong.recordsdk;

import android.app.Activity;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecordSDK {
    public interface OnRecordUpdateListener {
        void onDBUpdateListener(boolean success, long count);

        void onDataUpdateListener(boolean success, long count);
    }

    private static final RecordSDK instance = new RecordSDK();
    private final List<String> events = new ArrayList<>();
    private int written;
    private File logFile;
    private OnRecordUpdateListener listener;

    public static RecordSDK getInstance() {
        return instance;
    }

    public void init(Activity activity, String appKey, String channelId, String subChannelId) {
        File dir = new File(activity.getFilesDir(), "recordsdk");
        dir.mkdirs();
        logFile = new File(dir, "events.log");
        flush();
    }

    public void setOnRecordUpdateListener(OnRecordUpdateListener listener) {
        this.listener = listener;
    }

    public synchronized void toRecordAction(Map<String, String> value) {
        String line = new JSONObject(value).toString();
        events.add(line);
        System.out.println("record: " + line);
        boolean stored = flush();
        if (listener != null) {
            listener.onDBUpdateListener(stored, events.size());
        }
    }

    public void onResume() {
        if (listener != null) {
            listener.onDataUpdateListener(flush(), events.size());
        }
    }

    public void onPause() {
        flush();
    }

    private synchronized boolean flush() {
        if (logFile == null) {
            return false;
        }
        try (FileWriter out = new FileWriter(logFile, true)) {
            for (; written < events.size(); written++) {
                out.write(events.get(written) + "\n");
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
