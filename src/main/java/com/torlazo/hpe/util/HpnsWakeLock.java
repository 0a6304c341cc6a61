package com.torlazo.hpe.util;

import android.content.Context;
import android.os.PowerManager;

import com.torlazo.hpe.config.HpnsConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Partial wake locks the engine takes while it works for an app, one per tag. They are only
 * taken when HpnsConfig.wakeLockOn is set.
 */
public class HpnsWakeLock {
	public static final String TAG = "HpnsWakeLock";
	private static final Map<String, PowerManager.WakeLock> mWakeLocks = new HashMap<String, PowerManager.WakeLock>();

	public static synchronized void hpnsSetWakeupLock(Context context, String tag) {
		if (!HpnsConfig.wakeLockOn) {
			return;
		}
		if (context == null) {
			HpnsLog.error(TAG, "hpnsSetWakeupLock | context is null!");
			return;
		}
		PowerManager.WakeLock wakeLock = mWakeLocks.get(tag);
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
			wakeLock.setReferenceCounted(false);
			mWakeLocks.put(tag, wakeLock);
		}
		wakeLock.acquire();
		HpnsLog.trace(TAG, "hpnsSetWakeupLock | " + tag);
	}

	public static synchronized void hpnsReleaseWakeupLock(String tag) {
		PowerManager.WakeLock wakeLock = mWakeLocks.remove(tag);
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			HpnsLog.trace(TAG, "hpnsReleaseWakeupLock | " + tag);
		}
	}
}
