/*
 * Starts the push service through SDK.startService once the device finishes booting; any other
 * action is only logged, and a null context or action ends the call early.
 */
package com.torlazo.hpe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torlazo.hpe.SDK;
import com.torlazo.hpe.util.HpnsLog;

public class HpnsAutoStartReceiver extends BroadcastReceiver {
	public static final String TAG = "HpnsAutoStartReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if(context==null){
			HpnsLog.error(TAG, "failed to auto start service beacause context is null!");
			return;
		}
		String action = intent.getAction();
		if(intent==null||action==null){
			HpnsLog.error(TAG, "failed to auto start service beacause intent is null!");
			return;
		}
		// Only the boot-completed action starts the service, so the receiver can be registered for
		// other actions without side effects.
		if(action.equals(Intent.ACTION_BOOT_COMPLETED)){
			HpnsLog.trace(TAG, "autostart receiver receives action:"+intent.getAction());
			SDK.startService(context);
		} else {
			HpnsLog.trace(TAG, "autostart receiver receives other action:"+intent.getAction());
		}
	}
}
