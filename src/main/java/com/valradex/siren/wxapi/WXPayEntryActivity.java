/*
 * Receives the WeChat payment result, copies its error code into static fields of
 * X5BrowserActivity and PayForQuestionActivity, and records an analytics event before closing. The
 * SDK gets the intent both at creation and in onNewIntent. Each dispatched result ends in onResp,
 * which always finishes the activity.
 */
package com.valradex.siren.wxapi;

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

/**
 * 微信支付回调结果处理
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	
    private IWXAPI api;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);

        api = WXAPIFactory.createWXAPI(this, MedUrl.WXAPP_ID, true);
        api.handleIntent(getIntent(), this);
    }

	/**
	 * onNewIntent方法用于同一个activity会被多次启动情况下调用
     *  启动App的Intent
     */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        // setIntent first keeps getIntent in step with the newest launch, and the SDK then
        // dispatches this intent's result to onResp.
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	    // Every request type falls through to a break, so requests are ignored.
	    switch (req.getType()) {
        case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
            break;
        case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
            break;
        default:
            break;
        }
	}
	
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	@Override
	public void onResp(BaseResp resp) {
        MLog.info("baseresp.errCode = "+ resp.errCode);
        // Both static fields get the raw SDK code before the label mapping, so they hold the
        // number, e.g. 0 for ERR_OK, rather than the string.
        X5BrowserActivity.wxPayErrorCode = resp.errCode;
        PayForQuestionActivity.wxPayErrorCode = resp.errCode;
        // Maps the SDK code to a short label, and any code outside the four listed cases becomes
        // "unknown".
        String code = "unknown";
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            code = "cancel";
            break;
        case BaseResp.ErrCode.ERR_UNSUPPORT:
            code = "unsupported";
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            code = "deny";
            break;
        case BaseResp.ErrCode.ERR_OK:
            code = "success";
            break;
        default:
            code = "unknown";
            break;
        }
        JSONObject json = new JSONObject();
        try{
            // A failure here is only logged, and the event below is tracked either way.
            json.put("wxpay_code", code);
        }catch(Exception e){
            MLog.info("Unable to add properties to JSONObject" + e);
        }
       
        MixPanelUtil.getInstance(WXPayEntryActivity.this).trackProperties("支付-支付结果",json);
		finish();
	}
}
