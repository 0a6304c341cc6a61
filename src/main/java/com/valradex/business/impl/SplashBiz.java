/*
 * Sends two startup calls, each of which parses the reply into a ResponseMessage. The first is an
 * activation request signed with an MD5 of a fixed string, the timestamp and the app source; the
 * second is a location update carrying an address detail. Success is reported only when the reply
 * parses and its result flag is true; otherwise the raw body or the Volley error text goes to the
 * listener.
 */
package com.valradex.business.impl;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valradex.Data.MedUrl;
import com.valradex.app.MyVolley;
import com.valradex.business.interfaces.ISplashBiz;
import com.valradex.business.listener.OnActivateListener;
import com.valradex.business.listener.OnLocationListener;
import com.valradex.hichat.common.GlobalData;
import com.valradex.hichat.util.DeviceInfo;
import com.valradex.hichat.util.MLog;
import com.valradex.https.GeneralPostRequest;
import com.valradex.model.ResponseMessage;
import com.valradex.preference.MedPreference;
import com.valradex.utils.AlgorithmUtils;
import com.valradex.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class SplashBiz implements ISplashBiz {

	
	@Override
	public void loadingActivate(Context context, String timestamp,final OnActivateListener activateListener) {
		// imei and source ride in the query string, while the signature and device details go in
		// the POST parameters.
		String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST
				+ MedUrl.REQUEST_JIHUO + "&imei="
				+ GlobalData.instance().getSystemInfo().getImei() + "&source="
				+ MedPreference.getAppSource(context);

		Map<String, String> apiActivateParams = new HashMap<String, String>();
		// The key joins three parts with hyphens, so for timestamp T and source S it is
		// "3.23.1106.1-T-S". The same timestamp argument is also sent as the time field, so the
		// hashed value and the sent time always match.
		String key = "3.23.1106.1" + "-" + timestamp + "-"
				+ MedPreference.getAppSource(context);
		String md5key = AlgorithmUtils.md5Encode(key);
		MLog.info("SplashBiz " + md5key + "   " + timestamp);
		apiActivateParams.put("md5", md5key);
		apiActivateParams.put("time", timestamp);

		MedPreference.getMedActivateId(context);

		// Brand, model and IMSI come from DeviceInfo, and device_id is the activate id stored in
		// MedPreference.
		apiActivateParams.put("brand", DeviceInfo.getDeviceBrand());
		apiActivateParams.put("model", DeviceInfo.getDeviceModel());
		apiActivateParams.put("IMSI", DeviceInfo.getIMSI(context));
		apiActivateParams.put("device_id",
				MedPreference.getMedActivateId(context));

		RequestQueue requestQueue = MyVolley.getRequestQueue();
		Request<String> r = new GeneralPostRequest(context, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String responseString) {

						String responseMessageData = responseString
								.toString();
						MLog.info("SplashBiz responseMessageData" + responseMessageData);
						ResponseMessage responseMessage = JsonUtil.parseResponseMessageFromJson(responseMessageData);
						
						// activateSuccess gets the parsed message; a null parse or a false result
						// flag sends the raw text to activateFailed.
						if (responseMessage != null && responseMessage.isResult()) {
							activateListener.activateSuccess(responseMessage);
						} else {
							activateListener.activateFailed(responseMessageData);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						activateListener.activateFailed(volleyError.toString());
					}
				}, apiActivateParams);
		// Tagging with the context lets this request be cancelled along with the context's other
		// pending requests.
		r.setTag(context);
		requestQueue.add(r);
	}

	@Override
	public void loadingLocation(Context context, String location,final OnLocationListener locationListener) {
		String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST
				+ MedUrl.REQUEST_UPD_ADDR_DETAIL;

		Map<String, String> apiLocationParams = new HashMap<String, String>();
		// addrdetail is the only POST parameter for this update.
		apiLocationParams.put("addrdetail", location);

		RequestQueue requestQueue = MyVolley.getRequestQueue();
		Request<String> r = new GeneralPostRequest(context, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String responseString) {

						String responseMessageData = responseString
								.toString();
						MLog.info("SplashBiz " + responseMessageData);
						ResponseMessage responseMessage = JsonUtil.parseResponseMessageFromJson(responseMessageData);
						// Same success rule as activation, reported through the location
						// callbacks.
						if (responseMessage != null && responseMessage.isResult()) {
							locationListener.locationSuccess(responseMessage);
						} else {
							locationListener.locationFailed(responseMessageData);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Transport errors reach locationFailed as the Volley error text.
						locationListener.locationFailed(volleyError.toString());
					}
				}, apiLocationParams);
		r.setTag(context);
		requestQueue.add(r);

	}

}
