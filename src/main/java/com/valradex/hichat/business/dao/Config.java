/*
 * Persists SDK settings in a single private SharedPreferences file through static typed getters
 * and savers. The key names are fields of a lazily created singleton. setContext must be called
 * before any get or save, because getSharedPrefs dereferences the stored context. Each save
 * commits synchronously.
 */
package com.valradex.hichat.business.dao;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {
	public static Config config;
	/**
	 * Null until setContext is called. Any get or save made before that throws
	 * NullPointerException.
	 */
	private static Context ctx;
	private String userAccountKey = "userAccount";
	private String serverIpKey = "serverIp";
	private String serverPortKey = "serverPort";
	private String pnTokenKey = "pnToken";
	private String uploadPNTokenFlagKey = "uploadPNTokenFlag";//是否要上传pntoken
	private String loginStatusKey = "loginStatus";
	private String loginRetryKey = "loginRetry";//重连尝试次数
	private String lastMessageIds = "lastMessageIds";

    public Config(){}

    /**
     * The file argument is ignored. The preferences file name is fixed in getSharedPrefs.
     */
    public Config(String file){

    }

    public static void setContext(Context c){
        ctx = c;
    }

    public static Context getContext(){
        return ctx;
    }

    /**
     * The name concatenates to "hesine_hichat". MODE_PRIVATE keeps the file readable only by this
     * app.
     */
    protected static SharedPreferences getSharedPrefs() {
        return ctx.getSharedPreferences("hesine_" + "hichat", Context.MODE_PRIVATE);
    }

	/**
	 * Every static accessor reaches its key string through this instance, so the first call
	 * creates it.
	 */
	public static Config getInstance() {
		if (config == null){
            config = new Config();
        }
		return config;
	}

	/*
	 *  保存SDK拉取的最后的消息ID，这个ID可以以,分割，也可以是单个消息id ，如：ida或者ida,idb,idc
	 */
	public static void saveLastMessageIds(String value){
		Config.saveString(getInstance().lastMessageIds, value);
	}

	public static String getLastMessageIds(){
		// Defaults to null when nothing has been saved, so ReceiptMsg then sends no id list.
		return Config.getString(getInstance().lastMessageIds, null);
	}


	public static void saveUserAccount(String userAccount){
		Config.saveString(getInstance().userAccountKey, userAccount);
	}
	public static String getUserAccount(){
		// Defaults to an empty string, so requests built before saveUserAccount carry an empty
		// user id.
		return Config.getString(getInstance().userAccountKey, "");
	}

	public static void saveServerIp(String serverIp){
		Config.saveString(getInstance().serverIpKey, serverIp);
	}
	public static String getServerIp(){
		return Config.getString(getInstance().serverIpKey, null);
	}

	/**
	 * The port is stored as a string, as delivered in the login reply. It defaults to null until a
	 * login succeeds.
	 */
	public static void saveServerPort(String serverPort){
		Config.saveString(getInstance().serverPortKey, serverPort);
	}
	public static String getServerPort(){
		return Config.getString(getInstance().serverPortKey, null);
	}

	public static void savePnToken(String pnToken){
		Config.saveString(getInstance().pnTokenKey, pnToken);
	}
	public static String getPnToken(){
		return Config.getString(getInstance().pnTokenKey, null);
	}

	public static void saveUploadPNTokenFlag(boolean flag){
		Config.saveBoolean(getInstance().uploadPNTokenFlagKey, flag);
	}
	public static boolean getUploadPNTokenFlag(){
		// Defaults to false when never saved.
		return Config.getBoolean(getInstance().uploadPNTokenFlagKey, false);
	}

	public static void saveLoginStatus(int loginStatus){
		Config.saveInt(getInstance().loginStatusKey, loginStatus);
	}
	public static int getLoginStatus(){
		// Defaults to 2 when never saved. LoginChat writes 1 after a successful login.
		return Config.getInt(getInstance().loginStatusKey, 2);
	}

	public static int getLoginRetry(){
		// Defaults to 0. LoginChat retries while this value is below 4 and saves it incremented
		// after each retry.
		return Config.getInt(getInstance().loginRetryKey, 0);
	}
	public static void saveLoginRetry(int retryTimes){
		Config.saveInt(getInstance().loginRetryKey, retryTimes);
	}

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getSharedPrefs().getBoolean(key, defaultValue);
    }

    public static void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor edit = getSharedPrefs().edit();
        edit.putBoolean(key, value);
        // commit() writes to disk before returning and returns a success flag. That flag is
        // ignored here and in the other savers.
        edit.commit();
    }

    public static String getString(String key, String defaultValue) {
        return getSharedPrefs().getString(key, defaultValue);
    }

    public static void saveString(String key, String value) {
        SharedPreferences.Editor edit = getSharedPrefs().edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static long getLong(String key, long defaultValue) {
        return getSharedPrefs().getLong(key, defaultValue);
    }

    public static void saveLong(String key, long value) {
        SharedPreferences.Editor edit = getSharedPrefs().edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public static int getInt(String key, int defaultValue) {
        return getSharedPrefs().getInt(key, defaultValue);
    }

    public static void saveInt(String key, int value) {
        SharedPreferences.Editor edit = getSharedPrefs().edit();
        edit.putInt(key, value);
        edit.commit();
    }

}
