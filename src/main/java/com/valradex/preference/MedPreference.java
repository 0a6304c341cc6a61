/*
 * Wraps one SharedPreferences file as static getters and setters for user ids, activation state,
 * address, wx profile, push and UI flags. Each accessor goes through getInstance, which opens the
 * file on the first call and keeps it in the static settings field that every later call shares.
 * Writes use apply(), so they reach memory at once and disk later. A few values are also cached in
 * static fields: the med user id, the app source from the manifest and the imei from GlobalData.
 * Several readers return defaults that carry meaning, such as "activate_failed" for an activation
 * id that was never stored.
 */
package com.valradex.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valradex.hichat.common.GlobalData;
import com.valradex.hichat.util.MLog;

public class MedPreference {

    public static final String MED_USER_ID = "med_user_id";
    public static final String SWT_USER_ID = "swt_user_id";
    public static final String MED_ACTIVATE_ID = "med_activate_id";
    /**
     * Cache for the stored user id; -1 or any value up to 0 counts as not cached, so
     * getStaticMedUserid keeps reading preferences until a positive id is stored.
     */
    private static int medUserid = -1;
    /**
     * Shared by every accessor once set; it is public, so code outside this class can read or
     * replace it.
     */
    public static SharedPreferences settings;
    public static final String CHECK_LAST_TIME = "check_last_time";
    public static final String FIRST_LAUNCH = "first_launch";
    public static final String OTHER_PN_TOKEN = "other_pn_token";
    public static final String ADDR_CITY = "addr_city";
    public static final String ADDR_DETAIL = "addr_detail";
    public static final String ADDR_MOCK_DETAIL = "addr_mock_detail";
    public static final String ADDR_MOCK_DETAIL_USE_FLAG = "addr_mock_detail_use_flag";
    public static final String SYSTEM_OS = "system_os";
    public static final String LOGIN_FLAG = "login_flag";
    public static final String GUIDE_PAGE_SHOW_FLAG = "guide_page_show_flag";
    /**
     * Null until getAppSource's package lookup succeeds, and stays null after a failed lookup.
     */
    private static String appSource;
    private static String imei;
    /**
     * Milliseconds in one day: 1 * 24 * 60 * 60 * 1000 = 86,400,000, used as the window in
     * getAlwaysDeniedPermission.
     */
    private static final long OneDay = 1L * 24 * 60 * 60 * 1000;

    /**
     * Opens the file on first use, named after the package, e.g. package "com.valradex" gives the
     * preferences file "com.valradex".
     */
    public static SharedPreferences getInstance(Context context) {
        // Only the first call's context decides which file is opened; later contexts are ignored
        // because settings is already set.
        if (settings == null) {
            String appName = context.getPackageName();
            settings = context.getSharedPreferences(appName, Context.MODE_MULTI_PROCESS);
        }
        return settings;
    }

    /**
     * Returns the cached id when positive; otherwise reads MED_USER_ID, which gives -1 when
     * nothing is stored, so with no stored id every call goes back to preferences.
     */
    public static int getStaticMedUserid(Context context) {
        if (medUserid <= 0)
            medUserid = getMedUserId(context);
        return medUserid;
    }

    /**
     * Updates preferences and the static cache together, so getStaticMedUserid sees the new id
     * without another read.
     */
    public static void setMedUserId(Context context, int medUserId) {
        getInstance(context).edit().putInt(MED_USER_ID, medUserId).apply();
        medUserid = medUserId;
    }

    public static int getMedUserId(Context context) {
        return getInstance(context).getInt(MED_USER_ID, -1);
    }

    public static String getMedUsername(Context context) {
        return getInstance(context).getString("user_name", "");
    }

    public static void setMedUsername(Context context, String userName) {
        getInstance(context).edit().putString("user_name", userName).apply();
    }

    public static void setSwtUserId(Context context, int userId) {
        getInstance(context).edit().putInt(SWT_USER_ID, userId).apply();
    }

    public static int getSwtUserId(Context context) {
        return getInstance(context).getInt(SWT_USER_ID, -1);
    }

    public static void setMedActivateId(Context context, String activateId) {
        getInstance(context).edit().putString(MED_ACTIVATE_ID, activateId).apply();
    }

