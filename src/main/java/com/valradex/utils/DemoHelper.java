package com.valradex.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Device id helper (OAID). No OAID SDK is available, so the id is the stable ANDROID_ID.
 */
public class DemoHelper {
    private static String oaid;
    private AppIdsUpdater appIdsUpdater;

    public DemoHelper(AppIdsUpdater appIdsUpdater) {
        this.appIdsUpdater = appIdsUpdater;
    }

    /**
     * Reads the id, keeps it for getOaid and hands it to the updater.
     */
    public void getDeviceIds(Context context) {
        oaid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (appIdsUpdater != null) {
            appIdsUpdater.onIdsValid(oaid);
        }
    }

    /**
     * The last id read by getDeviceIds, or null before the first call.
     */
    public static String getOaid() {
        return oaid;
    }

    public interface AppIdsUpdater {
        void onIdsValid(String ids);
    }
}
