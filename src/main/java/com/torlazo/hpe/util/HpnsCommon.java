/*
 * Static helpers for the push client. They read settings from the app's manifest meta-data, build
 * a synthetic device id from build properties, query the connectivity, telephony, wifi and window
 * services, and read asset files. Every meta-data getter goes through getAppHpnsValue, which turns
 * a missing context, application info, bundle or key into Integer 0. Each typed getter then maps
 * that 0 to -1, 0 or an empty string. No field holds state besides TAG, so the methods can be
 * called in any order.
 */
package com.torlazo.hpe.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.torlazo.hpe.Service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Random;

public class HpnsCommon {
	public static final String TAG = "HpnsCommon";

	// 根据报文协议版本号处理向hpns主动发起搜索
	public static void checkLowerMasterIntent(Context context) {
		if (context == null) {
			HpnsLog.error(TAG, "checkMasterIntent | context is null!");
			return;
		}
		String packageName = context.getPackageName();
		// The broadcast carries this app's package name, the fixed protocol version from
		// getCurrentVersion (10) and the type "old". Nothing is sent when context is null.
		Intent i = new Intent();
		i.putExtra("master", packageName);
		i.putExtra("version", getCurrentVersion());
		i.putExtra("type", "old");
		i.setAction("com.nq.hpns.android.intent.MASTERCHANGED");
		context.sendBroadcast(i);
	}

	/**
	 * Reads one entry of the meta-data bundle declared for this package. A missing context,
	 * application info, bundle or key each gives Integer 0, so callers treat absence and a zero
	 * value alike. Only NameNotFoundException gives null.
	 */
	private static Object getAppHpnsValue(Context context, String key) {
		if (context == null) {
			HpnsLog.error(TAG, "getAppHpnsValue | context is null!");
			return 0;
		}

		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);

			if (appInfo == null) {
				HpnsLog.error(TAG,
						"getAppHpnsValue | applicationInfo is null!");
				return 0;
			}

			Bundle bundle = appInfo.metaData;

			if (bundle == null) {
				HpnsLog.error(TAG, "getAppHpnsValue | bundle is null!");
				return 0;
			}

			// Bundle values keep the type the manifest parser gave them, which is why the int
			// getters cast to Integer and getAppHpnsString checks for String.
			Object result = bundle.get(key);
			if (result == null) {
				HpnsLog.error(TAG,
						"getAppHpnsValue | bundle.get(key) is null!");
				return 0;
			}

