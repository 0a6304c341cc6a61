/*
 * Receives the result of a WeChat payment and turns its error code into shared state, an analytics
 * event and an immediate close. The SDK parses the launching intent in onCreate, or a later one in
 * onNewIntent, and calls onResp. onResp copies the raw code into static fields on two other
 * activities, maps it to a status word, tracks that word through MixPanelUtil and finishes.
 */
package com.valradex.all.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valradex.Data.MedUrl;
import com.valradex.R;
import com.valradex.activity.PayForQuestionActivity;
import com.valradex.activity.X5BrowserActivity;
import com.valradex.hichat.util.MLog;
import com.valradex.utils.MixPanelUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	
    private IWXAPI api;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxentry);
		
		api = WXAPIFactory.createWXAPI(this, MedUrl.WXAPP_ID,true);
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this newer intent, and handleIntent then dispatches it,
		// so a result delivered to an already running instance still reaches onResp.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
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
	public void onResp(BaseResp baseresp) {
		MLog.info("baseresp.errCode = " +baseresp.errCode);
		String status = "unknown";
		// Both static fields receive the raw code before any mapping, so either activity can read
		// the exact result after this one has closed.
		X5BrowserActivity.wxPayErrorCode = baseresp.errCode;
		PayForQuestionActivity.wxPayErrorCode = baseresp.errCode;
		// Any code other than the four listed ones maps to the status unknown.
		switch (baseresp.errCode) {
			case BaseResp.ErrCode.ERR_OK://发送成功
				status = "success";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消退出
				status = "cancel";
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED://拒绝授权
				status = "deny";
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT://不支持
				status = "unsupported";
				break;
			default:
				status = "unknown";
				break;
		}
		JSONObject json = new JSONObject();

		// A failed put is only logged; the event is still tracked, just without the wxpay_code
		// property.
		try {
			json.put("wxpay_code", status);
		} catch (Exception e) {
			MLog.info("Unable to add properties to JSONObject"+e);
		}

		// Tracks the status under the payment-result event name, then the activity closes whatever
		// the outcome was.
		MixPanelUtil util = MixPanelUtil.getInstance(this);
		util.trackProperties("支付-支付结果", json);

		finish();
	}

}