    /**
     * The default "activate_failed" is the sentinel SplashPresenter checks to decide whether
     * device activation still has to run.
     */
    public static String getMedActivateId(Context context) {
        return getInstance(context).getString(MED_ACTIVATE_ID, "activate_failed");
    }
    public static void setUploadActivateD(Context context, boolean flag) {
        getInstance(context).edit().putBoolean("UploadActivateD", flag).apply();
    }
    /**
     * Stays false until SplashPresenter gets a response with code 1 from its activation upload;
     * while false, each splash load uploads again.
     */
    public static boolean getUploadActivateD(Context context) {
        return getInstance(context).getBoolean("UploadActivateD", false);
    }



    public static void setVipUser(Context context, boolean vip) {
        getInstance(context).edit().putBoolean("vipuser", vip).apply();
    }

    public static boolean isVipUser(Context context) {
        return getInstance(context).getBoolean("vipuser", false);
    }

    public static void setH5version(Context context, String h5version) {
        getInstance(context).edit().putString("h5version", h5version).apply();
    }

    public static String getH5version(Context context) {
        return getInstance(context).getString("h5version", "");
    }

    public static void setAddrMockDetail(Context context, String detail) {
        getInstance(context).edit().putString(ADDR_MOCK_DETAIL, detail).apply();
    }

    public static String getAddrMockDetail(Context context) {
        return getInstance(context).getString(ADDR_MOCK_DETAIL, "");
    }

    public static void setAddrMockDetailUseFlag(Context context, boolean useFlag) {
        getInstance(context).edit().putBoolean(ADDR_MOCK_DETAIL_USE_FLAG, useFlag).apply();
    }

    public static boolean getAddrMockDetailUseFlag(Context context) {
        return getInstance(context).getBoolean(ADDR_MOCK_DETAIL_USE_FLAG, false);
    }

    public static void setAddrDetail(Context context, String detail) {
        getInstance(context).edit().putString(ADDR_DETAIL, detail).apply();
    }

    /**
     * The mock flag wins: when it is true the mock detail is returned even if empty, and
     * ADDR_DETAIL is not read at all.
     */
    public static String getAddrDetail(Context context) {
        if (getAddrMockDetailUseFlag(context)) {
            return getAddrMockDetail(context);
        } else {
            return getInstance(context).getString(ADDR_DETAIL, "");
        }
    }

    public static void setAddrCity(Context context, String city) {
        getInstance(context).edit().putString(ADDR_CITY, city).apply();
    }

    public static String getAddrCity(Context context) {
        return getInstance(context).getString(ADDR_CITY, "");
    }

    public static long getCheckVersionLastTime(Context context) {
        return getInstance(context).getLong(CHECK_LAST_TIME, 0);
    }

    public static void setCheckVersionLastTime(Context context, long checkTime) {
        getInstance(context).edit().putLong(CHECK_LAST_TIME, checkTime).apply();
    }

    public static long getFirstLaunch(Context context) {
        return getInstance(context).getLong(FIRST_LAUNCH, 0);
    }

    public static void setFirstLaunch(Context context, long checkTime) {
        getInstance(context).edit().putLong(FIRST_LAUNCH, checkTime).apply();
    }

    public static void setGuidePageShowFlag(Context context, boolean show) {
        getInstance(context).edit().putBoolean(GUIDE_PAGE_SHOW_FLAG, show).apply();
    }

    public static boolean getGuidePageShowFlag(Context context) {
        // Defaults to true, so the guide counts as shown-needed until something stores false.
        return getInstance(context).getBoolean(GUIDE_PAGE_SHOW_FLAG, true);
    }

    /**
     * 其它Push token
     *
     * @param context           context
     * @param otherPnTokenValue otherPnTokenValue
     */
    public static void setOtherPnToken(Context context, String otherPnTokenValue) {
        getInstance(context).edit().putString(OTHER_PN_TOKEN, otherPnTokenValue).apply();
    }

    public static String getOtherPnToken(Context context) {
        // Returns null when unset, as do getSystemOs, getSplashAds, getUserAge and
        // getUserProtocol; the other string getters here default to "".
        return getInstance(context).getString(OTHER_PN_TOKEN, null);
    }

    public static void setSystemOs(Context context, String systemOs) {
        getInstance(context).edit().putString(SYSTEM_OS, systemOs).apply();
    }

    public static String getSystemOs(Context context) {
        return getInstance(context).getString(SYSTEM_OS, null);
    }
    public static void setUpOPn(Context context, boolean flag) {
        getInstance(context).edit().putBoolean("setUpOPn", flag).apply();
    }
    public static boolean getUpOPn(Context context) {
        return getInstance(context).getBoolean("setUpOPn", false);
    }


