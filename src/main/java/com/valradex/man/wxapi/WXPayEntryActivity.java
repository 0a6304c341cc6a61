/*
 * Receives the WeChat Pay result and copies the raw errCode into static fields of
 * X5BrowserActivity and PayForQuestionActivity. It then sends an analytics event labelled with a
 * text form of the code and finishes. onCreate and onNewIntent both pass their intent to IWXAPI,
 * which calls onResp.
 */
package com.valradex.man.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valradex.Data.MedUrl;
import com.valradex.activity.PayForQuestionActivity;
import com.valradex.activity.X5BrowserActivity;
import com.valradex.hichat.util.MLog;
import com.valradex.man.R;
import com.valradex.utils.MixPanelUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信支付回调。<br/>
 * 微信支付在支付成功后，进入本界面。在此根据相应的支付结果，进行分布处理
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxentry);

		api = WXAPIFactory.createWXAPI(this, MedUrl.WXAPP_ID, true);

		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest result when the activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		req.getType();
	}

	@Override
	public void onResp(BaseResp baseresp) {

		MLog.info("baseresp.errCode = " + baseresp.errCode);
		X5BrowserActivity.wxPayErrorCode = baseresp.errCode;
		PayForQuestionActivity.wxPayErrorCode = baseresp.errCode;
		String wxpayCode;
		// Event label by code: 0 success, -2 cancel, -4 deny, -5 unsupported, anything else
		// unknown.
		switch (baseresp.errCode) {
		case 0:
			wxpayCode = "success";
			break;
		case -2:
			wxpayCode = "cancel";
			break;
		case -4:
			wxpayCode = "deny";
			break;
		case -5:
			wxpayCode = "unsupported";
			break;
		default:
			wxpayCode = "unknown";
			break;
		}
		JSONObject jProp = new JSONObject();
		// If adding the label fails it is logged, and the event is still sent with an empty
		// property object.
		try {
			jProp.put("wxpay_code", wxpayCode);
		} catch (Exception e) {
			MLog.info("Unable to add properties to JSONObject" + e);
		}

		MixPanelUtil.getInstance(this).trackProperties("支付-支付结果", jProp);
		finish();
	}
}
