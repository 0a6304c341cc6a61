/*
 * When the user unlocks the device, refreshes the running engine through SDK.manualRefresh, or
 * starts the service if Service.mEngineAdapter is null; other actions are only logged.
 */
package com.torlazo.hpe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torlazo.hpe.SDK;
import com.torlazo.hpe.Service;
import com.torlazo.hpe.util.HpnsLog;

public class HpnsUserPresentReceiver extends BroadcastReceiver {
	public static final String TAG = "HpnsUserPresentReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if(context==null){
			HpnsLog.error(TAG, "HpnsUserPresentReceiver failed beacause context is null!");
			return;
		}
		String action = intent.getAction();
		if(intent==null||action==null){
			HpnsLog.error(TAG, "USER_PRESENT failed beacause intent is null!");
			return;
		}
		if(action.equals(Intent.ACTION_USER_PRESENT)){
			HpnsLog.trace(TAG, "receives action:"+intent.getAction());
			// The engine adapter decides the path: when present the engine is refreshed, and when
			// absent the service is started instead.
			if(Service.mEngineAdapter != null){
				SDK.manualRefresh(context);
			}else{
				SDK.startService(context);
			}
		} else {
			HpnsLog.trace(TAG, "receiver receives other action:"+intent.getAction());
		}
	}
}
