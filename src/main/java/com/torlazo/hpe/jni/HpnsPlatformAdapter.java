/*
 * Static bridge that lets the engine layer reach Android platform services and Service callbacks.
 * Most methods fetch a value through HpnsCommon using Service's context and turn missing results
 * into an empty string or a fixed default, so callers never receive null from them. DNS resolution
 * runs on a background thread and delivers its result back through Service.mEngineAdapter, or
 * records a DNS error type. Timers, wake locks and network error reporting are forwarded to their
 * helper classes.
 */
package com.torlazo.hpe.jni;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.torlazo.hpe.Service;
import com.torlazo.hpe.statistics.HpnsStatisticsInfo;
import com.torlazo.hpe.struct.SHpnsRegInfo;
import com.torlazo.hpe.util.HpnsCommon;
import com.torlazo.hpe.util.HpnsConverter;
import com.torlazo.hpe.util.HpnsKiller;
import com.torlazo.hpe.util.HpnsLog;
import com.torlazo.hpe.util.HpnsTimer;
import com.torlazo.hpe.util.HpnsWakeLock;

import java.net.InetAddress;

public final class HpnsPlatformAdapter {
	public static final String TAG = "HpnsPlatformAdapter";
	/**
	 * The parameter is typed Object and cast to SHpnsRegInfo, so passing any other type throws
	 * ClassCastException.
	 */
	public static void SendNotificationToNS(Object regInfo) {
		Service.sendRequestAckMsg((SHpnsRegInfo)regInfo);
	}
	
	public static void ProcessNotification(Object regInfo) {
		Service.sendMsgInfoMsg((SHpnsRegInfo)regInfo);
	}
	
	/**
	 * Prefers mounted external storage, falls back to internal storage when the service context
	 * exists, and returns "" when neither is available.
	 */
	public static String getSDCardPath() {
		String sdcardPath = HpnsCommon.getMountedExternalStoragePath();
		if (!TextUtils.isEmpty(sdcardPath)) {
			return sdcardPath;
		} else if (Service.getServiceContext() != null){
			sdcardPath = HpnsCommon.getInternalStoragePath(Service.getServiceContext());
			HpnsLog.trace(TAG, "hpns log get rootDirectory:" + sdcardPath);
			return sdcardPath;
		} else {
			HpnsLog.error(TAG, "hpns log get rootDirectory:NULL");
			return "";
		}
	}
	
	/**
	 * Unlike getSDCardPath, this does not check the service context first; an empty or null path
	 * becomes "".
	 */
	public static String getLocalDataPath() {
		String dataPath = HpnsCommon.getInternalStoragePath(Service.getServiceContext());
		if (!TextUtils.isEmpty(dataPath)) {
			return dataPath;
		} else {
			return "";
		}
	}

	/**
	 * Forwards to HpnsTimer under the same timer id, which nmsKillTimer must pass to cancel it.
	 */
	public static void nmsSetTimer(int timerID, int nSecs) {
		HpnsTimer.setTimer(timerID, nSecs);
	}

	public static void nmsKillTimer(int timerID) {
		HpnsTimer.killTimer(timerID);
	}
	
	/**
	 * The wake lock is tagged "HPNS." plus the app id, so app 7 uses "HPNS.7"; the release call
	 * must pass the same app id to match that tag.
	 */
	public static void nmsGetWeakupLock(int appId){
		HpnsWakeLock.hpnsSetWakeupLock(Service.getServiceContext(),"HPNS." + appId);
	}

	public static void nmsReleaseWeakupLock(int appId) {
		HpnsWakeLock.hpnsReleaseWakeupLock("HPNS." + appId);
	}
	
	/**
	 * Runs log collection on a new thread so the caller returns without waiting for it.
	 */
	public static void NmsExceptionLog(){
		new Thread(new Runnable(){		
			@Override
			public void run() {
				HpnsKiller.MLog.getLog();
			}
		}).start();
	}
	
	/**
	 * Converts a null or empty IMSI into "" and logs a warning.
	 */
	public static String getIMSI() {
		String imsi = HpnsCommon.getIMSI(Service.getServiceContext());
		if (TextUtils.isEmpty(imsi)) {
			HpnsLog.warn(TAG, "getIMSI | imsi is empty!");
			return "";
		}
		HpnsLog.trace(TAG, "getIMSI | imsi=" + imsi);
		return imsi;
	}

	public static String getIMEI() {
		String imei = HpnsCommon.getIMEI(Service.getServiceContext());
		if (TextUtils.isEmpty(imei)) {
			HpnsLog.warn(TAG, "getIMEI | imei is empty!");
			return "";
		}
		HpnsLog.trace(TAG, "getIMEI | imei=" + imei);
		return imei;
	}
	
