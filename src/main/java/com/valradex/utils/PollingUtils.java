/*
 * Schedules and cancels a one-shot alarm that starts the given service class with the given
 * action. The static POLLING_GET_MSG flag records whether an alarm is believed pending. Start and
 * stop build the same Intent, request code 0 and flags, so the PendingIntent in stop matches the
 * scheduled one only when the same class and action are passed.
 */
package com.valradex.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public class PollingUtils {
    /**
     * 开启轮询服务
     */
    public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
        // 获取AlarmManager系统服务
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The trigger time is the current elapsed-realtime clock, so the alarm fires right away.
        // ELAPSED_REALTIME_WAKEUP ignores wall-clock changes and wakes the device. From API 19,
        // set() may be deferred and batched, so setExact is used there.
        long triggerAtTime = SystemClock.elapsedRealtime();
        if (Build.VERSION.SDK_INT >= 19) {
        manager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,triggerAtTime, pendingIntent);
        } else {
            manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,triggerAtTime, pendingIntent);
        }
        POLLING_GET_MSG = Boolean.valueOf(true);
    }

    /**
     * 停止轮询服务
     */
    public static void stopPollingService(Context context, Class<?> cls,String action) {
        // The flag lives only in memory; after a process restart it reads false and the cancel is
        // skipped.
        if (POLLING_GET_MSG) {
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(context, cls);
            intent.setAction(action);
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            manager.cancel(pendingIntent);
            POLLING_GET_MSG = false;
        }
    }

    public static Boolean POLLING_GET_MSG = false;
}