			return result;
		} catch (PackageManager.NameNotFoundException e) {
			HpnsLog.nmsGetStactTrace(e);
			return null;
		}
	}

	/**
	 * The metadata value as text, or "" when it is missing or not text (getAppHpnsValue gives 0 or null then).
	 */
	private static String getAppHpnsString(Context context, String key) {
		Object value = getAppHpnsValue(context, key);
		return value instanceof String ? (String) value : "";
	}

	public static int getAppId(Context context) {
		if (context == null) {
			HpnsLog.error(TAG, "getAppId | context is null!");
			return -1;
		}

		// An absent HPNS_APP_ID comes back as 0 and, like any zero or negative value, ends as -1.
		int applicationId = (Integer) getAppHpnsValue(context,
				"HPNS_APP_ID");

		if (applicationId <= 0) {
			HpnsLog.error(TAG, "getAppId | result is empty!");
			return -1;
		}

		HpnsLog.trace(TAG, "getAppId | result=" + applicationId);

		return applicationId;
	}

	public static String getAccountId(Context context) {
		if (context == null) {
			HpnsLog.error(TAG, "getAccountId | context is null!");
			return "";
		}

		// An account id written as plain digits in the manifest is stored as a number, so
		// getAppHpnsString gives "" for it and it is reported here as empty.
		String accountId = getAppHpnsString(context, "HPNS_ACCOUNT_ID");

		if (TextUtils.isEmpty(accountId)) {
			HpnsLog.error(TAG, "getAccountId | result is empty!");
			return "";
		}

		HpnsLog.trace(TAG, "getAccountId | result=" + accountId);

		return accountId;
	}

	public static int getChannelId(Context context) {
		if (context == null) {
			HpnsLog.error(TAG, "get channelId | context is null!");
			return -1;
		}

		// As with the app id, a missing key gives 0 and so -1; only positive values are returned.
		int ChannelId = (Integer) getAppHpnsValue(
				context, "HPNS_CHANNEL_ID");

		if (ChannelId <= 0) {
			HpnsLog.error(TAG, "get channelId | channel id is empty!");
			return -1;
		}

		HpnsLog.trace(TAG, "get channelId | channel id=" + ChannelId);

		return ChannelId;
	}

	public static int getServerPort(Context context) {
		if (context == null) {
			HpnsLog.error(TAG, "get ServerPort | context is null!");
			return -1;
		}

		int ServerPort = (Integer) getAppHpnsValue(
				context, "HPNS_SERVER_PORT");

		if (ServerPort <= 0) {
			HpnsLog.error(TAG, "get ServerPort | ServerPort is empty!");
			return -1;
		}

		HpnsLog.trace(TAG, "get ServerPort | ServerPort=" + ServerPort);

		return ServerPort;
	}

	public static int getServerPortNum(Context context) {
		if (context == null) {
			HpnsLog.error(TAG, "get ServerPortNum | context is null!");
			return -1;
		}

		// Same rule as getServerPort: 0 or a negative value means unset and gives -1.
		int ServerPortNum = (Integer) getAppHpnsValue(
				context, "HPNS_SERVER_PORT_NUM");

		if (ServerPortNum <= 0) {
			HpnsLog.error(TAG, "get serverPortNum | serverPortNum is empty!");
			return -1;
		}

		HpnsLog.trace(TAG, "get serverPortNum | serverPortNum=" + ServerPortNum);

		return ServerPortNum;
	}

	public static int getTcpPort(Context context) {
		if (context == null) {
			HpnsLog.error(TAG, "get server TcpPort | context is null!");
			return -1;
		}

		// A missing HPNS_TCP_PORT gives 0 and so -1.
		int TcpPort = (Integer) getAppHpnsValue(
				context, "HPNS_TCP_PORT");

		if (TcpPort <= 0) {
			HpnsLog.error(TAG, "get Tcp Port | TcpPort is empty!");
			return -1;
		}

		HpnsLog.trace(TAG, "get Tcp Port | TcpPort=" + TcpPort);

		return TcpPort;
	}

	public static String getDNSHost(Context context) {
		if (context == null) {
			HpnsLog.error(TAG, "get getDNSHost | context is null!");
			return "";
		}

		// A missing or non-text HPNS_DNS_ID yields "".
		String dns = getAppHpnsString(context, "HPNS_DNS_ID");

		if (TextUtils.isEmpty(dns)) {
			HpnsLog.error(TAG, "get getDNSHost | dns id is empty!");
			return "";
		}

		HpnsLog.trace(TAG, "get getDNSHost | dns =" + dns);

		return dns;
	}

	public static String getServerIp(Context context) {
		if (context == null) {
			HpnsLog.error(TAG, "get getServerIp | context is null!");
			return "";
		}

		String ip = getAppHpnsString(context, "HPNS_SERVERIP_ID");

		if (TextUtils.isEmpty(ip)) {
			HpnsLog.error(TAG, "get getServerIp | ip id is empty!");
			return "";
		}

		HpnsLog.trace(TAG, "get getServerIp | ip =" + ip);

		return ip;
	}

	public static int getNetConnectType(Context context) {
		if (context == null) {
			HpnsLog.error(TAG, "getNetConnectType | context is null!");
			return 0;
		}

		// Only the value 1 passes through. Any other number, including the 0 given for a missing
		// key, returns 0.
		int type = (Integer) getAppHpnsValue(
				context, "HPNS_ONLY_TCP");

		// 1 means TCP only
		if (1 != type) {
			HpnsLog.error(TAG, "getNetConnectType | net connect type is not only tcp");
			return 0;
		}

		HpnsLog.trace(TAG, "getNetConnectType | Type =" + type);

		return type;
	}

	public static String getMountedExternalStoragePath() {
		String state = Environment.getExternalStorageState();

		// The storage root is returned only for MEDIA_MOUNTED. Read-only, removed or unknown
		// states all give "".
		if (TextUtils.isEmpty(state)) {
			HpnsLog.error(TAG,
					"getMountedExternalStoragePath | ExternalStorageState is empty!");
			return "";
		} else if (Environment.MEDIA_MOUNTED.equals(state)) {
			return Environment.getExternalStorageDirectory().toString();
		} else {

			HpnsLog.warn(TAG,
					"getMountedExternalStoragePath | ExternalStorageState is not mounted.");

			return "";
		}
	}

	public static String getInternalStoragePath(Context context) {
		if (context == null) {
			HpnsLog.error(TAG, "getInternalStoragePath | context is null!");
			return "";
		}

		// dataDir is the app's private data directory. An empty value is logged and returned as
		// "".
		ApplicationInfo info = context.getApplicationInfo();

		String dataFile = info.dataDir;

		if (!TextUtils.isEmpty(dataFile))
			return dataFile;
		else
			HpnsLog.error(TAG, "getInternalStoragePath | dataDir is empty!");

		return "";
	}

	public static String getLanguage() {
		// Locale.toString gives text such as "en_US", which getMobileLanguage later converts.
		return Locale.getDefault().toString();
	}

	public static String getIMSI(Context context) {
		// IMSI and IMEI both return the same synthetic id from getDeviceId, and the context is
		// ignored.
		return getDeviceId();
	}

	public static String getIMEI(Context context) {
		return getDeviceId();
	}

	public static String getDeviceId() {
		// Builds a numeric-looking id. It is the prefix "460", then the serial with each character
		// turned into one digit, then twelve digits, one per build property below.
		String buildDigits = "";

		// one digit per build property: its length modulo 10
		buildDigits += Build.USER.length() % 10;
		// For example, a property 12 characters long adds the digit 2, and an empty one adds 0.
		buildDigits += Build.TYPE.length() % 10;
		buildDigits += Build.TAGS.length() % 10;
		buildDigits += Build.ID.length() % 10;
		buildDigits += Build.HOST.length() % 10;
		buildDigits += Build.DEVICE.length() % 10;
		buildDigits += Build.BRAND.length() % 10;
		buildDigits += Build.BOARD.length() % 10;
		buildDigits += Build.DISPLAY.length() % 10;
		buildDigits += Build.MANUFACTURER.length() % 10;
		buildDigits += Build.MODEL.length() % 10;
		buildDigits += Build.PRODUCT.length() % 10;
		String seriel = "123456";
		// Build.SERIAL is read by reflection. Any failure, including a null value whose toString
		// throws, leaves the default "123456".
		try {
			seriel = android.os.Build.class.getField("SERIAL").get(null)
					.toString();
		} catch (Exception exception) {
			// keep the default serial
		}

		// With the default serial, letterToNumber gives "432109", so the id starts "460432109" and
		// is followed by the first six build digits.
		String deviceid = "460" + letterToNumber(seriel) + buildDigits;

		// The prefix plus the twelve build digits already make 15 characters, so this substring
		// cannot fail even for an empty serial.
		return deviceid.substring(0, 15);

	}

	public static String letterToNumber(String fingerPrint) {
		// Each character gives exactly one digit, so the output is as long as the input. For
		// example, "Ab" reverses to "bA", whose codes 98 and 65 give "85". A null argument throws.
		int len = fingerPrint.length();

		StringBuilder strbld = new StringBuilder();

		// reversed, each character reduced to its code modulo 10
		for (int i = 0; i < len; i++) {
			char c = fingerPrint.charAt(len - i - 1);

			strbld.append(c % 10);

		}

		return strbld.toString();
	}

	/*
	 * Get active network information.
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		// The result is also null when no network is active, so callers must check for null.
		if (context == null) {
			HpnsLog.error(TAG, "getActiveNetworkInfo | context is null!");
			return null;
		}

		final ConnectivityManager connectionManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectionManager == null) {
			HpnsLog.error(TAG,
					"getActiveNetworkInfo | connectionManager is null!");
			return null;
		}

		return connectionManager.getActiveNetworkInfo();
	}

	public static int getNetworkType(Context context) {
		if (context == null) {
			HpnsLog.error(TAG,
					"failed to get network type because context is null!");
			return -1;
		}

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		if (tm == null) {
			HpnsLog.error(TAG,
					"failed to get network type because telephonyManager is null!");
			return -1;
		}

		// Only a few telephony types map to codes: GPRS 2, CDMA 5, EDGE 6, any EVDO revision 7,
		// UMTS 8 and HSDPA 9. Every other type gives 0, while -1 means the context or the
		// telephony service was missing.
		if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS) {
			return 2;
		} else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_CDMA) {
			return 5;
		} else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE) {
			return 6;
		} else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_0
				|| tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A
				|| tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_B) {
			return 7;
		} else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS) {
			return 8;
		} else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA) {
			return 9;
		} else {
			return 0;
		}
	}

	public static String getMacAdress(Context context) {
		// Reads the MAC from the current wifi connection info, and returns "" when the wifi
		// service or the connection info is absent.
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		if (wifiManager == null) {
			HpnsLog.error(TAG,
					"failed to get mac address because wifi manager is null!");
			return "";
		}

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		if (wifiInfo == null) {
			HpnsLog.error(TAG,
					"failed to get mac address because wifi info is null!");
			return "";
		}

		return wifiInfo.getMacAddress();
	}

	public static int getDMWidth(Context context) {
		if (context == null) {
			HpnsLog.error(TAG,
					"failed to get display metrics because context is null!");
			return -1;
		}

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		if (wm == null) {
			HpnsLog.error(TAG,
					"failed to get display metrics because WindowManager is null!");
			return -1;
		}

		// The width is read from the default display of the window service, in pixels. -1 means
		// the context or the window manager was missing.
		return wm.getDefaultDisplay().getWidth();
	}

	public static int getDMHeight(Context context) {
		if (context == null) {
			HpnsLog.error(TAG,
					"failed to get display metrics because context is null!");
			return -1;
		}

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		if (wm == null) {
			HpnsLog.error(TAG,
					"failed to get display metrics because WindowManager is null!");
			return -1;
		}

		// The height comes from the same default display as getDMWidth, with the same -1 cases.
		return wm.getDefaultDisplay().getHeight();
	}

	public static int getMobileMemory() {
		// Fixed values. The memory figure is always 1.
		return 1;
	}

	public static int getCurrentVersion() {
		// The protocol version is always 10, and checkLowerMasterIntent also sends it in its
		// broadcast.
		return 10;
	}

	public static String getMobileModel() {
		return Build.MODEL;
	}

	public static int getMobileLanguage() {
		// transitionLanguage maps the locale text from getLanguage to a string that is parsed as
		// an int. A non-numeric result throws NumberFormatException.
		return Integer.parseInt(HpnsLanguageMap.transitionLanguage(getLanguage()));
	}

	public static String getMobileOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getApnName(Context context) {
		if (context == null) {
			HpnsLog.error(TAG, "getActiveNetworkInfo | context is null!");
			return "";
		}

		// The network is looked up through Service.getServiceContext(), while the wifi service
		// below comes from the context passed in.
		NetworkInfo networkInfo = getActiveNetworkInfo(Service
				.getServiceContext());

		if (networkInfo == null) {
			HpnsLog.error(TAG, "getApnName | networkInfo is null!");
			return "";
		}

		// On wifi the result is the SSID of the current connection, on mobile data the literal
		// "gprs", and on any other network type "".
		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			return wifiInfo.getSSID();
		}

		if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "gprs";
		}

		return "";
	}

	public static boolean isNetworkActive(Context context) {
		if (context == null) {
			HpnsLog.error(TAG, "isNetworkActive | context is null!");
			return false;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager == null) {
			HpnsLog.error(TAG, "isNetworkActive | connectivityManager is null!");
			return false;
		}

		NetworkInfo networkInfo = connectivityManager
				.getActiveNetworkInfo();

		if (networkInfo == null) {
			HpnsLog.error(TAG, "isNetworkActive | no active network");
			return false;
		}

		// The active network must be both connected and available, and either check failing gives
		// false.
		if (!(networkInfo.isConnected())) {
			HpnsLog.error(TAG, "isNetworkActive | current network is not connected");
			return false;
		}

		if (!(networkInfo.isAvailable())) {
			HpnsLog.error(TAG, "isNetworkActive | current network is not available");
			return false;
		}

		return true;
	}

	public static boolean isWifiConnected(Context context) {
		if (context == null) {
			HpnsLog.error(TAG, "isWifiConnected | context is null!");
			return false;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager == null) {
			HpnsLog.error(TAG, "isWifiConnected | connectivityManager is null!");
			return false;
		}

		// Looks up the wifi network by type instead of the active network, so the result depends
		// only on wifi's own connection state.
		NetworkInfo networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (networkInfo == null) {
			HpnsLog.error(TAG, "isWifiConnected | no active network");
			return false;
		}

		return networkInfo.isConnected();
	}

	/**
	 * if a negative number return,make it positive
	 */
	public static int getRandom() {
		Random random = new Random();
		int req = random.nextInt();
		// Negation alone would overflow for Integer.MIN_VALUE. Instead -(req + 1) maps every
		// negative int into 0..Integer.MAX_VALUE: -1 becomes 0, -5 becomes 4, and MIN_VALUE
		// becomes MAX_VALUE.
		req = req < 0 ? -(req + 1) : req;

		return req;
	}

	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		// Stays null when the asset cannot be opened or the stream does not decode to an image.
		// The IOException is printed, not thrown.
		Bitmap image = null;
		AssetManager am = context.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;

	}

	public static String getStringFromAssetsFile(Context context, String fileName) {
		AssetManager assetManager = context.getAssets();
		InputStream is = null;
		// A failed open leaves is null, and readTextFile turns that into an empty string, so a
		// missing asset and an empty one look the same to callers.
		try {
			is = assetManager.open(fileName);
		} catch (IOException e) {
			HpnsLog.trace("TAG", e.getMessage());
		}

		return readTextFile(is);
	}

	private static String readTextFile(InputStream inputStream) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		if (inputStream == null) {
			return outputStream.toString();
		}
		// Copies the stream in 1024-byte chunks until read returns -1. toString then decodes all
		// the bytes with the platform default charset, and after a read error the bytes copied so
		// far are returned.
		byte buf[] = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
			HpnsLog.trace("TAG", e.getMessage());
		}
		return outputStream.toString();
	}

}