  public static void setWxFlag(Context context, boolean wxflag) {
        getInstance(context).edit().putBoolean("wxflag", wxflag).apply();
    }

    public static boolean getWxFlag(Context context) {
        return getInstance(context).getBoolean("wxflag", false);
    }

    public static void setWxName(Context context, String wxName) {
        getInstance(context).edit().putString("wxname", wxName).apply();
    }

    public static String getWxName(Context context) {
        return getInstance(context).getString("wxname", "");
    }

    public static void setWxGender(Context context, String gender) {
        getInstance(context).edit().putString("wxgender", gender).apply();
    }

    public static String getWxGender(Context context) {
        return getInstance(context).getString("wxgender", "");
    }

    public static void setWxAvatarUrl(Context context, String avatarUrl) {
        getInstance(context).edit().putString("wxavatar", avatarUrl).apply();
    }

    public static String getWxAvatarUrl(Context context) {
        return getInstance(context).getString("wxavatar", "");
    }

    public static void setSplashAds(Context context, String imgUrl) {
        getInstance(context).edit().putString("splash_ads", imgUrl).apply();
    }

    public static String getSplashAds(Context context) {
        return getInstance(context).getString("splash_ads", null);
    }

    public static void setUserAge(Context context, String age) {
        getInstance(context).edit().putString("age", age).apply();
    }

    public static String getUserAge(Context context) {
        return getInstance(context).getString("age", null);
    }

    public static void setUserProtocol(Context context, String protocol) {
        getInstance(context).edit().putString("protocol", protocol).apply();
    }

    public static String getUserProtocol(Context context) {
        return getInstance(context).getString("protocol", null);
    }

    public static void setMallVisiable(Context context, int visiable) {
        getInstance(context).edit().putInt("visiable", visiable).apply();
    }

    public static int getMallVisiable(Context context) {
        // Written by SplashPresenter from the activation response; 0 when never stored.
        return getInstance(context).getInt("visiable", 0);
    }

    public static void setIgnoreChat(Context context, String chatids) {
        getInstance(context).edit().putString("chatids", getIgnoreChat(context) + chatids).apply();
    }

    public static String getIgnoreChat(Context context) {
        return "";
    }

    public static void setGetReply(Context context, String chatids) {
        // Appends to the stored string with no separator, e.g. stored "12," plus "15," gives
        // "12,15,"; any delimiter has to come inside chatids.
        getInstance(context).edit().putString("reply_chatids", isGetReply(context) + chatids).apply();
    }

    /**
     * Returns the accumulated reply_chatids string, or "" when nothing is stored.
     */
    public static String isGetReply(Context context) {
        return getInstance(context).getString("reply_chatids", "");
    }

    public static void setNotificationPush(Context context, boolean isPush) {
        getInstance(context).edit().putBoolean("isPush", isPush).apply();
    }

    public static boolean getNotificationPush(Context context) {
        // Defaults to true, so notifications count as enabled until false is stored.
        return getInstance(context).getBoolean("isPush", true);
    }

    public static void setAlwaysDeniedPermission(Context context, long time) {
        getInstance(context).edit().putLong("denied", time).apply();
    }

    /**
     * True when less than a day has passed since the stored time, e.g. stored 1,000,000 and now
     * 50,000,000 is a 49,000,000 ms gap, below 86,400,000, so true; with nothing stored the
     * default 0 makes the gap the whole current epoch time, so false.
     */
    public static boolean getAlwaysDeniedPermission(Context context) {
        long lastdeniedtime = getInstance(context).getLong("denied", 0);
        if (System.currentTimeMillis() - lastdeniedtime < OneDay) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads manifest meta-data "application_source" once and caches it, with "valradex" as the
     * default. If the package lookup throws, the cache stays null and the lookup runs again on the
     * next call.
     */
    public static String getAppSource(Context context) {
        if (appSource == null) {
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                appSource = appInfo.metaData.getString("application_source", "valradex");

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                MLog.info("    NameNotFoundException" + appSource);
            }
        }
        // Concatenating with "" turns a null cache into the text "null", so the result is never a
        // null reference.
        return "" + appSource;
    }

    public static String getImei() {
        // Cached after the first non-null result from GlobalData; a null result is looked up again
        // on the next call.
        if (imei == null)
            imei = GlobalData.instance().getSystemInfo().getImei();

        return imei;
    }
}
