package com.torlazo.hpe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torlazo.hpe.Service;
import com.torlazo.hpe.util.HpnsLog;

/**
 * The engine's log lives on the SD card when one is mounted (HpnsPlatformAdapter.getSDCardPath):
 * it is closed when the card goes away and opened again when a card is mounted.
 */
public class HpnsMediaStateReceiver extends BroadcastReceiver {
	public static final String TAG = "HpnsMediaStateReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = null;
		if (intent == null || (action = intent.getAction()) == null) {
			HpnsLog.error(TAG, "onReceive | intent/action is null!");
			return;
		}
		if (Service.mEngineAdapter == null) {
			HpnsLog.error(TAG, "onReceive | engine is null!");
			return;
		}
		HpnsLog.trace(TAG, "onReceive | action: " + action);
		if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			Service.mEngineAdapter.nmsInitLog();
		} else if (Intent.ACTION_MEDIA_EJECT.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
			Service.mEngineAdapter.nmsCloseLog();
		}
	}
}
