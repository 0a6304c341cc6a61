/*
 * Receives the WeChat login result that the SDK delivers to this activity and passes the user's
 * WeChat profile to LoginDialog. onCreate hands the launching intent to IWXAPI, which calls
 * onResp. On success the auth code goes to getAccess_token, and its reply feeds getUserMesg, whose
 * reply goes to LoginDialog. Both lookups are asynchronous OkHttpUtils GET calls, and their
 * request failures and missing-field replies show a toast and finish the activity. mhandler, which
 * LoginDialog receives along with this activity, finishes the activity when it gets message 1.
 */
package com.valradex.man.wxapi;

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
import com.valradex.hichat.util.MLog;
import com.valradex.man.R;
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
 * 微信登录入口
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	/**
	 * Bound to the thread that creates the activity, the main thread. Only a message whose what is
	 * 1 triggers finish.
	 */
	private Handler mhandler = new Handler() {

		@Override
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
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_wxentry);

		api = WXAPIFactory.createWXAPI(this, MedUrl.WXAPP_ID, true);
		// Hands the launching intent to the SDK, which dispatches it to onReq or onResp on this
		// activity.
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Only reads the type, so incoming requests have no effect.
		req.getType();
	}

	@Override
	public void onResp(BaseResp resp) {
		MLog.info("onResp   resp.errCode: " + resp.errCode);

		String result = null;
		// Only a successful SENDAUTH response returns early, keeping the activity open for the two
		// token requests. A successful response of any other type reaches the toast with result
		// still null. Every other code shows its fixed text and finishes.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
				String code = ((SendAuth.Resp) resp).code;
				getAccess_token(code);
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
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Exchanges the one-time auth code for an access token and openid. The URL carries the app id,
	 * app secret, code and grant_type=authorization_code.
	 */
	private void getAccess_token(String code) {
		String loginUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
				+ MedUrl.WXAPP_ID
				+ "&secret="
				+ "YOUR_WX_APP_SECRET"
				+ "&code="
				+ code
				+ "&grant_type=authorization_code";

		GetBuilder getBuilder = OkHttpUtils.get();
		getBuilder.url(loginUrl);
		MLog.info("getAccess_token request");
		getBuilder.build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				MLog.info("getAccess_token onError: " + e.toString());
				Toast.makeText(WXEntryActivity.this, "获取登录信息失败",
						Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onResponse(String response) {
				try {
					MLog.info("getAccess_token onSuccess");
					JSONObject jsonObject = JSONObject.parseObject(response);
					String openId = jsonObject.getString("openid");
					String acctoken = jsonObject.getString("access_token");
					// A reply without either field ends the flow with a toast. The values are
					// trimmed before they go into the profile URL.
					if (openId == null || acctoken == null) {
						Toast.makeText(WXEntryActivity.this, "获取登录信息失败",
								Toast.LENGTH_SHORT).show();
						finish();
						return;
					}
					getUserMesg(acctoken.trim(), openId.trim());
				} catch (JSONException e) {
					MLog.info("getAccess_token onSuccess Exception "
							+ e.toString());
				}
			}
		});
	}

	/**
	 * Fetches the profile for this token and openid. Its nickname, sex, headimgurl and openid
	 * become the arguments to LoginDialog.
	 */
	private void getUserMesg(String access_token, String openid) {
		String loginUrl = "https://api.weixin.qq.com/sns/userinfo?access_token="
				+ access_token + "&openid=" + openid;

		GetBuilder getBuilder = OkHttpUtils.get();
		getBuilder.url(loginUrl);
		MLog.info("getUserMesg openid: " + openid);
		getBuilder.build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				MLog.info("getUserMesg onError: " + e.toString());
				Toast.makeText(WXEntryActivity.this, "获取登录信息失败",
						Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onResponse(String response) {
				MLog.info("getUserMesg onSuccess response " + response);
				JSONObject jsonObject;
				try {
					jsonObject = JSONObject.parseObject(response);
					String nickname = jsonObject.getString("nickname");
					// sex 2 maps to 女 below, and any other value, such as 1 or 0, maps to 男.
					int sex = Integer.parseInt(jsonObject.get("sex").toString());
					String pic = jsonObject.getString("headimgurl");
					String uidReference = jsonObject.getString("openid");

					// With an empty openid nothing is sent and the activity stays open.
					if (!TextUtils.isEmpty(uidReference)) {
						LoginDialog.setmHandler(mhandler, WXEntryActivity.this);
						LoginDialog.wxToRegisterToCasualUser(uidReference,
								nickname, pic, sex == 2 ? "女" : "男");
					}

				} catch (JSONException e) {
					MLog.info("getUserMesg onSuccess Exception "
							+ e.toString());
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages, so a late message 1 cannot call finish on a destroyed activity.
		mhandler.removeCallbacksAndMessages(null);
	}

}
