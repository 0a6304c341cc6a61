package com.valradex.hichat.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.valradex.utils.NetUtil;

/**
 * Device facts for the chat SDK. Where the system withholds the IMSI or IMEI (no permission, or
 * Android 10 and later), the Android id stands in.
 */
public class DeviceInfo {

    /**
     * The subscriber id (IMSI) of the SIM, or the Android id when it cannot be read.
     */
    public static String getIMSI(Context context) {
        String imsi = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imsi = tm.getSubscriberId();
            }
        } catch (Exception e) {
            MLog.info("DeviceInfo getIMSI: " + e.toString());
        }
        if (TextUtils.isEmpty(imsi)) {
            imsi = getAndroidId(context);
        }
        return imsi;
    }

    /**
     * The device id (IMEI) of the phone, or the Android id when it cannot be read.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                deviceId = tm.getDeviceId();
            }
        } catch (Exception e) {
            MLog.info("DeviceInfo getDeviceId: " + e.toString());
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getAndroidId(context);
        }
        return deviceId;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * True when there is an active network that is connected.
     */
    public static boolean isNetworkReady(Context context) {
        return NetUtil.getNetworkState(context);
    }

    /**
     * The screen size in pixels as "width*height", e.g. "1080*1920".
     */
    public static String getScreenWidthHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }
}
