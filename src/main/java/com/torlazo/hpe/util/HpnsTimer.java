package com.torlazo.hpe.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.torlazo.hpe.Service;

/**
 * Engine timers as alarms. On expiry mReceiver hands the timer id to the engine
 * (nmsSendTimerMsgToEngine). Setting an id again replaces its alarm. mReceiver is registered on
 * the service context with the first timer; Service.onDestroy unregisters it.
 */
public class HpnsTimer {
	public static final String TAG = "HpnsTimer";
	public static final String ACTION_TIMER = "com.hpns.android.intent.TIMER";
	private static final String EXTRA_TIMER_ID = "timerId";

	public static BroadcastReceiver mReceiver;

	/**
	 * Returns 0 when the alarm is set, -1 without a service context.
	 */
	public static synchronized int setTimer(int timerId, int secs) {
		Context context = Service.getServiceContext();
		if (context == null) {
			HpnsLog.error(TAG, "setTimer | service context is null!");
			return -1;
		}
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					int id = intent.getIntExtra(EXTRA_TIMER_ID, -1);
					HpnsLog.trace(TAG, "timer expired, id=" + id);
					if (Service.mEngineAdapter != null) {
						Service.mEngineAdapter.nmsSendTimerMsgToEngine(id);
					}
				}
			};
			context.registerReceiver(mReceiver, new IntentFilter(ACTION_TIMER));
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + secs * 1000L,
				pendingIntent(context, timerId));
		HpnsLog.trace(TAG, "setTimer | id=" + timerId + ", secs=" + secs);
		return 0;
	}

	public static synchronized void killTimer(int timerId) {
		Context context = Service.getServiceContext();
		if (context == null) {
			HpnsLog.error(TAG, "killTimer | service context is null!");
			return;
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent(context, timerId));
		HpnsLog.trace(TAG, "killTimer | id=" + timerId);
	}

	private static PendingIntent pendingIntent(Context context, int timerId) {
		Intent intent = new Intent(ACTION_TIMER).setPackage(context.getPackageName())
				.putExtra(EXTRA_TIMER_ID, timerId);
		return PendingIntent.getBroadcast(context, timerId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
