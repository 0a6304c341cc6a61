/*
 * Handles the result WeChat sends back after an OAuth login request and turns it into an app
 * login. onCreate hands the launching intent to the SDK, which calls onResp. A successful auth
 * response starts a chain of two GET requests: the first exchanges the code for an access token
 * and openid, and the second fetches the user's profile. The profile goes to LoginDialog together
 * with mhandler. The activity closes when that handler gets message 1, or at once when the
 * response is a cancel or an error.
 */
package com.valradex.siren.wxapi;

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
 * 微信登录回调结果处理
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    /**
     * Created in onCreate with the app id and used only to dispatch the launching intent.
     */
    private IWXAPI mApi;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.setContentView(R.layout.activity_wxentry);
        mApi = WXAPIFactory.createWXAPI(this, MedUrl.WXAPP_ID, true);
        // Parses the WeChat result carried by the intent and calls back onReq or onResp on this
        // activity.
        mApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        // No request type has a case, so every request is ignored.
        switch (req.getType()) {
        default:
            break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Stays null for a successful response whose type isn't 1, because that case only breaks
        // out of the switch.
        String result = null;
        MLog.info("onResp   resp.errCode: "+resp.errCode);
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            int type = resp.getType();
            // Only a response of type 1 is treated as a login result and cast to SendAuth.Resp.
            // The return skips the toast and finish, so the activity stays open while the token
            // and profile requests run.
            if(type == 1){
                SendAuth.Resp authResp =  (SendAuth.Resp)resp;
                getAccess_token(authResp.code);
                return;
            }
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            result = "取消登录";
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            result = "errcode_deny";
            break;
        case BaseResp.ErrCode.ERR_UNSUPPORT:
            result = "errcode_unsupported";
            break;
        default:
            result = "errcode_unknown";
            break;
        }

        // Reached for cancel, denial, unsupported and any other error code, and for a successful
        // response of another type.
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        

        // On these paths the activity closes right after the toast, while the login path closes
        // only through mhandler.
        finish();
    }

    /**
     * Exchanges the one-time authorization code for an access token and openid, then hands both to
     * getUserMesg. A network error, or a reply missing either field, shows a failure toast and
     * ends the chain. A reply that fails JSON parsing is only logged.
     */
    private void getAccess_token(String code){

        final String loginUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + MedUrl.WXAPP_ID
                + "&secret=YOUR_WX_APP_SECRET&code=" + code
                + "&grant_type=authorization_code";
        GetBuilder requestCall = OkHttpUtils.get().url(loginUrl);
        // 请求地址含有密钥，不写入日志
        MLog.info("getAccess_token request");
        requestCall.build().execute(new StringCallback(){
            @Override
            public void onError(Call call, Exception e) {
                MLog.info("getAccess_token onError: "+e.toString());
                Toast.makeText(WXEntryActivity.this, "获取登录信息失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    // 返回内容含有access_token，不写入日志
                    MLog.info("getAccess_token onSuccess");
                    JSONObject jsonObject = JSONObject.parseObject(response);

                    String  openid = jsonObject.getString("openid");
                    String access_token = jsonObject.getString("access_token");
                    if (openid == null || access_token == null) {
                        MLog.info("getAccess_token onSuccess no openid");
                        Toast.makeText(WXEntryActivity.this, "获取登录信息失败", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Both values are trimmed before they are concatenated into the next request's
                    // query string.
                    getUserMesg(access_token.trim(),openid.trim());


                } catch (JSONException e) {
                    MLog.info("getAccess_token onSuccess Exception "+e.toString());
                }
            }
        });



    }

    /**
     * Fetches the profile for the token and openid and, when the reply carries a non-empty openid,
     * registers the user through LoginDialog. With an empty openid nothing further happens and the
     * activity stays open.
     */
    private void getUserMesg(String access_token,String openid){
        final String loginUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
        GetBuilder requestCall = OkHttpUtils.get().url(loginUrl);
        // 请求地址含有access_token，不写入日志
        MLog.info("getUserMesg request");
        requestCall.build().execute(new StringCallback(){
            @Override
            public void onError(Call call, Exception e) {
                MLog.info("getUserMesg onError: "+e.toString());
                Toast.makeText(WXEntryActivity.this, "获取登录信息失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                MLog.info("getUserMesg onSuccess response "+response);

                try {
                    JSONObject jsonObject = JSONObject.parseObject(response);

                    String  name = jsonObject.getString("nickname");
                    // sex is read through toString, so either a numeric or a string value parses.
                    // Below, 2 maps to "女" and any other value, for example 1 or 0, maps to "男".
                    int  sex = Integer.parseInt(jsonObject.get("sex").toString());
                    String  avatar = jsonObject.getString("headimgurl");
                    String  code = jsonObject.getString("openid");

                    if(!TextUtils.isEmpty(code)){
                        // mhandler and this activity are handed to LoginDialog before the register
                        // call. mhandler finishes the activity only when it receives what == 1.
                        LoginDialog.setmHandler(mhandler, WXEntryActivity.this);
                        LoginDialog.wxToRegisterToCasualUser(code, name, avatar, (sex == 2 ? "女": "男"));
                    }


                } catch (JSONException e) {
                    MLog.info("getUserMesg onSuccess Exception "+e.toString());
                }

            }
        });
    }

    /**
     * Closes the activity on message 1 and ignores every other message code.
     */
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                finish();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending messages, so a late message 1 isn't delivered after the activity is
        // destroyed.
        mhandler.removeCallbacksAndMessages(null);
    }
}
