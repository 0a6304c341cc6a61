package com.torlazo.hpe;

import android.content.Context;
import android.content.Intent;

import com.torlazo.hpe.receiver.HpnsNetworkStateReceiver;
import com.torlazo.hpe.util.HpnsCommon;
import com.torlazo.hpe.util.HpnsLog;

/**
 * App side of the push SDK: starts this package's Service and sends it the requests that
 * Service.onHandleIntent reads. The app id and account id come from the manifest meta-data
 * HPNS_APP_ID and HPNS_ACCOUNT_ID.
 */
public class SDK {
	public static final String TAG = "HpnsSDK";

	/**
	 * Starts the Service with a CHECK from this package, which the Service answers by ignoring it.
	 */
	public static void startService(Context context) {
		if (context == null) {
			HpnsLog.error(TAG, "startService | context is null!");
			return;
		}
		Intent intent = new Intent(Service.ACTION_CHECK).setClass(context, Service.class);
		intent.putExtra("packageName", context.getPackageName());
		intent.putExtra("version", HpnsCommon.getCurrentVersion());
		context.startService(intent);
	}

	public static void onRegister(Context context) {
		sendRequest(context, Service.ACTION_REGISTER);
	}

	public static void onUnregister(Context context) {
		sendRequest(context, Service.ACTION_UNREGISTER);
	}

	/**
	 * Hands the engine the network state read now, so that it reconnects at once.
	 */
	public static void manualRefresh(Context context) {
		if (context == null || Service.mEngineAdapter == null) {
			HpnsLog.error(TAG, "manualRefresh | context or engine is null!");
			return;
		}
		int flag = HpnsNetworkStateReceiver.getFlag(context, true, false, false);
		Service.mEngineAdapter.nmsProcessNetworkStatechanged(flag);
	}

	private static void sendRequest(Context context, String action) {
		if (context == null) {
			HpnsLog.error(TAG, "sendRequest | context is null!");
			return;
		}
		Intent intent = new Intent(action).setClass(context, Service.class);
		intent.putExtra("packageName", context.getPackageName());
		intent.putExtra("appId", HpnsCommon.getAppId(context));
		intent.putExtra("accountId", HpnsCommon.getAccountId(context));
		context.startService(intent);
	}
}
