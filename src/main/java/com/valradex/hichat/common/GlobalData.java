package com.valradex.hichat.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.model.ClientInfo;
import com.valradex.hichat.model.SystemInfo;
import com.valradex.hichat.util.DeviceInfo;
import com.valradex.hichat.util.MLog;

/**
 * Process-wide facts about the phone and the client that go into every chat server request. The
 * first instance() call reads them through the context in Config, so HiChatSdk.init must have
 * run.
 */
public class GlobalData {

    private static GlobalData ins;

    private SystemInfo systemInfo;

    private GlobalData() {
        Context context = Config.getContext();
        systemInfo = new SystemInfo();
        systemInfo.setImsi(DeviceInfo.getIMSI(context));
        systemInfo.setImei(DeviceInfo.getDeviceId(context));
        systemInfo.setDevice(DeviceInfo.getDeviceModel());
        systemInfo.setBrand(DeviceInfo.getDeviceBrand());
        systemInfo.setOsVersion(Build.VERSION.RELEASE);
    }

    public static synchronized GlobalData instance() {
        if (ins == null) {
            ins = new GlobalData();
        }
        return ins;
    }

    public SystemInfo getSystemInfo() {
        return systemInfo;
    }

    /**
     * A new object on each call, since a request may change it (RecvMsg sets channel 1 for
     * polling) without affecting other requests.
     */
    public ClientInfo getClientInfo() {
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.setChannelId(EnumConstants.CHANNEL_ID);
        clientInfo.setVersion(getVersionName());
        clientInfo.setAppId(HiChatSdk.appID);
        return clientInfo;
    }

    /**
     * versionName of this app's package, or null when it cannot be read.
     */
    public static String getVersionName() {
        Context context = Config.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MLog.error(e.toString());
            return null;
        }
    }
}
