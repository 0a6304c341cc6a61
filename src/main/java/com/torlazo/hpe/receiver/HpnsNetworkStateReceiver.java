/*
 * Turns connectivity-change broadcasts into an encoded network-state flag and passes it to the
 * running engine through Service.mEngineAdapter, counting each forwarded change in
 * HpnsStatisticsInfo. getFlag packs a connected or disconnected status above bit 16 and a wifi or
 * mobile type in the low bits. isFristGetAction drops repeated broadcasts of the same state using
 * two static gates that timers reopen after three seconds. The static helpers displayNetWorkInfo,
 * isAirplaneModeOn and isBackgroundDataOn build readable diagnostic text from system settings.
 */
package com.torlazo.hpe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.provider.Settings;

import com.torlazo.hpe.Service;
import com.torlazo.hpe.statistics.HpnsStatisticsInfo;
import com.torlazo.hpe.util.HpnsCommon;
import com.torlazo.hpe.util.HpnsLog;

import java.util.Timer;
import java.util.TimerTask;

public class HpnsNetworkStateReceiver extends BroadcastReceiver{

	public static final String TAG = "HpnsNetworkStateReceiver";
    public static final int HPNS_NETWORK_CONNECTED = 1;
    public static final int HPNS_NETWORK_DISCONNECT = 2;
    /**
     * This is a shift distance, not a mask: getFlag shifts the status left by 0x10 (16) bits, so
     * the type sits in the low 16 bits.
     */
    public static final int TAG_BIT_MASK = 0x10;
    public static final int TAG_WIFI = 1;
    public static final int TAG_GPRS = 2;
    public static final int TAG_MANUAL = TAG_BIT_MASK+4;
    public static PowerManager.WakeLock mWakeLock = null;
	public static WifiManager.WifiLock mWifiLock = null;
	public static boolean wifiAlwaysOn = false;
	/**
	 * Gate for active-network broadcasts: while true, the next one is forwarded. isFristGetAction
	 * clears it, and a timer sets it back after 3 seconds; being static, it is shared by every
	 * receiver instance.
	 */
	public static boolean isNetActive = true;
	/**
	 * Same gate as isNetActive, kept separately for inactive-network broadcasts, so a drop right
	 * after a connect is still forwarded.
	 */
	public static boolean isNetClose = true;
    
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
		
		int flag;
		
		// Both states are read once here and passed into getFlag with isGetFromNow false, so the
		// flag matches the values that are logged and debounced.
		boolean isNetworkActive = HpnsCommon.isNetworkActive(context);
		boolean isWifiConnected = HpnsCommon.isWifiConnected(context);

