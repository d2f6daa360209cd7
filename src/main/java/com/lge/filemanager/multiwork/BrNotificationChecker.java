/*
 * Keeps a notification on screen while any of six named file services is running, and cancels it
 * once none is. startChecker saves the notification id in private preferences and sets a one-shot
 * alarm for three seconds later that broadcasts back to this receiver. onReceive scans the running
 * services and either arms the alarm again or cancels the saved notification. The check therefore
 * repeats every three seconds until those services stop or cancelChecker removes the pending
 * alarm.
 */
package com.lge.filemanager.multiwork;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

public class BrNotificationChecker extends BroadcastReceiver {
    public static void startChecker(Context context, int notiID) {
        Intent intent = new Intent("com.lge.filemanager.NOTIFICATION_CHECKER");
        intent.setClass(context, BrNotificationChecker.class);

        SharedPreferences pref = context.getSharedPreferences("noti_checker",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("id", notiID);
        // commit writes synchronously, so the id is stored before the alarm can fire and onReceive
        // can read it.
        editor.commit();

        // Request code 0 and an identical intent yield the same PendingIntent on every call, so a
        // new alarm replaces any earlier pending one and cancelChecker can match it.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // ELAPSED_REALTIME does not wake a sleeping device; the check fires at the next wake
            // after the three seconds have passed.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock
                    .elapsedRealtime() + 3000, sender);
        }
    }

    public static void cancelChecker(Context context) {
        // Must match the intent built in startChecker (same action and class) so the cancel finds
        // the same PendingIntent.
        Intent intent = new Intent("com.lge.filemanager.NOTIFICATION_CHECKER");
        intent.setClass(context, BrNotificationChecker.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(sender);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        boolean isRunning = false;

        ActivityManager mgr = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (mgr == null)
            return;
        // A match on any of the six class names marks the work as running; the loop keeps going,
        // but later matches do not change the result.
        for (ActivityManager.RunningServiceInfo serviceInfo : mgr
                .getRunningServices(Integer.MAX_VALUE)) {
            if ("com.lge.filemanager.service.ServiceZipExtract"
                    .equals(serviceInfo.service.getClassName())
                    || "com.lge.filemanager.service.SecondServiceZipExtract"
                            .equals(serviceInfo.service.getClassName())
                    || "com.lge.filemanager.service.ServiceZipCompress"
                            .equals(serviceInfo.service.getClassName())
                    || "com.lge.filemanager.service.SecondServiceZipCompress"
                            .equals(serviceInfo.service.getClassName())
                    || "com.lge.filemanager.service.ServiceCopy"
                            .equals(serviceInfo.service.getClassName())
                    || "com.lge.filemanager.service.ServiceMove"
                            .equals(serviceInfo.service.getClassName())) {
                isRunning = true;
            }
        }

        SharedPreferences pref = context.getSharedPreferences("noti_checker",
                Context.MODE_PRIVATE);
        // -1 when startChecker has never stored an id.
        int notiID = pref.getInt("id", -1);

        if (isRunning) {
            // Rescheduling writes the same id back and arms a fresh three-second alarm, which
            // keeps the loop going.
            startChecker(context, notiID);
        } else {
            NotificationManager notiMgr = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notiMgr != null) {
                notiMgr.cancel(notiID);
            }
        }

    }
}
