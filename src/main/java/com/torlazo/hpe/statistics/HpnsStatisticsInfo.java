/*
 * Gathers device and engine identifiers plus per-app received-message counts, turns them into JSON
 * form fields, and posts them on background threads to two statistics endpoints. The counts live
 * in the external-storage table reached through DbConnector, so each table access first checks
 * that storage is mounted and logs rather than throws database errors. Each incoming message bumps
 * the row for its app id, and the daily post reads all rows into one compact string.
 * Initialization resets the network-change counter and clears the table. Network errors are
 * reported separately, with the shared device fields and an error type held in static state.
 */
package com.torlazo.hpe.statistics;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import com.torlazo.hpe.Service;
import com.torlazo.hpe.db.HpnsPreferences;
import com.torlazo.hpe.jni.HpnsEngineAdapter;
import com.torlazo.hpe.util.HpnsCommon;
import com.torlazo.hpe.util.HpnsHttpPostThread;
import com.torlazo.hpe.util.HpnsLog;
import com.torlazo.hpe.util.HpnsTimer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HpnsStatisticsInfo {
	public static final String TAG = "HpnsStatisticsInfo";
	/**
	 * Sent as NetChangeTime in the daily post and reset to zero by hpnsInitStatisticsInfo.
	 */
	public static int networkChangeTime = 0;

	public static final String STATISTIC_INFO_POST_URL = "http://stats.example/collection/index.php";
	public static final String STATISTIC_NET_ERROR_INFO_POST_URL = "http://stats.example/collection/net_error.php";
	
	public static final SimpleDateFormat SDF3 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Moves collection and posting off the caller's thread, since they run database queries and
	 * engine calls before the HTTP thread starts.
	 */
	public static void hpnsGetPostInfo() {
		Thread getInfoPostThread = new Thread() {
			public void run() {
				hpnsPostStatisticInfo();
			}
		};
		getInfoPostThread.start();
	}

	public static void hpnsSetPostStatisticsTimer() {
		// Requests timer 12 with an interval of 86400 seconds, one day. Any non-zero return is
		// treated as a failure and only logged.
		int result = HpnsTimer.setTimer(12, 86400);
		if (0 == result) {
			HpnsLog.trace(TAG,
					"setPostStatisticsTimer | set timer succeful setPostStatisticsTimer = 86400s");
		} else {
			HpnsLog.error(TAG, "setPostStatisticsTimer | setTimer status: "
					+ result);
		}
	}

	public static void hpnsPostStatisticInfo() {

		Context context = Service.getServiceContext();
		// Without the service context nothing can be read, so the post is skipped and no post time
		// is stored.
		if(context == null){
			HpnsLog.trace(TAG, "service context is null");
			return;
		}
		int netwokChangeTimer = networkChangeTime;
		String FirstRegPnTime = HpnsPreferences.restoreFirstRegPNTime(context);
		String MasterPackageName = Service.getServiceContext().getPackageName();
		String imsi = HpnsCommon.getIMSI(context);
		String IMEI = HpnsCommon.getIMEI(context);
		String OS = "android" + HpnsCommon.getMobileOSVersion();
		int sdkVer = HpnsCommon.getCurrentVersion();
		String msgCount = hpnsMsgCountQueueall(context);
		int MajorVersion = 0;
		int MinorVersion = 0;
		// These defaults are sent when the engine adapter is not available.
		String HID = "00000000";

		HpnsEngineAdapter engine = Service.mEngineAdapter;
		if (engine != null) {
			HID = engine.nmsGetHID();
			MajorVersion = engine.nmsGetMajorVersion();
			MinorVersion = engine.nmsGetMinorVersion();
		}
		HpnsLog.trace(
				TAG,
				"PN statistics"
						+ " | get netwokChangeTimer:" + netwokChangeTimer
						+ " FirstRegPnTime:" + FirstRegPnTime
						+ " MasterPackageName:" + MasterPackageName
						+ " imsi:" + imsi + " IMEI:" + IMEI + " OS:" + OS
						+ " sdkVer:" + sdkVer + " HID:" + HID
						+ " MajorVersion:" + MajorVersion + " MinorVersion:"
						+ MinorVersion + " msgCount:" + msgCount);

		JSONObject jsonObjectDaily = new JSONObject();
		JSONObject jsonObjectPublic = new JSONObject();
		JSONObject jsonObjectMsgCount = new JSONObject();

		try {
			jsonObjectDaily.put("NetChangeTime", networkChangeTime);
			jsonObjectDaily.put("FirstRegTime", FirstRegPnTime);
			jsonObjectDaily.put("MasterPkgName", MasterPackageName);
			jsonObjectPublic.put("imsi", imsi);
			jsonObjectPublic.put("IMEI", IMEI);
			jsonObjectPublic.put("OS", OS);
			jsonObjectPublic.put("SDKVersion", sdkVer);
			jsonObjectPublic.put("HID", HID);
			jsonObjectPublic.put("MajorVersion", MajorVersion);
			jsonObjectPublic.put("MinorVersion", MinorVersion);
			// The counts arrive as one string, such as "5_r1_3;7_r2_1;", from
			// hpnsMsgCountQueueall. The string is empty when storage is unmounted or the table has
			// no rows.
			jsonObjectMsgCount.put("msgCount", msgCount);

			// There are three form fields, each a JSON object turned into text. The capacity of 2
			// only sizes the list at first; it grows to hold the third.
			List<NameValuePair> list = new ArrayList<NameValuePair>(2);
			list.add(new BasicNameValuePair("dailyInfo", jsonObjectDaily
					.toString()));
			list.add(new BasicNameValuePair("publicInfo", jsonObjectPublic
					.toString()));
			list.add(new BasicNameValuePair("msgCountInfo", jsonObjectMsgCount
					.toString()));
			
			HpnsLog.trace(TAG,
					"post statisticInfo:" + list.toString() + " to url:"
							+ STATISTIC_INFO_POST_URL);

			new HpnsHttpPostThread(context, STATISTIC_INFO_POST_URL, list).start();

		} catch (JSONException e1) {
			HpnsLog.error(
					TAG,
					"build statistic json error when post info:"
							+ e1.getMessage());
			// Returning here leaves the stored post time unchanged, so a failed build does not
			// count as a post.
			return;
		}

		// Stored in seconds right after the post thread starts, before the request's outcome is
		// known.
		HpnsPreferences.storePostInfoTime(context, System.currentTimeMillis() / 1000);
	}

	public static void hpnsInitStatisticsInfo(Context context) {
		networkChangeTime = 0;
		// Clearing the table restarts every per-app count from nothing.
		hpnsStaticsInfoDelete(context);
	}

	public static void hpnsAppReciveMsg(Context context, String appId) {
		if(!SDCardIsExit())
			return;
		try{
			DbConnector connector = DbConnector.getConnection(context);
			// getCount is static and uses the handle that getConnection opened just above, so this
			// call order matters. A result of -1 means the app id has no row yet.
			int ret = DbConnector.getCount(appId);
			Log.i("test", "PN statistics" + " |  HpnsAppReciveMsg get count : "
					+ ret);

			// With no row, a row is inserted with count 1. Otherwise update re-reads the row and
			// stores count + 1, so 3 becomes 4.
			if (ret <= 0) {
				connector.insertCount(appId, 1);
			} else {
				connector.update(appId);
			}
		}catch(Exception e){
			HpnsLog.error(TAG, "hpnsAppReciveMsg | catch db error");
		}
	}

	public static String hpnsMsgCountQueueall(Context context) {
		String msgCountString = "";
		if(!SDCardIsExit())
			return msgCountString;
		String appId = "";
		int count = 0;
		String regId = "";
		// Builds one "appId_regId_count;" entry per row, so app id 5 with reg id "r1" and count 3
		// gives "5_r1_3;". Any exception, such as a non-numeric app id in parseInt, stops the scan
		// and returns the entries built so far.
		try{		
			DbConnector connector = DbConnector.getConnection(context);
			Cursor cursor = connector.queryAll();
			if (cursor != null) {
				// moveToFirst handles the first row and the loop below handles the rest. On an
				// empty table both fail and the string stays empty.
				if (cursor.moveToFirst()) {

					appId = cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.KEY_APP_ID));
					count = cursor.getInt(cursor
							.getColumnIndex(DatabaseHelper.KEY_COUNT));

					HpnsLog.trace(TAG, "hpnsMsgCountQueueall appId: " + appId
							+ " count:" + count);
					// Without the engine adapter, regId keeps its previous value, which starts as
					// an empty string.
					if (Service.mEngineAdapter != null)
						regId = Service.mEngineAdapter
								.nmsQueryRegIdViaAppId(Integer.parseInt(appId));
					msgCountString += appId + "_" + regId + "_" + count + ";";
				}

				while (cursor.moveToNext()) {
					appId = cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.KEY_APP_ID));
					count = cursor.getInt(cursor
							.getColumnIndex(DatabaseHelper.KEY_COUNT));

					HpnsLog.trace(TAG, "hpnsMsgCountQueueall while appId: "
							+ appId + " count:" + count);
					if (Service.mEngineAdapter != null)
						regId = Service.mEngineAdapter
								.nmsQueryRegIdViaAppId(Integer.parseInt(appId));
					msgCountString += appId + "_" + regId + "_" + count + ";";

				}
				cursor.close();
			}
		}
		catch (Exception e){
			HpnsLog.error(TAG, "hpnsMsgCountQueueall | catch queue db error");
		}
		return msgCountString;
	}

	public static void hpnsStaticsInfoDelete(Context context) {
		if(!SDCardIsExit())
			return;
		try{
			DbConnector connector = DbConnector.getConnection(context);
			connector.deleteAll();
		}catch (Exception e){
			HpnsLog.error(TAG, "hpnsStaticsInfoDelete | catch db error");
		}
	}

	public static void hpnsStoreFirstRegPnTime(Context context) {
		String time = HpnsPreferences.restoreFirstRegPNTime(context);
		// Only the first call stores a timestamp. Later calls keep the earliest stored value.
		if (time == null) {
			time = SDF3.format(new Date());
			HpnsPreferences.storeFirstRegPNTime(context, time);
			HpnsLog.trace(TAG, "storeFirstRegPnTime | It is first reg pn, time is: " + time);
		} else {
			HpnsLog.trace(TAG, "storeFirstRegPnTime |  first reg pn time have existd.");
		}
	}

	public static int NetErrorType = 0;
	public static int NET_ERROR_TYPR_DNS = 1;

	/**
	 * The type is kept in static state and reported at once. hpnsInitNetErrorType resets it to 0.
	 */
	public static void hpnsSetNetErrorType(int type) {
		NetErrorType = type;
		hpnsReportNetError();
	}
	
	public static void hpnsReportNetError() {
		Context context = Service.getServiceContext();
		String imsi = HpnsCommon.getIMSI(context);
		String IMEI = HpnsCommon.getIMEI(context);
		String OS = "android" + HpnsCommon.getMobileOSVersion();
		int sdkVer = HpnsCommon.getCurrentVersion();
		int MajorVersion = 0;
		int MinorVersion = 0;
		String HID = "00000000";

		HpnsEngineAdapter engine = Service.mEngineAdapter;
		if (engine != null) {
			HID = engine.nmsGetHID();
			MajorVersion = engine.nmsGetMajorVersion();
			MinorVersion = engine.nmsGetMinorVersion();
		}
		
		JSONObject jsonObjectPublic = new JSONObject();
		JSONObject jsonObjectNetErrorType = new JSONObject();
		try {
			jsonObjectNetErrorType.put("errorType", NetErrorType);
			jsonObjectPublic.put("imsi", imsi);
			jsonObjectPublic.put("IMEI", IMEI);
			jsonObjectPublic.put("OS", OS);
			jsonObjectPublic.put("SDKVersion", sdkVer);
			jsonObjectPublic.put("HID", HID);
			jsonObjectPublic.put("MajorVersion", MajorVersion);
			jsonObjectPublic.put("MinorVersion", MinorVersion);
		} catch (JSONException e1) {
			HpnsLog.error(
					TAG,
					"Statistics netError info json error when post info:"
							+ e1.getMessage());
			return;
		}
		// Sends two fields: publicInfo, with the same device and engine fields as the daily post,
		// and netErrorType with the current type. After hpnsSetNetErrorType(NET_ERROR_TYPR_DNS),
		// netErrorType is {"errorType":1}.
		List<NameValuePair> list = new ArrayList<NameValuePair>(2);
		list.add(new BasicNameValuePair("publicInfo", jsonObjectPublic
				.toString()));
		list.add(new BasicNameValuePair("netErrorType", jsonObjectNetErrorType
				.toString()));
		HpnsLog.trace(TAG,
				"post NetErrorType:" + list.toString() + " to url:"
						+ STATISTIC_NET_ERROR_INFO_POST_URL);

		// Posted on its own thread, so this method returns before the request is made, and no
		// report time is stored.
		new HpnsHttpPostThread(context, STATISTIC_NET_ERROR_INFO_POST_URL, list)
				.start();
	}
	public static void hpnsInitNetErrorType() {
		NetErrorType = 0;
	}
	
	private static boolean SDCardIsExit(){
		// Guards each database access, since the database file is on external storage. A read-only
		// mount does not count as mounted.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			return true;
		}
		return false;
	}
}
