package com.valradex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torlazo.hpe.config.HpnsConst;
import com.valradex.BuildConfig;
import com.valradex.bean.SendPNToken;
import com.valradex.business.HttpBusiness;
import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.common.PNControler;
import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;

/**
 * Receives the push engine's broadcasts (com.torlazo.hpe.Service, sent with the permission
 * <package>.permission.MESSAGE). REGISTRATION carries the push token: it is saved and posted to
 * the chat server and to the main API. RECEIVE carries a push payload for PNControler.
 */
public class PushReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (HpnsConst.HPNS_ACTION_REGISTRATION.equals(action)) {
			String token = intent.getStringExtra("registration_id");
			int code = intent.getIntExtra("code", -1);
			MLog.info("PushReceiver registration code:" + code + " token:" + token);
			if (code != 0 || TextUtils.isEmpty(token)) {
				return;
			}
			Config.savePnToken(token);
			PNControler.postPNToken();

			SendPNToken pn = new SendPNToken();
			pn.setApplicationId(String.valueOf(BuildConfig.APPID));
			pn.setHexin_pn_token(token);
			pn.setOther_pn_token(MedPreference.getOtherPnToken(context));
			pn.setOtherOs(MedPreference.getSystemOs(context));
			HttpBusiness.getInstance().request(context.getApplicationContext(), pn, null);
		} else if (HpnsConst.HPNS_ACTION_RECEIVE.equals(action)) {
			PNControler.handlePNCommand(intent.getStringExtra("message"));
		}
	}

}
