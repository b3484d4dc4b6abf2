/*
 * Turns a broadcast carrying notification extras into a posted notification whose tap opens the
 * activity class stored in those extras. The icon comes from a static field on
 * LocalNotificationManager, falling back to a platform drawable when that field is zero.
 */
package org.cocos2dx.lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

/**
 * Broadcast receiver that receives the scheduled notification and constructs the native notification.
 */
public class LocalNotificationAlarmReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Bundle bundle = intent.getExtras();

        // The type extra is used as the notification id, so a later notification with the same
        // type replaces the earlier one.
        int notifId = bundle.getInt("notif_type");
        bundle.getString("notif_header");  // Header is read but not used
        String titleMsg = bundle.getString("notif_title");
        String bodyMsg = bundle.getString("notif_body");

        // Without an activity class, nothing is posted.
        Class appClazz = (Class) bundle.getSerializable("notif_activity");
        if (null != appClazz)
        {
            Intent launchAppIntent = new Intent(context, appClazz);
            launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchAppIntent, PendingIntent.FLAG_ONE_SHOT);
            NotificationManager notifMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            int iconId = LocalNotificationManager.iconId != 0 ? LocalNotificationManager.iconId : android.R.drawable.ic_notification_overlay;

            // On releases older than Jelly Bean, no notification is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification notification = new NotificationCompat.Builder(context)
                        .setContentTitle(titleMsg)
                        .setContentText(bodyMsg)
                        .setSmallIcon(iconId)
                        .setContentIntent(pendingIntent)
                        .build();
                // Adds the default sound and makes a tap dismiss the notification.
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notifMgr.notify(notifId, notification);
            }
        }
    }
}