		if(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED.equals(action)){
		}else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){		
			flag = getFlag(context,false,isNetworkActive,isWifiConnected);
			HpnsLog.trace(TAG, "CONNECTIVITY_CHANGE isNetworkActive:"+(isNetworkActive ? 1 : 0)+ " isWifiConnected:"+(isWifiConnected ? 1 : 0));
			// Only the first broadcast per state within the 3-second window reaches the engine;
			// later duplicates are logged and dropped. A change that arrives while mEngineAdapter
			// is null is also dropped, yet it still uses up the window.
			if(!isFristGetAction(context,isNetworkActive)){
				HpnsLog.trace(TAG, "HpnsNetworkStateReceiver get needless CONNECTIVITY_ACTION");
			}else 
			if(Service.mEngineAdapter != null)
			{
				Service.mEngineAdapter.nmsProcessNetworkStatechanged(flag);
				HpnsStatisticsInfo.networkChangeTime++;
			}	
		}
		else {
			HpnsLog.error(TAG, "onReceive | action is UNKNOWN!");
		}
	}
	
	
	/**
	 * If the gate for the given state is open, it returns true and arms a timer that reopens the
	 * gate after 3000 ms; while the gate is closed it returns false. Example: active broadcasts at
	 * 0 s and 1 s give true then false, while an inactive broadcast at 1 s still gives true
	 * because it uses isNetClose.
	 */
	private boolean isFristGetAction(Context context,boolean isNetworkActive)
	{
	    if(isNetworkActive)
	    {
	    	if(isNetActive)
	    	{
	    		isNetActive = false;
				// Timer(true) runs on a daemon thread, so a pending reset does not keep the
				// process alive; each true result creates one new Timer.
				Timer timer = new Timer(true);  
				timer.schedule(new TimerTask() {  
					public void run() {  
						isNetActive = true;                      
					}  
				}, 3000);
				return true;
	    	}
	    }
	    else{
	    	if(isNetClose)
	    	{
	    		isNetClose = false;
				Timer timer = new Timer(true);  
				timer.schedule(new TimerTask() {  
					public void run() {  
						isNetClose = true;
					}  
				}, 3000);
				return true;
	    	}
	    }
		
		return false;
	}

	/**
	 * Builds a one-line diagnostic string from the active network's extra info and then, for wifi,
	 * the SSID, sleep policy and stay-on policy, or, for mobile, just the type. Airplane mode and
	 * background data come last. A settings lookup that throws is logged and leaves its label with
	 * no value.
	 */
	public static String displayNetWorkInfo(Context context) {
		String strMsg = "network:";

		ConnectivityManager cmm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cmm.getActiveNetworkInfo();
		if (info != null && info.getExtraInfo() != null)
			strMsg += info.getExtraInfo();
		
		NetworkInfo mobileInfo = cmm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isMobileConnected = mobileInfo != null && mobileInfo.isConnected();

		if (cmm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
			// display AP
			String ssid = "";
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager == null) {
				HpnsLog.error(TAG, "displayNetWorkInfo | wifi manager is null");
			} else {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null)
					ssid = wifiInfo.getSSID();
			}
			strMsg += ssid + ",network type: wifi";
			// display sleep policy
			strMsg += ", sleep policy:";
			try {
				int nSleepPolicy = -1;
				nSleepPolicy = Settings.System.getInt(
						context.getContentResolver(),
						Settings.System.WIFI_SLEEP_POLICY);

				// Known policy constants map to words; any other value is printed with its raw
				// number, e.g. "unkown policy-7".
				switch (nSleepPolicy) {
				case Settings.System.WIFI_SLEEP_POLICY_NEVER:
					strMsg += "never";
					break;
				case Settings.System.WIFI_SLEEP_POLICY_NEVER_WHILE_PLUGGED:
					strMsg += "never while plugged";
					break;
				case Settings.System.WIFI_SLEEP_POLICY_DEFAULT:
					strMsg += "default";
					break;
				default:
					strMsg += "unkown policy-" + nSleepPolicy;
					break;
				}
			} catch (Exception e) {
				HpnsLog.error(TAG, "get wifi policy error, reason:" + e.getMessage());
			}

			// display stay_on_while_plugged_in policy
			strMsg += ", stayon policy:";
			try {
				int nStayPolicy = Settings.System.getInt(
						context.getContentResolver(),
						Settings.System.STAY_ON_WHILE_PLUGGED_IN);

				// The stay-on setting is a bit set of charger types, so AC (1) and USB (2)
				// together read as 3 and print "both"; 0 means it never stays on.
				switch (nStayPolicy) {
				case BatteryManager.BATTERY_PLUGGED_AC:
					strMsg += "ac";
					break;
				case BatteryManager.BATTERY_PLUGGED_USB:
					strMsg += "usb";
					break;
				case BatteryManager.BATTERY_PLUGGED_AC
						| BatteryManager.BATTERY_PLUGGED_USB:
					strMsg += "both";
					break;
				case 0:
					strMsg += "never";
					break;
				default:
					strMsg += "unkown policy-" + nStayPolicy;
					break;
				}

			} catch (Exception e) {
				HpnsLog.error(TAG, "get wifi stayon policy error, reason:" + e.getMessage());
			}
		} else if(isMobileConnected){
			strMsg += ", network type: mobile";
		}

		// display Airplane mode
		strMsg += ", airplane mode:" + isAirplaneModeOn(context);

		// display background data setting
		strMsg += ", background data setting:" + isBackgroundDataOn(context);

		return strMsg;
	}

	public static String isAirplaneModeOn(Context context) {
		// Any non-zero value reads "on"; a missing setting defaults to 0 and reads "off".
		return Settings.System.getInt(context.getContentResolver(),Settings.Global.AIRPLANE_MODE_ON, 0) != 0 ? "on"
				: "off";
	}

	/**
	 * Returns "off" when no ConnectivityManager is available or the background-data setting is
	 * false, and "on" otherwise.
	 */
	public static String isBackgroundDataOn(Context context) {
		String strResult = "on";

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			strResult = "off";
		} else {
			boolean bData = cm.getBackgroundDataSetting();

			if (!bData)
				strResult = "off";
		}

		return strResult;
	}

	public static void SetBackgroundData(Context context, int nSet) {
		HpnsLog.trace(TAG, "set background data setting :"+nSet);
	}

	@Deprecated
	private static boolean getAccessPoint(Context context) {
		boolean bResult = false;
		ConnectivityManager cmm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cmm.getActiveNetworkInfo();

		if (info != null && info.isAvailable()) {
			bResult = true;
		} else {
			bResult = false;
		}
		return bResult;
	}

	@Deprecated
	private static void EnableWifi(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null && !wifiManager.isWifiEnabled()){
		        HpnsLog.trace(TAG, "wifi is not enable where set wifi enable");
		        wifiManager.setWifiEnabled(true);
		        wifiAlwaysOn = true;
		}else{
		    HpnsLog.trace(TAG, "wifi manager is null when set wifi enable ");
		}
	}
	
	public static void SetGPRSAlwaysOn(Context context) {
		HpnsLog.trace(TAG,"SetGPRSAlwaysOn | ignore");
	}
	
	public static void SetGPRSAlwaysOff(Context context) {
		HpnsLog.trace(TAG,"SetGPRSAlwaysOff | ignore");
	}
	
	public static void SetWifiAlwaysOn(Context context) {
		HpnsLog.trace(TAG,"SetWifiAlwaysOn | ignore");
	}
	
	public static void SetWifiAlwaysOff(Context context) {
		HpnsLog.trace(TAG,"SetWifiAlwaysOff | ignore");
	}
		
	/**
	 * Encodes (status << 16) | type: connected wifi is 65537, connected mobile 65538, disconnected
	 * wifi 131073 and disconnected mobile 131074. A null context returns 65537 without checking
	 * anything. With isGetFromNow true, the passed-in states are ignored and read again from
	 * HpnsCommon.
	 */
	public static int getFlag(Context context,boolean isGetFromNow,boolean isNetworkActive,boolean isWifiConnected){
		if(context==null){
			HpnsLog.error(TAG, "getFlag | context is null!");
			return (HpnsNetworkStateReceiver.HPNS_NETWORK_CONNECTED<<TAG_BIT_MASK)|HpnsNetworkStateReceiver.TAG_WIFI;
		}
		int flag;
		if(isGetFromNow){
			isNetworkActive = HpnsCommon.isNetworkActive(context);
			isWifiConnected = HpnsCommon.isWifiConnected(context);
		}
		// connection status in the upper 16 bits, network type in the lower bits
		if(isNetworkActive){
			// Any active network that is not wifi is reported with the mobile type.
			if(isWifiConnected){
				flag = (HpnsNetworkStateReceiver.HPNS_NETWORK_CONNECTED<<TAG_BIT_MASK)|HpnsNetworkStateReceiver.TAG_WIFI;
				// open wifi ,close gprs
				HpnsNetworkStateReceiver.SetGPRSAlwaysOff(context);
				HpnsNetworkStateReceiver.SetWifiAlwaysOn(context);
			}else{
				flag = (HpnsNetworkStateReceiver.HPNS_NETWORK_CONNECTED<<TAG_BIT_MASK)|HpnsNetworkStateReceiver.TAG_GPRS;
				// open gprs ,close wifi
				HpnsNetworkStateReceiver.SetWifiAlwaysOff(context);
				HpnsNetworkStateReceiver.SetGPRSAlwaysOn(context);
			}
		}else{
			if(isWifiConnected){
				flag = (HpnsNetworkStateReceiver.HPNS_NETWORK_DISCONNECT<<TAG_BIT_MASK)|HpnsNetworkStateReceiver.TAG_WIFI;
			}else{
				flag = (HpnsNetworkStateReceiver.HPNS_NETWORK_DISCONNECT<<TAG_BIT_MASK)|HpnsNetworkStateReceiver.TAG_GPRS;
			}
			// The Set* calls in this method only write a trace line and change no radio settings.
			HpnsNetworkStateReceiver.SetWifiAlwaysOff(context);
			// close wifi ,close gprs
			HpnsNetworkStateReceiver.SetGPRSAlwaysOff(context);
		}
		HpnsLog.trace(TAG,"getFlag | flag="+flag);
		return flag;
	}	

}
