/*
 * Receives WeChat Pay results. The SDK parses the launching or new intent and calls onResp, which
 * copies the raw error code into static fields of two activities, records an analytics event with
 * a text form of that code, and closes the screen.
 */
package com.valradex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valradex.Data.MedUrl;
import com.valradex.R;
import com.valradex.activity.PayForQuestionActivity;
import com.valradex.activity.X5BrowserActivity;
import com.valradex.hichat.util.MLog;
import com.valradex.utils.MixPanelUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    private IWXAPI api;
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
        // setIntent keeps getIntent in step with the newest intent when this activity is reused
        // rather than recreated.
        this.setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        req.getType();
    }
    @Override
    public void onResp(BaseResp resp) {
        MLog.info("baseresp.errCode = "+resp.errCode);
        // Both static fields get the same raw code before the switch, so they see negative codes
        // such as cancel as well as 0 for success.
        X5BrowserActivity.wxPayErrorCode = resp.errCode ;
        PayForQuestionActivity.wxPayErrorCode = resp.errCode ;
        // Any code outside the four cases below keeps the value unknown.
        String wxcode = "unknown";
        switch(resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                wxcode = "success";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                wxcode = "cancel";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                wxcode = "deny";
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                wxcode = "unsupported";
                break;
        }
        JSONObject properties = new JSONObject();
        // A failure here is only logged, and the event is then tracked without the wxpay_code
        // property.
        try {
            properties.put("wxpay_code",wxcode);
        }catch (Exception e){
            MLog.info("Unable to add properties to JSONObject" + e);
        }
        MixPanelUtil.getInstance(this)
                .trackProperties("支付-支付结果",properties)
        ;
        // finish runs for every result code, after the event is tracked.
        finish();
    }
}
