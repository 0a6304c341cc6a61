/*
 * Persists per-app package names and info indexes, the master package name and two timestamps in
 * one private SharedPreferences file. Every method is static and synchronized on the class, so the
 * lazily created shared instance and each read or write are serialized. Each store method has a
 * matching restore method, and the pair must use the same key and value type. Failures are logged
 * and swallowed: store methods return silently, and restore methods return null, or 0 for the long
 * value.
 */
package com.torlazo.hpe.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlazo.hpe.util.HpnsLog;

public class HpnsPreferences {

	/**
	 * Created on the first call to any method from that call's Context and then reused; every
	 * method repeats the null check, so any of them may come first.
	 */
	private static SharedPreferences mSharedPreferences = null;

	private static final String TAG = "HpnsPreferences";

	private static final String HPNS_PREFS_NAME = "hpnsPreferences";

	//mapping of appId and its packageName
	private static final String KEY_APPID_PACKAGENAME_PREFIX = "PackageName_";
	//mapping of appId and its info index
	private static final String KEY_APPID_INFO_PREFIX = "Info_";
	private static final String KEY_MASTER_NAME = "master";
	private static final String KEY_FIRST_REG_PN_TIME = "first_reg_pn_time";
	private static final String KEY_POST_INFO_TIME = "post_info_time";
	//key for rich push index and rich push registration id 
	private static final String KEY_RICHPUSH_INDEX = "rich_push_index";
	private static final String KEY_RICHPUSH_REGID = "rich_push_reg_id";
	
	/**
	 * commit() writes to disk synchronously before returning, and its boolean success result is
	 * ignored.
	 */
	public static synchronized void storeAppPackageName(Context context, int appID, String packageName) {
		try {
			if (mSharedPreferences == null) {
				mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
			}
			HpnsLog.trace(TAG, context, "storeAppPackageName | appId=" + appID + ", packageName=" + packageName);
			mSharedPreferences.edit().putString(KEY_APPID_PACKAGENAME_PREFIX + appID, packageName).commit();
		} catch (Exception e) {
			HpnsLog.nmsAssertException(e);
		}
	}

	/**
	 * Returns null both when nothing was stored for this app id and when an exception occurs, so
	 * callers cannot tell the two cases apart.
	 */
	public static synchronized String restoreAppPackageName(Context context, int appID) {
		try {
			if (mSharedPreferences == null) {
				mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
			}
			HpnsLog.trace(TAG, context, "restoreAppPackageName | appId=" + appID);
			return mSharedPreferences.getString(KEY_APPID_PACKAGENAME_PREFIX + appID, null);
		} catch (Exception e) {
			HpnsLog.nmsAssertException(e);
		}
		return null;
	}

	/**
	 * The index is kept as a String under "Info_" plus the app id, so app 5 maps to "Info_5".
	 */
	public static synchronized void storeAppInfoIndex(Context context, int appID, String index) {
		try {
			if (mSharedPreferences == null) {
				mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
			}
			HpnsLog.trace(TAG, context, "storeAppInfoIndex | appId=" + appID + ", index=" + index);
			mSharedPreferences.edit().putString(KEY_APPID_INFO_PREFIX + appID, index).commit();
		} catch (Exception e) {
			HpnsLog.nmsAssertException(e);
		}
	}

	/**
	 * Reads the value written by storeAppInfoIndex; returns null when the key is absent or on
	 * error.
	 */
	public static synchronized String restoreAppInfoIndex(Context context, int appID) {
		try {
			if (mSharedPreferences == null) {
				mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
			}
			HpnsLog.trace(TAG, context, "restoreAppInfoIndex | appId=" + appID);
			return mSharedPreferences.getString(KEY_APPID_INFO_PREFIX + appID, null);
		} catch (Exception e) {
			HpnsLog.nmsAssertException(e);
		}
		return null;
	}
	
	/**
	 * A single global entry; each call replaces the previous master name.
	 */
	public static synchronized void storeMasterPackageName(Context context, String packageName) {
		try {
			if (mSharedPreferences == null) {
				mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
			}
			HpnsLog.trace(TAG, context, "storeMasterPackageName | name=" + packageName);
			mSharedPreferences.edit().putString(KEY_MASTER_NAME, packageName).commit();
		} catch (Exception e) {
			HpnsLog.nmsAssertException(e);
		}
	}
	
	/**
	 * Returns null until storeMasterPackageName has been called at least once.
	 */
	public static synchronized String restoreMasterPackageName(Context context) {
		try {
			if (mSharedPreferences == null) {
				mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
			}
			HpnsLog.trace(TAG, context, "restoreMasterPackageName");
			return mSharedPreferences.getString(KEY_MASTER_NAME, null);
		} catch (Exception e) {
			HpnsLog.nmsAssertException(e);
		}
		return null;
	}

	/**
	 * This time is stored as a String, unlike the post-info time, which is stored as a long; each
	 * must be read back with its own restore method.
	 */
	public static synchronized void storeFirstRegPNTime(Context context, String time) {
		try {
			if (mSharedPreferences == null) {
				mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
			}
			HpnsLog.trace(TAG, context, "storeFirstRegPNTime | time=" + time);
			mSharedPreferences.edit().putString(KEY_FIRST_REG_PN_TIME, time).commit();
		} catch (Exception e) {
			HpnsLog.nmsAssertException(e);
		}
	}
	
	/**
	 * Returns the exact string stored, or null if it was never set.
	 */
	public static synchronized String restoreFirstRegPNTime(Context context) {
		try {
			if (mSharedPreferences == null) {
				mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
			}
			HpnsLog.trace(TAG, context, "restoreFirstRegPNTime");
			return mSharedPreferences.getString(KEY_FIRST_REG_PN_TIME, null);
		} catch (Exception e) {
			HpnsLog.nmsAssertException(e);
		}
		return null;
	}

	/**
	 * Stored with putLong; reading this key with getString would fail with a ClassCastException
	 * that the restore method would log and swallow.
	 */
	public static synchronized void storePostInfoTime(Context context, long time) {
		try {
			if (mSharedPreferences == null) {
				mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
			}
			HpnsLog.trace(TAG, context, "storePostInfoTime | time=" + time);
			mSharedPreferences.edit().putLong(KEY_POST_INFO_TIME, time).commit();
		} catch (Exception e) {
			HpnsLog.nmsAssertException(e);
		}
	}
	
	/**
	 * Returns 0 when the value was never stored and also on any error, so 0 reads as "no earlier
	 * post".
	 */
	public static synchronized long restorePostInfoTime(Context context) {
		try {
			if (mSharedPreferences == null) {
				mSharedPreferences = context.getSharedPreferences(HPNS_PREFS_NAME, Context.MODE_PRIVATE);
			}
			HpnsLog.trace(TAG, context, "restorePostInfoTime");
			return mSharedPreferences.getLong(KEY_POST_INFO_TIME, 0);
		} catch (Exception e) {
			HpnsLog.nmsAssertException(e);
		}
		return 0;
	}
	
}
