package com.valradex.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.valradex.bean.Pipe;
import com.valradex.bean.ResponseBean;
import com.valradex.bean.UpdateAppInfo;
import com.valradex.business.HttpBusiness;
import com.valradex.hichat.common.AttachPath;
import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;
import com.valradex.utils.ApkUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

/**
 * Checks the main API for a newer app version (UpdateAppInfo), downloads its apk and starts the
 * installer. Results go to the handler given by the screen:
 * what 0 check failed, 1 new version (newApkMsg holds its description), 2 download failed,
 * 3 download progress (arg1 = percent), 4 the new apk is downloaded (already or just now),
 * 5 this version is the newest (only sent when the user asked, see isUpDate).
 */
public class UpdateInfoService implements Pipe {

    public static final int MSG_CHECK_FAILED = 0;
    public static final int MSG_NEW_VERSION = 1;
    public static final int MSG_DOWNLOAD_FAILED = 2;
    public static final int MSG_DOWNLOADING = 3;
    public static final int MSG_DOWNLOADED = 4;
    public static final int MSG_NEWEST = 5;

    /** Folder of the downloaded apk, ending with '/'. */
    public static String apkpath = AttachPath.basePath + "apk/";
    /** File name the screens build the install intent with. */
    private static final String APK_NAME = "com.valradex.man.apk";

    /** Description of the new version, shown in the update dialog. */
    public String newApkMsg;

    private Context context;
    private Handler handler;
    private boolean reportNewest;
    private String apkUrl;
    private int newVersionCode;
    private int lastPercent = -1;

    public UpdateInfoService(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Asks the server for the newest version.
     *
     * @param reportNewest true when the user asked (settings): "this is the newest" is then
     *                     reported too; the automatic check stays silent about it
     */
    public void isUpDate(boolean reportNewest) {
        this.reportNewest = reportNewest;
        UpdateAppInfo updateAppInfo = new UpdateAppInfo();
        updateAppInfo.setUserid(MedPreference.getMedUserId(context));
        updateAppInfo.setUser_version(getVersionCode());
        HttpBusiness.getInstance().request(context, updateAppInfo, this);
    }

    @Override
    public void complete(ResponseBean responseBean) {
        UpdateAppInfoResult.Msg msg = null;
        if (responseBean.isResult() && responseBean instanceof UpdateAppInfoResult) {
            msg = ((UpdateAppInfoResult) responseBean).msg;
        }
        if (msg == null || msg.version <= getVersionCode() || msg.url == null || msg.url.length() == 0) {
            MLog.info("UpdateInfoService no new version");
            if (reportNewest) {
                handler.sendEmptyMessage(MSG_NEWEST);
            }
            return;
        }
        newApkMsg = msg.content;
        apkUrl = msg.url;
        newVersionCode = msg.version;
        // An apk of that version already downloaded is offered for install instead of again for
        // download.
        File apk = new File(apkpath + APK_NAME);
        if (apk.exists() && new ApkUtil(context).getVersionCode(apk.getPath()) == newVersionCode) {
            handler.sendEmptyMessage(MSG_DOWNLOADED);
        } else {
            handler.sendEmptyMessage(MSG_NEW_VERSION);
        }
    }

    @Override
    public void completeFailed(String error) {
        MLog.error("UpdateInfoService check failed " + error);
        handler.sendEmptyMessage(MSG_CHECK_FAILED);
    }

    @Override
    public ResponseBean getResultClass(int switchType) {
        return new UpdateAppInfoResult();
    }

    /**
     * Downloads the apk found by isUpDate into apkpath, reporting each new percent.
     */
    public void downLoadFile() {
        if (apkUrl == null) {
            return;
        }
        lastPercent = -1;
        OkHttpUtils.get().url(apkUrl).build().execute(new FileCallBack(apkpath, APK_NAME) {
            @Override
            public void inProgress(float progress, long total) {
                int percent = (int) (progress * 100);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    Message message = handler.obtainMessage(MSG_DOWNLOADING);
                    message.arg1 = percent;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                MLog.error("UpdateInfoService download failed " + e);
                handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
            }

            @Override
            public void onResponse(File file) {
                MLog.info("UpdateInfoService downloaded " + file.getPath());
                handler.sendEmptyMessage(MSG_DOWNLOADED);
            }
        });
    }

    /**
     * Starts the system installer on the downloaded apk.
     */
    public void update() {
        File file = new File(apkpath + APK_NAME);
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The same provider authority as the screens' download notification uses.
            Uri contentUri = FileProvider.getUriForFile(context.getApplicationContext(), "com.valradex.man.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Reply of UpdateAppInfo: {"result":true,"msg":{"version":139,"url":"http://.../x.apk",
     * "content":"what is new"}}; version is the version code of the apk at url.
     */
    public static class UpdateAppInfoResult extends ResponseBean {
        private Msg msg;

        public static class Msg {
            private int version;
            private String url;
            private String content;
        }
    }
}
