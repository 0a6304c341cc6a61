/*
 * Decides which installed package acts as master for the shared push service. A master-changed
 * broadcast from a package of equal or newer version makes this app store that package name, then
 * disable and stop its own Service; a broadcast naming this app as master sends a reconnect
 * instead. When the stored master package is uninstalled, this app re-enables and starts its own
 * service and sends a reconnect request.
 */
package com.torlazo.hpe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torlazo.hpe.SDK;
import com.torlazo.hpe.Service;
import com.torlazo.hpe.db.HpnsPreferences;
import com.torlazo.hpe.util.HpnsCommon;
import com.torlazo.hpe.util.HpnsLog;

public class HpnsPackageReceiver extends BroadcastReceiver{

	public static final String TAG = "HpnsPackageReceiver";
	public static final String ACTION_MASTER_CHANGED = "com.nq.hpns.android.intent.MASTERCHANGED";
	private static final String ACTION_PACKAGE_REMOVED = Intent.ACTION_PACKAGE_REMOVED;

	@Override
	public void onReceive(Context context, Intent intent) {
		if(context==null){
			HpnsLog.error(TAG, "onReceive | context is null!");
			return;
		}
		String action = null;
		if(intent==null||(action=intent.getAction())==null){
			HpnsLog.error(TAG, "onReceive | intent/action is null!");
			return;
		}
		HpnsLog.trace(TAG, context, "onReceive | action: "+action);
		if(ACTION_MASTER_CHANGED.equals(action)){
			String type = intent.getStringExtra("type");
			// Broadcasts tagged with type "old" are skipped before any extras are checked.
			if ("old".equals(type)) {
				return;
			}
			
			doChangedMasterService(context, intent);
		} else if(ACTION_PACKAGE_REMOVED.equals(action)){
			doPackageRemovedService(context, intent);
		} else {
			HpnsLog.error(TAG, "onReceive | action is UNKNOWN!");
		}
	}
	
	private void doPackageRemovedService(Context context,Intent intent) {
		if (intent.getData() != null && intent.getData().getSchemeSpecificPart() != null) {
			String currentPackageName = context.getPackageName();
			String masterPackageName = HpnsPreferences.restoreMasterPackageName(context);
			String removedPackageName = intent.getData().getSchemeSpecificPart();
			// The package name comes from the data URI's scheme-specific part, e.g.
			// "package:com.example.app" yields "com.example.app"; only removal of the stored
			// master leads to any action.
			if (removedPackageName.equals(currentPackageName)) {
				HpnsLog.trace(TAG, context, "currentPackageName is removed.");
			} else if(removedPackageName.equals(masterPackageName)) {
				HpnsLog.trace(TAG, context, "masterPackageName is removed.");
				Service.enableService(context);
				SDK.startService(context);
				reConnectIntent(context);
			} else {
				HpnsLog.trace(TAG, context, "otherPackageName is removed.");
			}
		}
	}
	
	private void doChangedMasterService(Context context, Intent intent) {
		if (context == null || intent == null) {
			HpnsLog.error(TAG, context, "doChangedMasterService | param is error!");
			return;
		}
		Bundle bundle = intent.getExtras();
		if(bundle==null){
			HpnsLog.error(TAG, context, "doChangedMasterService | bundle is null!");
			return;
		}
		String masterPackageName = bundle.getString("master");
		if(TextUtils.isEmpty(masterPackageName)){
			HpnsLog.error(TAG, context, "doChangedMasterService | masterPackageName is empty");
			return;
		}
		String currentPackageName = context.getPackageName();
		if(TextUtils.isEmpty(currentPackageName)){
			HpnsLog.error(TAG, context, "doChangedMasterService | currentPackageName is empty");
			return;
		}
		// Bundle.getInt returns 0 when "version" is absent, so a missing version is rejected along
		// with negative ones.
		int masterPackageVersion = bundle.getInt("version");
		if (masterPackageVersion <= 0){
			HpnsLog.error(TAG, context, "doChangedMasterService | masterPackageVersion <= 0");
			return;
		}
		if (currentPackageName.equals(masterPackageName)){
			HpnsLog.error(TAG, context, "doChangedMasterService | reConnectIntent");
			reConnectIntent(context);
		} else {
			// Ties go to the sender: master version 5 against current 5 makes this app yield,
			// while 4 against current 5 is ignored.
			if (masterPackageVersion >= HpnsCommon.getCurrentVersion()) {
				HpnsLog.trace(TAG, context, "master package changed to " + masterPackageName + ":" + masterPackageVersion);
				HpnsPreferences.storeMasterPackageName(context, masterPackageName);
				Service.disableService(context);
				context.stopService(new Intent(context, Service.class));
			} else {
				HpnsLog.trace(TAG, context, "master package  " + masterPackageName + ":" 
						+ masterPackageVersion + " is older than current:" 
						+ HpnsCommon.getCurrentVersion() + ", ignore master-changed command");
			}
		}
	}

	/**
	 * Starts a service with the RECONNECT action, limited to this app's own package, carrying its
	 * package name and a delayTime of 10.
	 */
	private void reConnectIntent(Context context) {
		if(context == null){
			HpnsLog.error(TAG, "reConnectIntent | context is null!");
			return;
		}
		Intent intent = new Intent("com.nq.hpns.android.intent.RECONNECT");  
		intent.setPackage(context.getPackageName()); 
		intent.putExtra("packageName", context.getPackageName());
		intent.putExtra("delayTime", 10);
		context.startService(intent);
		HpnsLog.trace(TAG, context, "reConnectIntent | startService, action=com.nq.hpns.android.intent.RECONNECT");
	}

}
