/*
 * Requests the office list for a location by POSTing to the get-all-qtype endpoint and reports the
 * outcome to an OnOfficeListener. Success delivers the parsed Offices, and failure delivers either
 * the raw response or the Volley error text.
 */
package com.valradex.business.impl;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valradex.Data.MedUrl;
import com.valradex.app.MyVolley;
import com.valradex.business.interfaces.IOfficeBiz;
import com.valradex.business.listener.OnOfficeListener;
import com.valradex.https.GeneralPostRequest;
import com.valradex.model.Offices;
import com.valradex.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class OfficeBiz implements IOfficeBiz {

	@Override
	public void loadingOfficeVersion(Context context) {
	}

	@Override
	public void loadingOfficeByVersion(Context context) {
	}

	@Override
	public void loadingOffice(Context context, String location, final OnOfficeListener officeListener) {
		String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST
				+ MedUrl.REQUEST_GET_ALL_QTYPE_BY_APPID;

		Map<String, String> apiOfficeParams = new HashMap<String, String>();
		// location is sent as addrdetail, and qtype is always part.
		apiOfficeParams.put("addrdetail", location);
		apiOfficeParams.put("qtype", "part");

		RequestQueue requestQueue = MyVolley.getRequestQueue();
		Request<String> r = new GeneralPostRequest(context, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String responseString) {
						
						String responseMessageData = responseString.toString();
						Offices offices = JsonUtil.parseOfficesFromJson(responseMessageData);
						// A response counts as success only if it parses and its result flag is
						// true. Otherwise the unparsed body goes to officeFailed for the caller to
						// inspect.
						if (offices != null && offices.isResult()) {
							officeListener.officeSuccess(offices);
						} else {
							officeListener.officeFailed(responseMessageData);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						officeListener.officeFailed(volleyError.toString());
					}
				}, apiOfficeParams);
		// Tagging with the context allows these requests to be cancelled by context through the
		// shared queue.
		r.setTag(context);
		requestQueue.add(r);

	}

}
