/*
 * Receives the result of a WeChat authorization request and turns it into a login. onCreate hands
 * the launching intent to the SDK, which calls back onResp. A successful login reply's code is
 * exchanged for an access token and openid, then for the user's profile, and the profile is passed
 * to LoginDialog. Each failed step shows a toast and finishes the activity. On success the
 * activity stays open and shares mhandler with LoginDialog; a message with what 1 on that handler
 * finishes it.
 */
package com.valradex.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.valradex.Data.MedUrl;
import com.valradex.R;
import com.valradex.hichat.util.MLog;
import com.valradex.view.LoginDialog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 微信第三方登录
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Compared with resp.getType() in onResp to pick out the authorization reply, the only type
     * whose reply is cast to SendAuth.Resp to read its code.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private IWXAPI mApi;
    /**
     * Bound to the main thread's looper because the activity is constructed there. Message what 1
     * calls finish, and every message is then passed to the base handler. onDestroy clears
     * anything still queued.
     */
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                finish();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws, so the
        // order of these three calls matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wxentry);
        // The third argument turns on the SDK's signature check. handleIntent parses the intent
        // WeChat launched this activity with and calls onReq or onResp on this object.
        mApi = WXAPIFactory.createWXAPI(this, MedUrl.WXAPP_ID, true);
        mApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not acted on; the type is read and discarded.
        req.getType();
    }

    @Override
    public void onResp(BaseResp resp) {
        MLog.info("onResp   resp.errCode: " + resp.errCode);
        String result = null;
        // Maps the SDK error code to a toast text, for example ERR_USER_CANCEL shows 取消登录. Every
        // branch except a successful login reply reaches the toast and finish below.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "errcode_deny";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "取消登录";
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = "errcode_unsupported";
                break;
            case BaseResp.ErrCode.ERR_OK:
                switch (resp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        String code = ((SendAuth.Resp) resp).code;
                        getAccess_token(code);
                        // Returning here skips the toast and finish, so the activity stays alive
                        // while the two HTTP calls run; their callbacks finish it on failure.
                        return;
                }
                break;
            default:
                result = "errcode_unknown";
                break;
        }
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void getAccess_token(String code) {
        // The code from WeChat goes into the query string with the app id, the secret and
        // grant_type authorization_code; MedUrl.server receives the whole address.
        String loginUrl = MedUrl.server("https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + MedUrl.WXAPP_ID + "&secret=YOUR_WX_APP_SECRET&code=" + code + "&grant_type=authorization_code");
        GetBuilder getBuilder = OkHttpUtils.get().url(loginUrl);
        // Only the endpoint path is logged, not the query holding the code and secret.
        MLog.info("getAccess_token loginUrl: https://api.weixin.qq.com/sns/oauth2/access_token");
        getBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.info("getAccess_token onError: " + e.toString());
                Toast.makeText(WXEntryActivity.this, "获取登录信息失败", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onResponse(String response) {
                try {
                    MLog.info("getAccess_token onSuccess response " + response);
                    // parseObject throws JSONException for text that is not JSON, and the catch
                    // below turns that into the same failure toast.
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    String openid = jsonObject.getString("openid");
                    String access_token = jsonObject.getString("access_token");
                    // Both openid and access_token must be non-empty; either one missing ends the
                    // flow here.
                    if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(access_token)) {
                        Toast.makeText(WXEntryActivity.this, "获取登录信息失败", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    // Both values are trimmed before they are put into the profile URL.
                    getUserMesg(access_token.trim(), openid.trim());
                } catch (JSONException e) {
                    MLog.info("getAccess_token onSuccess Exception " + e.toString());
                    Toast.makeText(WXEntryActivity.this, "获取登录信息失败", Toast.LENGTH_SHORT).show();
                    finish();
                }

            }
        });
    }

    private void getUserMesg(String access_token, String openid) {
        String loginUrl = MedUrl.server("https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid);
        GetBuilder getBuilder = OkHttpUtils.get().url(loginUrl);
        MLog.info("getUserMesg loginUrl: https://api.weixin.qq.com/sns/userinfo");
        getBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.info("getUserMesg onError: " + e.toString());
                Toast.makeText(WXEntryActivity.this, "获取登录信息失败", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onResponse(String response) {
                MLog.info("getUserMesg onSuccess response " + response);
                try {
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    String nickname = jsonObject.getString("nickname");
                    // getIntValue yields 0 when sex is absent, so only 2 maps to 女; a 1, a 0 or a
                    // missing field all map to 男.
                    int sexCode = jsonObject.getIntValue("sex");
                    String headimgurl = jsonObject.getString("headimgurl");
                    String openid = jsonObject.getString("openid");
                    String sex = sexCode == 2 ? "女" : "男";
                    // The openid from the profile reply, not the one from the token step, decides
                    // whether to continue.
                    if (!TextUtils.isEmpty(openid)) {
                        // The handler and this activity are handed to LoginDialog before
                        // wxToRegisterToCasualUser is called, so the order of these two calls must
                        // be kept.
                        LoginDialog.setmHandler(mhandler, WXEntryActivity.this);
                        LoginDialog.wxToRegisterToCasualUser(openid, nickname, headimgurl, sex);
                    } else {
                        Toast.makeText(WXEntryActivity.this, "获取登录信息失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    MLog.info("getUserMesg onSuccess Exception " + e.toString());
                    Toast.makeText(WXEntryActivity.this, "获取登录信息失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending message, including a what 1 finish request, once the activity is being
        // destroyed.
        mhandler.removeCallbacksAndMessages(null);
    }

}
