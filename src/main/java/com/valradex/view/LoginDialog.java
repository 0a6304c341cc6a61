/*
 * Registers a casual user with the server and handles the reply as its own `Pipe` callback.
 * `setmHandler` must run first. `registerDialog` or `wxToRegisterToCasualUser` then calls
 * `registerToCasualUser`, which sends the source, device id, URL-encoded address and openid
 * through `HttpBusiness`. The callback runs on a new `LoginDialog` instance, which has no instance
 * fields, so the handler, activity and wx profile are passed to it through static fields. On
 * success `complete` stores the user id, logs in to `HiChatSdk`, saves the wx profile when
 * `wxflag` is set and sends message 1. `completeFailed` sends message 0. Both callbacks then clear
 * `mActivity` and `wxflag`.
 */
package com.valradex.view;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.valradex.bean.CasualUser;
import com.valradex.bean.CasualUserResult;
import com.valradex.bean.Pipe;
import com.valradex.bean.ResponseBean;
import com.valradex.business.HttpBusiness;
import com.valradex.hichat.HiChatSdk;
import com.valradex.preference.MedPreference;
import com.valradex.presenter.SplashPresenter;
import com.valradex.utils.MixPanelUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginDialog implements Pipe {

    /**
     * Receives `1` after a successful registration and `0` after a request failure. When the
     * server answers but `isResult()` is false, no message is sent.
     */
    private static Handler mHandler = null;

    private static Activity mActivity = null;

    private static boolean wxflag = false;

    private static String wxName = null;

    private static String wxavatarUrl = null;

    private static String wxgender = null;

    /**
     * Must be called before any request completes, because both callbacks call
     * `mHandler.sendEmptyMessage` without checking for null.
     */
    public static void setmHandler(Handler handler, Activity activity) {
        mHandler = handler;
        mActivity = activity;
    }

    public static void registerDialog() {
        registerToCasualUser(null);
        MixPanelUtil.getInstance(mActivity).track("一键注册登录");
        // The registration request has already been sent with the current activation id. Only
        // after that, if the stored id equals `activate_failed`, is activation started again
        // through `SplashPresenter`.
        if (MedPreference.getMedActivateId(mActivity).equalsIgnoreCase("activate_failed")) {
            new SplashPresenter(mActivity).loadingActivateAndLocation(mActivity);
        }
    }

    /**
     * The wx profile fields are stored before the request is sent, so `complete` can save them.
     * `wxflag` stays true until one of the callbacks resets it.
     */
    public static void wxToRegisterToCasualUser(String openid, String wx_nick, String avatarUrl_, String gender_){
        wxName = wx_nick;
        wxflag = true;
        wxavatarUrl = avatarUrl_;
        wxgender = gender_;
        registerToCasualUser(openid);
    }
    public static void registerToCasualUser(String openid){
        HttpBusiness httpBusiness = HttpBusiness.getInstance();
        CasualUser casualUser = new CasualUser();
        casualUser.addParam("source", MedPreference.getAppSource(HiChatSdk.mContext));
        casualUser.addParam("deviceid", MedPreference.getMedActivateId(HiChatSdk.mContext));
        String encoderMeg = null;
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run. If it did, `null` would be sent as `addrdetail`.
            encoderMeg = URLEncoder.encode(MedPreference.getAddrDetail(HiChatSdk.mContext), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        casualUser.addParam("addrdetail", encoderMeg);
        // A null or empty openid is sent as an empty string, so the `openid` key is always present
        // in the request.
        if(TextUtils.isEmpty(openid)){
            casualUser.addParam("openid","");
        }else{
            casualUser.addParam("openid",openid);
        }
        // The device id and address are also set as bean fields. The address here is the raw,
        // unencoded value, unlike the encoded one in the `addrdetail` parameter.
        casualUser.setDeviceid(MedPreference.getMedActivateId(HiChatSdk.mContext));
        casualUser.setUsertype(2);
        casualUser.setAddrdetail(MedPreference.getAddrDetail(HiChatSdk.mContext));
        httpBusiness.request(HiChatSdk.mContext, casualUser, new LoginDialog());
    }
    @Override
    public void complete(ResponseBean t) {
        ProgressLoading.stopProgressDlg();
        if (t.isResult()) {
            String msg = ((CasualUserResult) t).getMsg();
            // `msg` carries the new user id and must be a decimal integer string. Otherwise
            // `Integer.valueOf` throws `NumberFormatException` before the login and the handler
            // message.
            MedPreference.setMedUserId(HiChatSdk.mContext, Integer.valueOf(msg));
            // The VIP flag is reset to false on every successful registration and set back to true
            // only on the wx path below.
            MedPreference.setVipUser(HiChatSdk.mContext, false);
            HiChatSdk.logIn(msg);
            if(wxflag){
                MedPreference.setVipUser(HiChatSdk.mContext, true);
                MedPreference.setWxFlag(HiChatSdk.mContext, wxflag);
                MedPreference.setWxName(HiChatSdk.mContext, wxName);
                MedPreference.setWxGender(HiChatSdk.mContext, wxgender);
                MedPreference.setWxAvatarUrl(HiChatSdk.mContext, wxavatarUrl);
            }
            mHandler.sendEmptyMessage(1);
        }else{
            if (t.errorMsg != null) {
            Toast.makeText(HiChatSdk.mContext,
                    t.errorMsg, Toast.LENGTH_SHORT)
                    .show();
            }
        }
        // Clearing the shared state here stops a later plain registration from reusing this
        // activity or saving stale wx data.
        mActivity = null;
        wxflag = false;
    }

    @Override
    public void completeFailed(String msg) {
        ProgressLoading.stopProgressDlg();
        // The toast is skipped if a previous callback has already cleared `mActivity`, but the
        // handler message is still sent.
        if (mActivity != null) {
            Toast.makeText(mActivity, "登录失败", Toast.LENGTH_SHORT).show();
        }
        mHandler.sendEmptyMessage(0);
        mActivity = null;
        wxflag = false;
    }

    @Override
    public ResponseBean getResultClass(int taskId) {
        // Whatever the task id, the response is parsed as `CasualUserResult`, which is the type
        // `complete` casts it to.
        return new CasualUserResult();
    }
}