	/**
	 * Returns right away; InetAddress.getByName blocks, so the lookup runs on a new thread, and
	 * Android forbids network calls on the main thread.
	 */
	public static void getIpViaDNS(final String domain) {
		if (TextUtils.isEmpty(domain)) {
			HpnsLog.error(TAG, "getIpViaDNS | domain is empty!");
			return;
		}
		
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Checked before the lookup, because the result can only be delivered
						// through the engine adapter.
						if (Service.mEngineAdapter == null) {
							HpnsLog.error(TAG, "getIpViaDNS | Service.mEngineAdapter is null");
							return;
						}
						InetAddress addr = InetAddress.getByName(domain);
						if (addr != null) {
							// An IP of 0 counts as failure; otherwise the long is cast to int,
							// which keeps only its low 32 bits.
							long ip = HpnsConverter.ip2Long(addr.getHostAddress());
							if (ip != 0) {
								Service.mEngineAdapter.nmsProcessDnsResult((int)ip);
							} else {
								HpnsLog.trace(TAG,  "getIpViaDNS | get DNS ip = 0");
								HpnsStatisticsInfo.hpnsSetNetErrorType(HpnsStatisticsInfo.NET_ERROR_TYPR_DNS);
							}
						} else {
							HpnsLog.trace(TAG,  "getIpViaDNS | get DNS address = null");
							HpnsStatisticsInfo.hpnsSetNetErrorType(HpnsStatisticsInfo.NET_ERROR_TYPR_DNS);
						}
					} catch (Exception e) {
						HpnsLog.nmsPrintStackTrace(e);
						HpnsLog.trace(TAG, "getIpViaDNS | get DNS system exception");
						HpnsStatisticsInfo.hpnsSetNetErrorType(HpnsStatisticsInfo.NET_ERROR_TYPR_DNS);
					}
				}
			}).start();
		} catch (Exception e) {
			HpnsLog.nmsPrintStackTrace(e);
		}
	}

	/**
	 * Returns 1 for Wi-Fi, the mobile network type from HpnsCommon for mobile data, and 0 when
	 * there is no active network or the type is something else.
	 */
	public static int getAPNType() {
		NetworkInfo info = HpnsCommon.getActiveNetworkInfo(Service.getServiceContext());
		if (info == null) {
			HpnsLog.warn(TAG, "getAPNType | networkInfo is null!");
			return 0;
		}
		HpnsLog.trace(TAG, "APN type (0 is mobile, 1 is wifi) is: " + info.getType());
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return HpnsCommon.getNetworkType(Service.getServiceContext());
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		return 0;
	}
	
	/**
	 * Both null and empty names come back as "".
	 */
	public static String getAPName() {
		String apName = HpnsCommon.getApnName(Service.getServiceContext());
		if (TextUtils.isEmpty(apName)) {
			HpnsLog.warn(TAG, "getAPName | result is empty, return null");
			return "";
		}
		HpnsLog.trace(TAG, "getAPName | name=" + apName);
		return apName;
	}
	

	//adapter to get the mobile language
	public static int adpterGetMobileLanguage(){
		return HpnsCommon.getMobileLanguage();
	}
	
	//adapter to get the screen width
	public static int adpterGetWidth(){
		// A result of -1 is replaced by the fixed value 111; any other width passes through.
		int screenWidth = HpnsCommon.getDMWidth(Service.getServiceContext());
		if(screenWidth == -1)
			return 111;
		else
			return screenWidth;
		
	}
	
	//adapter to get the screen height
	public static int adpterGetHeight(){
		// A result of -1 is replaced by the fixed value 222.
		int screenHeight = HpnsCommon.getDMHeight(Service.getServiceContext());
		if(screenHeight == -1)
			return 222;
		else
			return screenHeight;
		
	}
	
	//adapter to get the mac adress
	public static String adpterGetMacAdress(){
		// Converts a null or empty MAC address into "" after logging a warning.
		String macAdress = HpnsCommon.getMacAdress(Service.getServiceContext());
		if(TextUtils.isEmpty(macAdress)){
			HpnsLog.warn(TAG,"the mac address is null");
			return "";
		}
		return macAdress;
	}
	
	//adapter to get hpns channel id
	public static int adpterGetChannelID() {
		return HpnsCommon.getChannelId(Service.getServiceContext());
	}
	//adapter to get hpns server port
	public static int adpterGetServerPort() {
		return HpnsCommon.getServerPort(Service.getServiceContext());
	}

	//adapter to get hpns server port num
	public static int adpterGetServerPortNum() {
		return HpnsCommon.getServerPortNum(Service.getServiceContext());
	}
	//adapter to get hpns tcp port
	public static int adpterGetServerTcpPort() {
		return HpnsCommon.getTcpPort(Service.getServiceContext());
	}

	//adapter to get hpns dns host
	public static String adpterGetDNSHost() {
		return HpnsCommon.getDNSHost(Service.getServiceContext());
	}
	
	//adapter to get hpns server ip
	public static String adpterGetServerIp() {
		return HpnsCommon.getServerIp(Service.getServiceContext());
	}
	
	//adapter to get net type
	public static int adpterGetNetConnType() {
		return HpnsCommon.getNetConnectType(Service.getServiceContext());
	}
	
	//adapter to get the model of mobile
	public static String adpterGetModel() {
		// Converts a null or empty model into "".
		String medel = HpnsCommon.getMobileModel();
		if(TextUtils.isEmpty(medel)) {
			HpnsLog.warn(TAG, "the medel is null");
			return "";
		} else {
			return medel;
		}
	}
	
	//adapter to get the os version of mobile
	public static String adpterGetOsVersion() {
		String osVersion = HpnsCommon.getMobileOSVersion();
		if(TextUtils.isEmpty(osVersion)) {
			HpnsLog.warn(TAG, "the os version is null");
			return "";
		} else {
			return osVersion;
		}
	}
	
	/**
	 * Records the error type in the statistics, as the DNS failure paths above do.
	 */
	public static void postNetError(int type) {
		HpnsStatisticsInfo.hpnsSetNetErrorType(type);
	}
	
}
