/*
 * Runs device activation at splash time and then reports the device's OAID, using MedPreference as
 * the record of which steps have succeeded. While the stored activation id is still the
 * "activate_failed" default, SplashBiz is asked to activate; on success the returned id and mall
 * visibility are saved and the OAID step starts. With an id already stored, the OAID step runs
 * only while the upload flag is false. getOaid uses an OAID DemoHelper already holds or waits for
 * its callback, and uploadActivateD posts it, setting the flag only on a response code of 1.
 */
package com.valradex.presenter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.valradex.Data.MedUrl;
import com.valradex.business.impl.SplashBiz;
import com.valradex.business.interfaces.ISplashBiz;
import com.valradex.business.listener.OnActivateListener;
import com.valradex.hichat.util.DeviceInfo;
import com.valradex.hichat.util.MLog;
import com.valradex.model.ResponseMessage;
import com.valradex.preference.MedPreference;
import com.valradex.utils.DemoHelper;
import com.valradex.utils.MixPanelUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

public class SplashPresenter implements ISplashPresenter {
    public static final String TAG = "SplashPresenter";

    private ISplashBiz iSplashBiz;

    public SplashPresenter(Context context) {
        iSplashBiz = new SplashBiz();
    }

    @Override
    public void loadingActivateAndLocation(final Context context) {

        // A failed or never-run activation leaves the default in place, so this branch runs again
        // on the next call.
        if (MedPreference.getMedActivateId(context).equalsIgnoreCase("activate_failed")) {
            // The current time in milliseconds is sent as the timestamp value.
            String timestamp = System.currentTimeMillis() + "";
            iSplashBiz.loadingActivate(context, timestamp, new OnActivateListener() {
                @Override
                public void activateSuccess(ResponseMessage responseMessage) {
                    MixPanelUtil.getInstance(context).track("激活");
                    // The server's msg becomes the activation id, later sent as device_id and
                    // compared with the sentinel.
                    MedPreference.setMedActivateId(context, responseMessage.getMsg());
                    MedPreference.setMallVisiable(context, responseMessage.getMallvisiable());
                    getOaid(context);
                }

                @Override
                public void activateFailed(String msg) {
                }
            });
        } else {
            if (!MedPreference.getUploadActivateD(context)) {
                getOaid(context);
            }
        }
    }

    private void getOaid(Context context) {
        // An empty value means DemoHelper has no OAID yet, so it is requested and the upload waits
        // for the callback.
        String oaid = DemoHelper.getOaid();
        if (TextUtils.isEmpty(oaid)) {
            try {
                DemoHelper demoHelper = new DemoHelper(new DemoHelper.AppIdsUpdater() {
                    @Override
                    public void onIdsValid(String oaid) {
                        MLog.debug("uploadActivateD onIdsValid " + oaid);
                        // The callback's own argument is replaced by DemoHelper.getOaid(), so the
                        // upload uses what DemoHelper holds at this point.
                        oaid = DemoHelper.getOaid();
                        if (!TextUtils.isEmpty(oaid)) {
                            uploadActivateD(context, oaid);
                        } else {
                            MLog.debug("uploadActivateD no OAID ");
                        }
                    }
                });
                demoHelper.getDeviceIds(context);
            } catch (Exception e) {
                // Exceptions are logged and dropped; the upload flag stays false, so a later
                // splash tries again.
                MLog.debug("uploadActivateD Exception " + e.toString());
            }
        } else {
            uploadActivateD(context, oaid);
        }
    }

    private void uploadActivateD(final Context context, String ouId) {
        HashMap<String, String> params = new HashMap<>();
        // Sub-brands are reported under their parent manufacturer
        String platform = android.os.Build.BRAND;
        // Matching ignores case, e.g. BRAND "Redmi" is sent as "xiaomi"; brands not listed are
        // sent unchanged.
        if ("realme".equalsIgnoreCase(platform)) {
            platform = "oppo";
        } else if ("redmi".equalsIgnoreCase(platform)) {
            platform = "xiaomi";
        } else if ("iqoo".equalsIgnoreCase(platform)) {
            platform = "vivo";
        }

        String imei = DeviceInfo.getAndroidId(context);
        MLog.debug("uploadActivateD imei " + imei);
        params.put("ouId", ouId);
        params.put("imei", imei);
        params.put("platform", platform);
        params.put("version_name", "3.23.1106.1");
        params.put("version_code", "138");
        params.put("device_id", MedPreference.getMedActivateId(context));
        OkHttpUtils
                .post()
                .url(MedUrl.server("http://api.medservice.example:8081/api/valradex/device_activie"))
                .params(params)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.debug("uploadActivateD Exception " + e.toString());
            }

            @Override
            public void onResponse(String response) {
                MLog.debug("uploadActivateD response :" + response);
                try {
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    // A null parse result counts as status 0; only code 1 marks the upload done,
                    // e.g. {"code":0} leaves the flag false.
                    int status = jsonObject == null ? 0 : jsonObject.getIntValue("code");
                    if (status == 1) {
                        MedPreference.setUploadActivateD(context, true);
                        MLog.debug("uploadActivateD setUploadActivateD ");
                    }
                } catch (JSONException e) {
                    MLog.debug("uploadActivateD response e " + e);
                }

            }
        });
    }

}
