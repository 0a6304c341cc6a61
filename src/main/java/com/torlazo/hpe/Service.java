/*
 * Runs a background push service that owns a native engine adapter and a single handler thread,
 * and routes all work through that thread. Start intents from client apps (register, unregister,
 * check master, reconnect) and engine callbacks (token acknowledgements, new messages) become
 * messages on one handler, so their handling runs one at a time in arrival order. Results go back
 * to client apps as package-targeted broadcasts guarded by a per-package permission, using an
 * appId-to-package mapping kept in preferences. Several copies of the service in different
 * packages negotiate a single master by version: a lower-version copy disables its own component.
 * Setup and teardown must run on the handler thread, so onCreate posts initialisation and
 * onDestroy posts the engine shutdown and the looper quit.
 */
package com.torlazo.hpe;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.torlazo.hpe.config.HpnsConst;
import com.torlazo.hpe.db.HpnsPreferences;
import com.torlazo.hpe.jni.HpnsEngineAdapter;
import com.torlazo.hpe.receiver.HpnsMediaStateReceiver;
import com.torlazo.hpe.receiver.HpnsNetworkStateReceiver;
import com.torlazo.hpe.receiver.HpnsPostRspReceiver;
import com.torlazo.hpe.receiver.HpnsUserPresentReceiver;
import com.torlazo.hpe.statistics.HpnsStatisticsInfo;
import com.torlazo.hpe.struct.SHpnsRegInfo;
import com.torlazo.hpe.util.HpnsCommon;
import com.torlazo.hpe.util.HpnsHttpPostThread;
import com.torlazo.hpe.util.HpnsLog;
import com.torlazo.hpe.util.HpnsRecordRegInfo;
import com.torlazo.hpe.util.HpnsTimer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Service extends android.app.Service {
	public static final String ServiceName = "com.torlazo.hpe.Service";
	public static final String TAG = "HpnsService";
	public static final String ACTION_REGISTER = "com.nq.hpns.android.intent.REGISTER";
	public static final String ACTION_UNREGISTER = "com.nq.hpns.android.intent.UNREGISTER";
	public static final String ACTION_CHECK = "com.nq.hpns.android.intent.CHECK";
	public static final String ACTION_RECONNECT = "com.nq.hpns.android.intent.RECONNECT";

	/**
	 * Looper of the worker thread created in onCreate; onDestroy quits it only after the engine
	 * has shut down on that same thread.
	 */
	private volatile Looper mServiceLooper;
	/**
	 * Static so the static senders below can post engine callbacks; it stays null until onCreate
	 * runs.
	 */
	private static ServiceHandler mServiceHandler;
	private String mName;
	/**
	 * Set true in onDestroy and when this copy gives up master status; once true, handleMessage
	 * drops every queued message.
	 */
	private boolean mIsDestroy;

	private int HpnsSvnNum = 0;

	/**
	 * Application context captured in onCreate; it is null until then, and getServiceContext
	 * returns that null.
	 */
	private static Context mContext;
	/**
	 * Created on the handler thread during initialisation and set back to null on that thread
	 * during destroy, so readers must check for null.
	 */
	public static HpnsEngineAdapter mEngineAdapter;
	public static final String URL_APP_INFO = "http://appinfo.example/hpns/advertisement/postsdkinfo.php";
	
	/**
	 * Process-wide, public, mutable settings that start at zero or empty and are not assigned
	 * anywhere in this class.
	 */
	public static int hpnsStartUdpPort = 0;
	public static int hpnsUdpPortNum = 0;
	public static int hpnsNewTcpPort = 0;

	public static String hpnsDnsName = "";
	public static String hpnsNewIpStr = "";

	
	// network state receiver
	private HpnsNetworkStateReceiver mNetworkStateReceiver;
	// user present receiver
	private HpnsUserPresentReceiver mUserPresentReceiver;
	// sdcard state receiver
	private HpnsMediaStateReceiver mMediaStateReceiver;
	
	/**
	 * Listens for the broadcast action "com.hpns.android.intent.POSTRESPONSE"; it is registered
	 * during initialisation and removed in onDestroy.
	 */
	private HpnsPostRspReceiver mPostRspReceiver;

	/**
	 * Value for Message.what. Internal messages carry their subtype in arg1.
	 */
	public static final int HPNS_INTERNAL_MSG = 1;

	/**
	 * Value for Message.what. External messages carry the start Intent in obj and the startId in
	 * arg1.
	 */
	public static final int HPNS_EXTERNAL_MSG = 2;

	/**
	 * Subtype stored in arg1, not in what, so it does not clash with HPNS_EXTERNAL_MSG even though
	 * both are 2.
	 */
	public static final int HPNS_REQUEST_TOKEN_ACK = 2;

	public static final int HPNS_NEW_MESSAGE = 4;

	/**
	 * These two app ids are excluded from registration replies and message broadcasts.
	 */
	public static final int OLD_RICHPUSH_APP_ID = 1073938516;

	public static final int NEW_RICHPUSH_APP_ID = 1074136085;

	// The service info
	public static final int SERVICE_INFO_ERROR = -1;
	/**
	 * Possible results of hasRunningService. SERVICE_INFO_ERROR is returned only when the context
	 * is null.
	 */
	public static final int SERVICE_INFO_NO_RUNNING = 0;
	public static final int SERVICE_INFO_CURRENT_RUNNING = 1;
	public static final int SERVICE_INFO_OTHER_RUNNING = 2;

	/**
	 * Counts instances for naming. It is not synchronized, and it is shared across every instance
	 * in the process.
	 */
	private static int mCounter = 0;

	/**
	 * Builds the worker thread's name from the given label plus a running count.
	 */
	public Service(String name) {
		mName = getName(name);
	}

	/**
	 * Called by the system when it creates the service, so the label is always "DynamicThreadId".
	 */
	public Service() {
		this("DynamicThreadId");
	}
	

	private static String getName(String name) {
		// Pre-increments the counter, so the first instance gets "HPNService-DynamicThreadId-1",
		// the second gets "-2", and so on.
		String retId = "HPNService-" + name + "-" + (++mCounter);
		HpnsLog.trace(TAG, "Intent service name: " + retId);
		return retId;
	}

	public static Context getServiceContext() {
		return mContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Must be set before the posted initialisation runs, because everything on the handler
		// thread reads this static context.
		mContext = getApplicationContext();
		HpnsLog.trace(TAG, mContext, "service onCreate");
		HandlerThread thread = new HandlerThread("IntentService[" + mName + "]");

		thread.start();
		
		// getLooper blocks until the new thread has prepared its looper, so the handler is never
		// built on a null looper.
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);

		// Heavy setup runs on the worker thread, so the main thread is not held up by native init
		// and receiver registration.
		mServiceHandler.post(new Runnable() {
			
			@Override
			public void run() {
				HpnsRecordRegInfo.regInfoLogInit();
				// May install a process-wide crash handler, depending on manifest metadata.
				getException(mContext);// register the uncaught exception handler
				// Re-enables this component each time the service is created, undoing an earlier
				// disableService from master hand-off.
				enableService(mContext);
				mEngineAdapter = new HpnsEngineAdapter(mContext);
				// Native init runs before the receivers are registered, which lets their callbacks
				// assume that the engine adapter exists.
				mEngineAdapter.nmSystemInit();
				
				regNetworkStateReceiver();
				regUserPresentReceiver();
				regMediaStaticReceiver();
				regPostRspReceiver();
				// Cleared only after setup is done, but it is also cleared here if a master
				// hand-off set it earlier.
				mIsDestroy = false;
				HpnsStatistics(mContext, mServiceHandler);

				HpnsLog.trace(TAG, "PN svn number is: " + HpnsSvnNum + ",SDK ver: 10");
			}
		});
	}

	/**
	 * Records the first start time and arms the statistics timer, then schedules an upload if the
	 * last upload is more than a day old.
	 */
	private static void HpnsStatistics(final Context context, final ServiceHandler serviceHandler)
	{
		HpnsLog.trace(TAG, "HpnsStatistics | service start and statistics info");
		//set post statistics info timer
	    HpnsStatisticsInfo.hpnsStoreFirstRegPnTime(context);
	    HpnsStatisticsInfo.hpnsSetPostStatisticsTimer();
	    
	    // Times are in seconds. For example, cur=200000 and stored=100000 give a gap of 100000,
	    // which is more than 86400, so the upload is scheduled.
	    long curtimer = System.currentTimeMillis() / 1000;	    
	    long storetimer = HpnsPreferences.restorePostInfoTime(context);
	    
	    HpnsLog.warn(TAG, "hgt get timer cur: " + curtimer + " and get storetimer:" + storetimer);
	    
	    final long onedaytimer = 60 * 60 * 24;
	    
	    if (((curtimer - storetimer) > onedaytimer))
		{
	    	HpnsLog.warn(TAG, "hgt post statistics data ");
	    	// The upload runs on the service handler thread, 10 seconds after this check.
	    	serviceHandler.postDelayed(new Runnable() {
				public void run() {
					HpnsStatisticsInfo.hpnsPostStatisticInfo();
				}
			}, 10000);	// delay reporting the statistics data
		}
	}

	/**
	 * Can be called from any thread. It wraps the registration info in a message so
	 * doRegistrationFromEngine runs on the handler thread. It does nothing if the service has not
	 * been created yet.
	 */
	public static void sendRequestAckMsg(SHpnsRegInfo regInfo) {
		if (regInfo == null) {
			HpnsLog.error(TAG, mContext, "sendRequestAckMsg | regInfo is null!");
			return;
		}

		if (mServiceHandler == null) {
			HpnsLog.error(TAG, mContext, "mServiceHandler is null!");
			return;
		}

		try {
			Message msg = mServiceHandler.obtainMessage();
			msg.what = HPNS_INTERNAL_MSG;
			msg.arg1 = HPNS_REQUEST_TOKEN_ACK;
			Bundle bundle = new Bundle();
			// The payload travels under the key "mailId". onHandleInternalMsg reads that same key
			// back, so both sides must keep it in step.
			bundle.putSerializable("mailId", regInfo);
			msg.setData(bundle);
			mServiceHandler.sendMessage(msg);

		} catch (Exception e) {
			HpnsLog.nmsGetStactTrace(e);
		}
	}

	/**
	 * Same as sendRequestAckMsg, except the subtype routes the payload to doMessageFromEngine for
	 * delivery to the owning app.
	 */
	public static void sendMsgInfoMsg(SHpnsRegInfo regInfo) {
		if (regInfo == null) {
			HpnsLog.error(TAG, mContext, "sendMsgInfoMsg | regInfo is null!");
			return;
		}

		if (mServiceHandler == null) {
			HpnsLog.error(TAG, mContext, "sendMsgInfoMsg is null!");
			return;
		}

		try {
			Message msg = mServiceHandler.obtainMessage();
			msg.what = HPNS_INTERNAL_MSG;
			msg.arg1 = HPNS_NEW_MESSAGE;
			Bundle bundle = new Bundle();
			bundle.putSerializable("mailId", regInfo);
			msg.setData(bundle);
			mServiceHandler.sendMessage(msg);

		} catch (Exception e) {
			HpnsLog.nmsGetStactTrace(e);
		}
	}

	/**
	 * Queues the start intent instead of handling it here, so intents are handled one at a time on
	 * the worker thread. This relies on onCreate having already built the handler.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		Message msg = mServiceHandler.obtainMessage();
		msg.what = HPNS_EXTERNAL_MSG;
		msg.arg1 = startId;
		msg.obj = intent;
		mServiceHandler.sendMessage(msg);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);

		// Sticky restart can redeliver a null intent, which onHandleIntent logs and ignores.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		HpnsLog.trace(TAG, mContext, "onDestroy");
		// Set before posting teardown, so any messages still queued ahead of the teardown are
		// discarded.
		mIsDestroy = true;

		// The engine is destroyed and the looper quit on the worker thread, after any tasks
		// already running there have finished.
		mServiceHandler.post(new Runnable() {
			public void run() {
				if (mEngineAdapter != null) {
					mEngineAdapter.nmsSystemDestroy();
					mEngineAdapter = null;
				}
				mServiceLooper.quit();
			}
		});

		// Receivers are unregistered on the calling thread. Each unregister method does nothing if
		// its receiver was never registered.
		unRegNetworkStateReceiver();
		unRegUserPresentReceiver();
		unRegMediaStateReceiver();
		unRegPostRspReceiver();
		try {
			// Also removes the timer's receiver, which was registered under this context, and
			// clears the static so the receiver is not unregistered twice.
			if (HpnsTimer.mReceiver != null)
            {
				unregisterReceiver(HpnsTimer.mReceiver);
				HpnsTimer.mReceiver = null;
            }
        } 
		catch (Exception e) 
        {
        	HpnsLog.nmsPrintStackTrace(e);
        }
	}

	/**
	 * Dispatches queued work by message kind. Because it runs on a single looper, registration,
	 * messaging and intent handling never overlap.
	 */
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				HpnsLog.error(TAG, "ServiceHandler | handleMessage: msg is null!");
				return;
			}

			if (mIsDestroy) {
				HpnsLog.trace(TAG, mContext,
						"ServiceHandler | the Service is destroyed, ignore this req(" + msg.what + ")");
				return;
			}

			HpnsLog.trace(TAG, "ServiceHandler | handleMessage: " + msg.what);

			switch (msg.what) {
			case HPNS_INTERNAL_MSG:
				onHandleInternalMsg(msg);
				break;
			case HPNS_EXTERNAL_MSG:
				// Intents come from onStart, so obj is always an Intent or null.
				onHandleIntent((Intent) msg.obj);
			default:
				break;
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	private void onHandleInternalMsg(Message msg) {
		if (msg == null) {
			HpnsLog.error(TAG, mContext, "onHandleInternalMsg | msg is null!");
			return;
		}

		HpnsLog.trace(TAG, "onHandleInternalMsg | msgType:" + msg.arg1);
		// arg1 holds the subtype set by sendRequestAckMsg or sendMsgInfoMsg.
		switch (msg.arg1) {
		case HPNS_REQUEST_TOKEN_ACK:
			doRegistrationFromEngine((SHpnsRegInfo) msg.getData().getSerializable("mailId"));
			break;
		case HPNS_NEW_MESSAGE:
			doMessageFromEngine((SHpnsRegInfo) msg.getData().getSerializable("mailId"));
			break;
		default:
			HpnsLog.error(TAG, "onHandleInternalMsg | msg is UNKNOWN!");
			break;
		}
	}

	/**
	 * Routes a start intent by action. The extras bundle is handed to the matching handler, and an
	 * unknown action stops the service.
	 */
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			HpnsLog.error(TAG, mContext, "onHandleIntent | Intent is null!");
			return;
		}

		final String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			HpnsLog.error(TAG, mContext, "onHandleIntent | Action is empty!");
			return;
		}

		HpnsLog.trace(
				TAG,
				mContext,
				"onHandleIntent | Service receive action=" + action + " from package: "
						+ intent.getStringExtra("packageName"));
		
		if (ACTION_CHECK.equals(action)) {
			checkMasterService(intent.getExtras());
		} else if (ACTION_REGISTER.equals(action)) {
			// With checkmaster set to "yes", a register request only triggers the master check in
			// HpnsCommon and does not register an app.
			String checkflag = intent.getStringExtra("checkmaster");
			Log.i(TAG,"");
			if(null != checkflag && checkflag.equals("yes"))
			{
				HpnsCommon.checkLowerMasterIntent(mContext);
			}
			else
			{
				doRegister(intent.getExtras());
			}
		} else if (ACTION_UNREGISTER.equals(action)) {
			doUnregistration(intent.getExtras());
		} else if (ACTION_RECONNECT.equals(action)) {
			postDelayedReconnect(intent.getExtras());
		} else {
			HpnsLog.error(TAG, mContext, "onHandleIntent | Action is UNKNOWN, stopSelf");
			// Stopping on an unknown action means the service does not stay running for
			// unrecognised requests.
			stopSelf();
		}
	}

	/**
	 * Decides the master between this package and the requesting package, then broadcasts
	 * MASTERCHANGED naming the winner. Requests from this package itself are ignored.
	 */
	private void checkMasterService(Bundle bundle) {
		if (bundle == null) {
			HpnsLog.error(TAG, mContext, "checkMasterService | bundle is null!");
			return;
		}

		String targetPackageName = bundle.getString("packageName");
		if (TextUtils.isEmpty(targetPackageName)) {
			HpnsLog.error(TAG, mContext, "checkMasterService | targetPackageName is null!");
			return;
		}

		String currentPackageName = mContext.getPackageName();
		if (TextUtils.isEmpty(currentPackageName)) {
			HpnsLog.error(TAG, mContext, "checkMasterService | currentPackageName is null!");
			return;
		}

		if (targetPackageName.equals(currentPackageName)) {
			HpnsLog.error(TAG, mContext, "checkMasterService | ignore req from currentPackage");
			return;
		}

		Intent intent = new Intent("com.nq.hpns.android.intent.MASTERCHANGED");

		// The sender wins only with a strictly higher version. If the versions are equal, this
		// package stays master.
		if (isNewVersion(bundle)) {
			HpnsLog.trace(TAG, mContext, "checkMasterService | targetPackage(" + targetPackageName
					+ ") has a new version(" + bundle.getInt("version") + "), so disable current service("
					+ currentPackageName + "), and stop self.");

			// Disabling the component stops the system from starting this copy again; onCreate
			// re-enables it if it is ever created.
			disableService(mContext);

			HpnsPreferences.storeMasterPackageName(mContext, targetPackageName);
			intent.putExtra("master", targetPackageName);
			intent.putExtra("version", bundle.getInt("version"));

			// Set before stopSelf, so any intents still queued are dropped instead of being
			// handled by a copy that is no longer master.
			mIsDestroy = true;
			stopSelf();

		} else {
			intent.putExtra("master", currentPackageName);
			intent.putExtra("version", HpnsCommon.getCurrentVersion());
		}

		// return to apk，the current version
		mContext.sendBroadcast(intent);
		HpnsLog.trace(TAG, mContext, "checkMasterService | sendBroadcast, action=com.nq.hpns.android.intent.MASTERCHANGED");
	}

	/**
	 * Answers from the engine's cached regId when one exists. Otherwise it asks the engine to
	 * authenticate, and the reply comes back later through sendRequestAckMsg.
	 */
	private void sendAuthReqToEngine(int appId, String accountId) {
		if (appId <= 0) {
			HpnsLog.error(TAG, "sendAuthReqToEngine | appId <= 0!");
			return;
		}

		if (TextUtils.isEmpty(accountId)) {
			HpnsLog.error(TAG, "sendAuthReqToEngine | accountId is empty!");
			return;
		}

		if (mEngineAdapter == null) {
			HpnsLog.error(TAG, "sendAuthReqToEngine | mEngineAdapter is null!");
			return;
		}

		String regId = mEngineAdapter.nmsQueryRegIdViaAppId(appId);
		if (TextUtils.isEmpty(regId)) {
			mEngineAdapter.nmsSendAuthReqToEngine(appId, accountId);

		} else {
			// A cached regId for these app ids produces no reply at all.
			if (appId == OLD_RICHPUSH_APP_ID || appId == NEW_RICHPUSH_APP_ID) {
				// do not send regId to RICHPUSH_APP_ID
			} else {
				HpnsLog.trace(TAG,
						"sendAuthReqToEngine | query regId is not empty, so does not req engine.");

				regResult2App(appId, regId, HpnsConst.HPNS_ENGINE_CODE_SUCCESS, "com.nq.hpns.android.intent.REGISTRATION");
			}
		}
	}

	/**
	 * Validates the request and binds appId to the requesting package, then starts authentication.
	 * The package comes from the "packageName" extra, or else from the target package of the "app"
	 * PendingIntent.
	 */
	private void doRegister(Bundle bundle) {
		if (bundle == null) {
			HpnsLog.error(TAG, mContext, "doRegister | bundle is null!");
			return;
		}

		String packageName = (String) bundle.get("packageName");
		if (TextUtils.isEmpty(packageName)) {
			PendingIntent targetIntent = (PendingIntent) bundle.get("app");
			if (targetIntent == null) {
				HpnsLog.error(TAG, mContext, "doRegister | targetPackageName is empty!");
				return;
			}

			packageName = targetIntent.getTargetPackage();
			if (TextUtils.isEmpty(packageName)) {
				HpnsLog.error(TAG, mContext, "doRegister | targetPackageName is empty!");
				return;
			}
		}

		// getInt returns 0 when the key is missing, so a missing appId fails the appId <= 0 check.
		int appId = bundle.getInt("appId");
		if (appId <= 0) {
			HpnsLog.error(TAG, mContext, "doRegister | appId(" + appId + "), is error!");
			return;
		}

		String accountId = (String) bundle.get("accountId");
		if (TextUtils.isEmpty(accountId)) {
			HpnsLog.error(TAG, mContext, "doRegister | accountId is empty!");
			return;
		}

		String storedPackageName = HpnsPreferences.restoreAppPackageName(mContext, appId);
		// The first package to register an appId owns it. For example, if appId 5 is stored for
		// package A, a request from package B for 5 is rejected, while A may register again.
		if (!TextUtils.isEmpty(storedPackageName) && !storedPackageName.equals(packageName)) {
			HpnsLog.error(TAG, mContext, "doRegister | appId(" + appId + ") belongs to " + storedPackageName);
			return;
		}

		HpnsPreferences.storeAppPackageName(mContext, appId, packageName);
		sendAuthReqToEngine(appId, accountId);
	}

	/**
	 * Checks the request the same way as doRegister, then asks the engine to unregister. It does
	 * not check or clear the stored appId-to-package binding.
	 */
	private void doUnregistration(Bundle bundle) {
		if (bundle == null) {
			HpnsLog.error(TAG, mContext, "failed to process unreg beacause bundle is null!");
			return;
		}

		String packageName = (String) bundle.get("packageName");
		if (TextUtils.isEmpty(packageName)) {
			PendingIntent targetIntent = (PendingIntent) bundle.get("app");
			if (targetIntent == null) {
				HpnsLog.error(TAG, mContext,
						"failed to process unreg beacause targetPackageName is empty!");
				return;
			}

			packageName = targetIntent.getTargetPackage();
			if (TextUtils.isEmpty(packageName)) {
				HpnsLog.error(TAG, mContext, "doRegister | targetPackageName is empty!");
				return;
			}
		}

		int appId = bundle.getInt("appId");
		if (appId <= 0) {
			HpnsLog.error(TAG, mContext, "failed to process unreg beacause appId(" + appId
					+ "), is error!");
			return;
		}

		String accountId = (String) bundle.get("accountId");
		if (TextUtils.isEmpty(accountId)) {
			HpnsLog.error(TAG, mContext, "doRegister | accountId is empty!");
			return;
		}

		if (mEngineAdapter == null) {
			HpnsLog.error(TAG, "failed to process unreg beacause mEngineAdapter is null!");
			return;
		}

		mEngineAdapter.nmsSendUnReqToEngine(appId, accountId);
	}
	
	/**
	 * Broadcasts the reconnect action to every receiver that has registered for it.
	 */
	private void notifiyReConnect() {
		Intent intent = new Intent("com.nq.hpns.android.intent.RECONNECT");

		mContext.sendBroadcast(intent);
		
		HpnsLog.trace(TAG, mContext, "notifiyReConnect | sendBroadcast, action=com.nq.hpns.android.intent.RECONNECT");
	}

	/**
	 * Schedules a reconnect broadcast, but only for requests naming this package. A missing
	 * "delayTime" reads as 0, which gives an immediate post.
	 */
	private void postDelayedReconnect(Bundle bundle) {
		if (bundle == null) {
			HpnsLog.error(TAG, "postDelayedReconnect | bundle is null!");
			return;
		}

		String targetPackageName = bundle.getString("packageName");
		if (TextUtils.isEmpty(targetPackageName)) {
			HpnsLog.error(TAG, mContext, "postDelayedReconnect | targetPackageName is null!");
			return;
		}

		String currentPackageName = mContext.getPackageName();
		if (TextUtils.isEmpty(currentPackageName)) {
			HpnsLog.error(TAG, mContext, "postDelayedReconnect | currentPackageName is null!");
			return;
		}

		if (!targetPackageName.equals(currentPackageName)) {
			HpnsLog.trace(
					TAG,
					mContext,
					"postDelayedReconnect | targetPackage does not match currentPackage, so ignore req from current package");
			return;
		}

		long delayTime = bundle.getInt("delayTime");
		if (delayTime < 0l) {
			HpnsLog.error(TAG, mContext, "postDelayedReconnect | delayTime < 0");
			return;
		}
		// delayTime is in seconds
		mServiceHandler.postDelayed(new Runnable() {
			public void run() {
				notifiyReConnect();
			}
		}, delayTime * 1000l);
		
		HpnsLog.trace(TAG, mContext, "postDelayedReconnect | after " + delayTime + "s notifiyReConnect");
	}

	/**
	 * Sends a registration result only to the package stored for appId. The receiving app must
	 * hold the permission built from its own package name.
	 */
	private void regResult2App(int appId, String regId, int resultCode, String action) {
		if (appId <= 0) {
			HpnsLog.error(TAG, "regResult2App | appId <= 0!");
			return;
		}

		if (TextUtils.isEmpty(action)) {
			HpnsLog.error(TAG, "regResult2App | action is empty!");
			return;
		}

		String packageName = HpnsPreferences.restoreAppPackageName(mContext, appId);
		if (TextUtils.isEmpty(packageName)) {
			HpnsLog.error(TAG, "regResult2App | packageName is empty!");
			return;
		}

		// For example, package "com.example.app" requires "com.example.app.permission.MESSAGE".
		String permission = packageName + ".permission.MESSAGE";
		Intent intent = new Intent().setPackage(packageName).setAction(action)
				.putExtra("registration_id", regId).putExtra("code", resultCode);

		mContext.sendBroadcast(intent, permission);

		if (resultCode == HpnsConst.HPNS_ENGINE_CODE_SUCCESS) {
			HpnsLog.trace(TAG, "Register hpns successfully, regId:" + regId);
			
		} else {
			HpnsLog.trace(TAG, "Register hpns failed, resultCode:" + resultCode);
		}

		HpnsLog.trace(TAG, "regResult2App | sendBroadcast, regId:" + regId + ", action:"
				+ intent.getAction() + ", permission:" + permission);
	}

	/**
	 * Handles an engine acknowledgement. It logs the result to file for every app id, then maps
	 * msgId 1, 3 and 4 to the registration, unregister and regId-changed broadcasts.
	 */
	private void doRegistrationFromEngine(SHpnsRegInfo regInfo) {
		if (regInfo == null) {
			HpnsLog.error(TAG, "doRegistrationFromEngine | regInfo is null!");
			return;
		}

		String regId = regInfo.getRegId();
		int msgId = regInfo.getMsgId();
		int code = regInfo.getCode();
		int appId = regInfo.getAppId();
		String packageName = HpnsPreferences.restoreAppPackageName(mContext, appId);
		HpnsLog.trace(TAG, "doRegistrationFromEngine | appId=" + appId + ", code=" + code
				+ ", packageName=" + packageName);
				
		if (mEngineAdapter != null) {
			mEngineAdapter.nmsGetchannelId();
			mEngineAdapter.nmsGetVersion();
		}
				
		// Runs before the rich-push filter, so results for those app ids are recorded too. The
		// package name may be null here if appId was never bound.
		HpnsRecordRegInfo.saveRegInfoToFile(packageName, appId, regId, code);
		
		// rich push apps get no registration callback
		if (appId != OLD_RICHPUSH_APP_ID && appId != NEW_RICHPUSH_APP_ID) 
		{
			if (msgId == 1) {
				regResult2App(appId, regId, code, "com.nq.hpns.android.intent.REGISTRATION");
			} else if (msgId == 3) {
				regResult2App(appId, regId, code, "com.nq.hpns.android.intent.UNREGISTER");
			}
			else if (msgId == 4) 
			{
				regResult2App(appId, regId, code, "com.nq.hpns.android.intent.REGIDCHANGED");

			} 
			else {
				HpnsLog.error(TAG, "doRegistrationFromEngine | msgId(" + msgId + ") is UNKNOWN!");
			}
			
		}
		
	}

	/**
	 * Delivers an engine payload to the app bound to appId through a permission-guarded RECEIVE
	 * broadcast. The two rich-push ids are skipped.
	 */
	private void doMessageFromEngine(SHpnsRegInfo regInfo) {
		if (regInfo == null) {
			HpnsLog.error(TAG, "doMessageFromEngine | regInfo is null!");
			return;
		}

		int appId = regInfo.getAppId();
		String payLoad = regInfo.getPayLoad();
		if (appId == OLD_RICHPUSH_APP_ID || appId == NEW_RICHPUSH_APP_ID) {
			// do not brocast the rich push message to RICHPUSH_APP_ID
		} else {
			String packageName = HpnsPreferences.restoreAppPackageName(mContext, appId);
			if (TextUtils.isEmpty(packageName)) {
				HpnsLog.error(TAG, "doMessageFromEngine | packageName is empty!");
				return;
			}

			String permission = packageName + ".permission.MESSAGE";
			HpnsLog.trace(TAG, "doMessageFromEngine | appId=" + appId + ", packageName="
					+ packageName);
			Intent intent = new Intent().setPackage(packageName)
					.setAction("com.nq.hpns.android.intent.RECEIVE")
					.putExtra("message", payLoad);

			mContext.sendBroadcast(intent, permission);

            HpnsLog.trace(TAG,"new message:"+payLoad+", broadcast with permission:"+permission);		
            }
	}

	/**
	 * Compares the sender's "version" extra with this build's version. A missing key reads as 0,
	 * so it can never beat a positive current version.
	 */
	private boolean isNewVersion(Bundle bundle) {
		if (bundle == null) {
			HpnsLog.error(TAG, mContext, "isNewVersion | bundle is null!");
			return false;
		}

		int targetVersion = bundle.getInt("version");
		if (targetVersion < 0) {
			HpnsLog.error(TAG, mContext, "isNewVersion | targetVersion(" + targetVersion
					+ ") is error!");
			return false;
		}

		HpnsLog.trace(TAG, mContext, "isNewVersion | targetVersion=" + targetVersion
				+ ", current version=" + HpnsCommon.getCurrentVersion());

		return (targetVersion > HpnsCommon.getCurrentVersion());
	}

	/**
	 * Registers for connectivity and background-data changes. The null check makes a second call
	 * do nothing.
	 */
	private void regNetworkStateReceiver() {
		if (mNetworkStateReceiver != null) {
			HpnsLog.error(TAG,
					"regNetworkStateReceiver | network receiver is running, so ignore this req.");
			return;
		}

		mNetworkStateReceiver = new HpnsNetworkStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED);

		registerReceiver(mNetworkStateReceiver, filter);
	}

	private void unRegNetworkStateReceiver() {
		if (mNetworkStateReceiver == null) {
			HpnsLog.error(TAG,
					"unRegNetworkStateReceiver | network receiver is null, so ignore this req.");
			return;
		}

		unregisterReceiver(mNetworkStateReceiver);
		mNetworkStateReceiver = null;
	}

	private void regUserPresentReceiver() {
		if (mUserPresentReceiver != null) {
			HpnsLog.error(TAG,
					"regUserPresentReceiver | userPresentReceiver is running, so ignore this req.");
			return;
		}

		mUserPresentReceiver = new HpnsUserPresentReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_USER_PRESENT);

		registerReceiver(mUserPresentReceiver, filter);
	}

	private void unRegUserPresentReceiver() {
		if (mUserPresentReceiver == null) {
			HpnsLog.error(TAG,
					"unRegUserPresentReceiver | receiver is null, so ignore this req.");
			return;
		}

		unregisterReceiver(mUserPresentReceiver);
		mUserPresentReceiver = null;
	}

	/**
	 * Watches media eject, unmount and mount events.
	 */
	private void regMediaStaticReceiver() {
		if (mMediaStateReceiver != null) {
			HpnsLog.error(TAG, "mediaStaticReceiver is running, so ignore this req.");
			return;
		}

		mMediaStateReceiver = new HpnsMediaStateReceiver();
		IntentFilter intentFilter;
		intentFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// Media broadcasts carry a file: data URI, so the filter needs this scheme to match them.
		intentFilter.addDataScheme("file");

		registerReceiver(mMediaStateReceiver, intentFilter);
	}

	private void unRegMediaStateReceiver() {
		if (mMediaStateReceiver == null) {
			HpnsLog.error(TAG, "mMediaStateReceiver  receiver is null, so ignore this req.");
			return;
		}

		unregisterReceiver(mMediaStateReceiver);
		mMediaStateReceiver = null;
	}

	private void regPostRspReceiver() {
		if (mPostRspReceiver != null) {
			HpnsLog.error(TAG, "mPostRspReceiver is running, so ignore this req.");
			return;
		}

		mPostRspReceiver = new HpnsPostRspReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.hpns.android.intent.POSTRESPONSE");

		registerReceiver(mPostRspReceiver, filter);
	}

	private void unRegPostRspReceiver() {
		if (mPostRspReceiver == null) {
			HpnsLog.error(TAG, "mPostRspReceiver  receiver is null, so ignore this req.");
			return;
		}

		unregisterReceiver(mPostRspReceiver);
		mPostRspReceiver = null;
	}

	/**
	 * Scans up to 500 running services for this service class and returns at the first match. The
	 * process name is compared with this package to tell this copy apart from another app's copy.
	 */
	public static int hasRunningService(Context context) {
		if (context == null) {
			HpnsLog.error(TAG, "hasRunningService | context is null!");
			return SERVICE_INFO_ERROR;
		}

		String currentPackageName = context.getPackageName();
		int result = SERVICE_INFO_NO_RUNNING;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(500);
		// If the scan throws, the result stays SERVICE_INFO_NO_RUNNING.
		try {
			for (int i = 0; i < runningServiceInfos.size(); i++) {
				ActivityManager.RunningServiceInfo runningServiceInfo = runningServiceInfos.get(i);
				String componentName = runningServiceInfo.service.getClassName();
				String anotherPackageName = runningServiceInfo.process;
				if (componentName.equals(ServiceName)) {
					if (anotherPackageName.equals(currentPackageName)) {
						HpnsLog.trace(TAG, context, "hasRunningService | currentPackage "
								+ anotherPackageName + " has component " + componentName);
						return SERVICE_INFO_CURRENT_RUNNING;
					}

					HpnsLog.trace(TAG, context, "hasRunningService | anotherPackage "
							+ anotherPackageName + " has component " + componentName
							+ ", current version:" + HpnsCommon.getCurrentVersion());
					return SERVICE_INFO_OTHER_RUNNING;
				}
			}
		} catch (Exception e) {
			HpnsLog.nmsPrintStackTrace(e);
		}

		return result;
	}

	/**
	 * Marks this component disabled in the package manager. DONT_KILL_APP leaves the app's process
	 * running.
	 */
	public static void disableService(Context context) {
		if (context == null) {
			HpnsLog.error(TAG, "disableService | context is null!");
			return;
		}

		ComponentName componentName = new ComponentName(context, Service.class);
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * Reverses disableService. Calling it when the component is already enabled still sets the
	 * same state.
	 */
	public static void enableService(Context context) {
		if (context == null) {
			HpnsLog.error(TAG, "enableService | context is null!");
			return;
		}

		ComponentName componentName = new ComponentName(context, Service.class);
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * Starts an HTTP post of device and app details for appId, unless an index for that appId is
	 * already stored in preferences.
	 */
	private void reqPostAppInfo(int appId, String packageName) {
		if (appId <= 0) {
			HpnsLog.error(TAG, "reqPostAppInfo | appId <= 0!");
			return;
		}

		if (TextUtils.isEmpty(packageName)) {
			HpnsLog.error(TAG, "reqPostAppInfo | packageName is empty!");
			return;
		}

		String appInfoIdx = HpnsPreferences.restoreAppInfoIndex(mContext, appId);
		if (TextUtils.isEmpty(appInfoIdx)) {
			HpnsHttpPostThread httpPost = new HpnsHttpPostThread(mContext, appId,
					URL_APP_INFO, prepareAccountUrlData(appId, packageName));
			httpPost.start();
		} else {
			HpnsLog.trace(TAG, mContext, "It has been successfully uploaded.");
		}
	}

	/**
	 * Builds the form fields for the app-info post. It returns null if either argument fails its
	 * check.
	 */
	private List<NameValuePair> prepareAccountUrlData(int appId, String packageName) {
		if (appId <= 0) {
			HpnsLog.error(TAG, "prepareAccountUrlData | appId <= 0!");
			return null;
		}

		if (TextUtils.isEmpty(packageName)) {
			HpnsLog.error(TAG, "prepareAccountUrlData | packageName is empty!");
			return null;
		}

		// The initial capacity is only a hint, and the list grows to hold all nine pairs.
		List<NameValuePair> urlData = new ArrayList<NameValuePair>(2);
		urlData.add(new BasicNameValuePair("OS", "android " + HpnsCommon.getMobileOSVersion()));
		urlData.add(new BasicNameValuePair("model", HpnsCommon.getMobileModel()));
		urlData.add(new BasicNameValuePair("imei", HpnsCommon.getIMEI(mContext)));
		urlData.add(new BasicNameValuePair("imsi", HpnsCommon.getIMSI(mContext)));
		urlData.add(new BasicNameValuePair("imsi1", ""));
		urlData.add(new BasicNameValuePair("imsi2", ""));
		urlData.add(new BasicNameValuePair("imsi3", ""));
		urlData.add(new BasicNameValuePair("appId", appId + ""));
		urlData.add(new BasicNameValuePair("pkgname", packageName));

		return urlData;
	}

	/**
	 * Reads the "OpenException" manifest flag to decide whether to install the crash handler.
	 * Without metadata the flag stays true, but metadata without the key reads as false.
	 */
	private void getException(Context context) {
		boolean openException = true;
		try {
			ApplicationInfo Info = context.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if (Info.metaData != null) {
				openException = Info.metaData.getBoolean("OpenException");
			}
			HpnsLog.trace(TAG, "hpns Set Getting Exception:" + openException);
		} catch (PackageManager.NameNotFoundException e) {
			HpnsLog.error(TAG, "hpns Get OpenExcetion form manifest fail");
			e.printStackTrace();
		}
		if (openException) {
			HpnsLog.trace(TAG, "hpns Exception entry" );
			setExceptionHandler();
		}

	}

	/**
	 * Replaces the default handler for every thread in the process. It logs a report with the
	 * device and engine details, then kills the process.
	 */
	private void setExceptionHandler() {
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread t, Throwable e) {
				StringWriter writer = new StringWriter();
				PrintWriter pw = new PrintWriter(writer);
				e.printStackTrace(pw);
				
				
				int version = Build.VERSION.SDK_INT;
				String brand = Build.BRAND;
				String model = Build.MODEL;
				// Copied to a local because onDestroy can set the static field to null at any
				// time.
				HpnsEngineAdapter adapter = mEngineAdapter;
				String channel = (adapter != null ? adapter.nmsGetchannelId() : "") + "\n";
				int major = adapter != null ? adapter.nmsGetMajorVersion() : 0;
				int minor = adapter != null ? adapter.nmsGetMinorVersion() : 0;
				String errorInfo = writer.toString();
				
				String Msg = "Catch Exception: " + 
						"Version code is " + version + "\n" +
						"Model is " + brand + "-" + model + "\n" +
						"ChannelId is " + channel + "HPNS Version is " +
						major + "." + minor + errorInfo + "\n";
				
				HpnsLog.error(TAG, Msg);
				
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

	}
}
