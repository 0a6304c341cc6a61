/*
 * Handles the WeChat login callback. The SDK parses the launching intent in onCreate and calls
 * onResp. On a successful auth response, onResp takes the code and starts two chained asynchronous
 * GETs: getAccess_token trades the code for an openid and access token, and getUserMesg uses them
 * to fetch nickname, sex and avatar for LoginDialog.wxToRegisterToCasualUser. Cancel, denial and
 * most failures along the way show a toast and finish the activity. On the success path the
 * activity stays open, hands mhandler to LoginDialog, and closes when a message with what 1
 * reaches that handler.
 */
package com.valradex.all.wxapi;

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
import com.tencent.mm.opensdk.constants.ConstantsAPI;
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
 * Implements IWXAPIEventHandler so that handleIntent in onCreate can call back onReq or onResp on
 * this same instance.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI mApi;
	/**
	 * Closes the activity when a message with what 1 arrives and passes every message on to the
	 * base Handler. The no-argument constructor binds it to the looper of the thread that
	 * constructs the activity.
	 */
	private Handler mhandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				finish();
			}
			super.handleMessage(msg);
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, because Android rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无title  	
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wxentry);

        // Creates the SDK handle with MedUrl.WXAPP_ID and signature checking on, then lets it
        // parse the launching intent and answer through onReq or onResp.
        mApi = WXAPIFactory.createWXAPI(this, MedUrl.WXAPP_ID, true);
        mApi.handleIntent(getIntent(), this);
    }

	@Override
	public void onReq(BaseReq req) {
		// Requests coming from WeChat are accepted but not acted on; every branch just breaks, and
		// nothing here finishes the activity.
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResp(BaseResp resp) {
		String result = "";
		MLog.info("onResp   resp.errCode: "+resp.errCode);
		// Picks the toast text from the error code. Every path except a successful auth reply ends
		// in the toast and finish below.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK://发送成功
			// The type check must come before the cast, since only an auth reply is a
			// SendAuth.Resp and casting any other response class would throw.
			if(resp.getType()==1){//ConstantsAPI.COMMAND_SENDAUTH   
				SendAuth.Resp sendAuth_Resp = (SendAuth.Resp) resp;
				String code = sendAuth_Resp.code;//将code拿到就可以根据code获取access_token了
		        getAccess_token(code);

				return;//直接返回，不再finish掉
			}
			result = null;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消退出
			result = "取消登录";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED://拒绝授权
			result = "errcode_deny";
			break;
		case BaseResp.ErrCode.ERR_UNSUPPORT://不支持
			result = "errcode_unsupported";
			break;
		default:
			result = "errcode_unknown";//其他异常退出
			break;
		}
		
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();

		finish();
	}
	/**
	 * Builds the token request and queues it asynchronously, so this method returns at once.
	 * Network errors, unparsable JSON, or a reply missing either value lead to a toast and finish.
	 * Otherwise both values are trimmed and passed to getUserMesg.
	 */
	private void getAccess_token(String code) {
		final String loginUrl="https://api.weixin.qq.com/sns/oauth2/access_token?appid="+MedUrl.WXAPP_ID
				+"&secret="+"YOUR_WX_APP_SECRET"
				+"&code="+code
				+"&grant_type=authorization_code";
		GetBuilder builder = OkHttpUtils.get()
                .url(loginUrl);
		
		MLog.info("getAccess_token appid: "+MedUrl.WXAPP_ID);

		builder.build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				MLog.info("getAccess_token onError: "+e.toString());
				Toast.makeText(WXEntryActivity.this, "获取登录信息失败", 0).show();
				finish();
			}

			@Override
			public void onResponse(String response) {
				try {
					MLog.info("getAccess_token onSuccess");
					// fastjson throws JSONException for text that is not JSON, caught below.
					// getString returns null for an absent key, which the emptiness check treats
					// like a blank value.
					JSONObject json=JSONObject.parseObject(response);
					String openId=json.getString("openid");
					String access_token=json.getString("access_token");
					// For example, a reply carrying only error fields has no openid, so the user
					// sees the failure toast and the activity closes.
					if(TextUtils.isEmpty(openId)||TextUtils.isEmpty(access_token)){
						Toast.makeText(WXEntryActivity.this, "获取登录信息失败", Toast.LENGTH_SHORT).show();
						finish();
						return;
					}
					getUserMesg(access_token.trim(), openId.trim());
				} catch (JSONException e) {
					MLog.info("getAccess_token onSuccess Exception "+e.toString());
					Toast.makeText(WXEntryActivity.this, "获取登录信息失败", Toast.LENGTH_SHORT).show();
					finish();
				}				
			}
		});
	}

	/**
	 * Fetches the profile for the given token and openid with a second asynchronous GET. A reply
	 * with an openid registers mhandler with LoginDialog and passes the profile on; a reply
	 * without one, or bad JSON, toasts and finishes.
	 */
	private void getUserMesg(String access_token, String openId) {
		String loginUrl="https://api.weixin.qq.com/sns/userinfo?access_token="+access_token
				+"&openid="+openId;
		GetBuilder builder = OkHttpUtils.get()
                .url(loginUrl);
		
		MLog.info("getUserMesg openid: "+openId);

		builder.build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				MLog.info("getUserMesg onError: "+e.toString());
				Toast.makeText(WXEntryActivity.this, "获取登录信息失败", 0).show();
			}

			@Override
			public void onResponse(String response) {
				MLog.info("getUserMesg onSuccess response "+response);
				try {
					JSONObject json=JSONObject.parseObject(response);
					String nickname=json.getString("nickname");
					// getIntValue yields 0 when sex is absent. Sex 2 maps to the female label and
					// 1 to the male label; 0 or any other value leaves strmale empty.
					int sex=json.getIntValue("sex");
					String headimgUrl=json.getString("headimgurl");	
					String uniId=json.getString("openid");
					String strmale="";
					if(!TextUtils.isEmpty(uniId)){
						// Registered before wxToRegisterToCasualUser, so LoginDialog already holds
						// the handler when that call runs; a what-1 message posted to it later
						// finishes this activity.
						LoginDialog.setmHandler(mhandler,WXEntryActivity.this);
						if(sex==2){
							strmale="女";
						}else if(sex==1){
							strmale="男";
						}
						LoginDialog.wxToRegisterToCasualUser(uniId,nickname,headimgUrl,strmale);
					}else{
						Toast.makeText(WXEntryActivity.this, "获取登录信息失败", Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					MLog.info("getUserMesg onSuccess Exception "+e.toString());
					Toast.makeText(WXEntryActivity.this, "获取登录信息失败", Toast.LENGTH_SHORT).show();
					finish();
				}
				
			}
		});
	}
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Passing null drops every pending message, including a queued what 1, so none is handled
    	// after the activity is destroyed.
    	mhandler.removeCallbacksAndMessages(null);
		
	}
}
