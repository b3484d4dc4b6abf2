/*
 * Keeps one static activity and icon id and schedules notifications as elapsed-time wakeup alarms.
 * Each alarm's broadcast goes to LocalNotificationAlarmReceiver and carries the id, header, title,
 * body and activity class as extras. setActivity must come before any schedule or cancel call,
 * because every intent, pending intent and alarm service lookup goes through that activity. The
 * notification id is also the pending intent's request code.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Schedules the game's local notifications as alarms that fire LocalNotificationAlarmReceiver.
 * The notification id is also the alarm's request code, so an id can be cancelled or replaced.
 */
public class LocalNotificationManager {
    private static final LocalNotificationManager instance = new LocalNotificationManager();
    public static int iconId;
    private static Activity activity;

    public static LocalNotificationManager getInstance() {
        return instance;
    }

    public void setActivity(Activity activity) {
        LocalNotificationManager.activity = activity;
    }

    public void setIconId(int iconId) {
        LocalNotificationManager.iconId = iconId;
    }

    public static void scheduleLocalNotification(int id, String header, String title, String body, int seconds) {
        Intent intent = new Intent(activity, LocalNotificationAlarmReceiver.class);
        intent.putExtra("notif_type", id);
        intent.putExtra("notif_header", header);
        intent.putExtra("notif_title", title);
        intent.putExtra("notif_body", body);
        intent.putExtra("notif_activity", activity.getClass());
        // The delay counts from now on the boot-time clock; seconds * 1000L is computed as a long,
        // so 90 gives now plus 90000 ms without int overflow.
        alarmManager().set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + seconds * 1000L, pendingIntent(intent, id));
    }

    public static void cancelLocalNotification(int id) {
        // A bare intent is enough here: pending intents are matched by request code and intent
        // filter, not by extras.
        alarmManager().cancel(pendingIntent(new Intent(activity, LocalNotificationAlarmReceiver.class), id));
    }

    private static PendingIntent pendingIntent(Intent intent, int id) {
        return PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }
}
