/*
 * Volley request whose response body is delivered to the listener as a decoded string. The
 * four-argument constructor makes a POST that carries the caller's parameter map, and the
 * three-argument one makes a GET with no map. For POST bodies Volley calls getParams, which adds
 * device, app and login fields to that same map, and then checkParams turns any null value into an
 * empty string. parseNetworkResponse decodes the bytes using the charset from the response
 * headers, and getHeaders adds two fixed headers.
 */
package com.valradex.https;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.valradex.BuildConfig;
import com.valradex.Data.MedUrl;
import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.common.GlobalData;
import com.valradex.preference.MedPreference;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class GeneralPostRequest extends Request<String> {

	/**
	 * Timeout in milliseconds: 10 * 1000 = 10000. It is a mutable static, so a new value reaches
	 * every request whose policy is read afterwards, because getRetryPolicy builds its policy from
	 * it on each call.
	 */
	public static int MED_TIMEOUT_MS=10*1000;// 连接时间
	private Response.Listener<String> mListener;
	private Context mContext;
	private String url = "";
	private Map<String, String> mMap = null;

	public GeneralPostRequest(Context context, String url,
			Response.Listener<String> listener,
			Response.ErrorListener errorListener, Map<String, String> map ) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mMap = map;
		mContext = context;
		this.url = url;
		setRetryPolicy(new DefaultRetryPolicy(MED_TIMEOUT_MS,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));//自定义超时时间和不重连
	}
	
	
	public GeneralPostRequest(Context context, String url,Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		mListener = listener;
		mContext = context;
		this.url = url;
		setRetryPolicy(new DefaultRetryPolicy(MED_TIMEOUT_MS,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));//自定义超时时间和不重连
	}
    
    /**定制化设置连接参数--即连接超时时间**/
    @Override
    public RetryPolicy getRetryPolicy() {
        // Builds a new policy on every call, with a 10000 ms timeout, zero retries and the default
        // backoff multiplier, so the policy the constructors pass to setRetryPolicy is not the one
        // returned here.
        return new DefaultRetryPolicy(MED_TIMEOUT_MS,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }
    
	/**
	 * Adds entries to the caller's own map, so the caller sees them after the request runs. The
	 * activation id first fills both token and deviceid, unless the stored id is the string
	 * activate_failed. The URL checks then overwrite only token: the push token for the pntoken
	 * bind URL, or the user id for the hospital-info URL. In both cases deviceid keeps the
	 * activation id.
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		mMap.put("phonemodel", GlobalData.instance().getSystemInfo().getDevice());
		mMap.put("os", "android");
		mMap.put("version", "3.23.1106.1");
		mMap.put("appid", String.valueOf(BuildConfig.APPID));
		mMap.put("source", MedPreference.getAppSource(mContext));
		mMap.put("imei", GlobalData.instance().getSystemInfo().getImei());
		
		String strToken = MedPreference.getMedActivateId(mContext);
		if(!strToken.equalsIgnoreCase("activate_failed")){
			mMap.put("token", strToken);
			mMap.put("deviceid", strToken);
		}
		
		if(url.toString().contains(MedUrl.REQUEST_BIND_USERID_PNTOKEN)){//绑定usr_id和pntoken的时候需要上传pntoken
			mMap.put("token", Config.getPnToken());
		}else if(url.toString().contains(MedUrl.REQUEST_CITY_TYPE_GET_HOSPITAL_INFO )){
			mMap.put("token", String.valueOf(MedPreference.getMedUserId(mContext)));
		}
		// The user's age group, unless the request has its own age (a booking's patient).
		if (!mMap.containsKey("age")) mMap.put("age",  MedPreference.getUserAge(mContext) + "");
		return checkParams(mMap);
	}

	/**
	 * Replaces each null value in place, so {name=null, os=android} becomes {name=, os=android}.
	 * Only values change and the key set stays the same.
	 */
	private Map<String, String> checkParams(Map<String, String> map) {
		Iterator<Entry<String, String>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			if (entry.getValue() == null) {
				map.put(entry.getKey(), "");
			}
		}
		return map;
	}

	/**
	 * Any failure, including an unknown charset name, becomes a ParseError, which Volley hands to
	 * the error listener instead of calling deliverResponse.
	 */
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String jsonString;
		try {
			jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));

			return Response.success(jsonString,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (Exception je) {
			return Response.error(new ParseError(je));
		}
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response.toString());
	}

	/**
	 * Returns a new map holding only appid and the fixed version 3.1. That version differs from
	 * the one getParams sends.
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("appid", "" + HiChatSdk.appID);
		hm.put("version", "3.1");
		return hm;
	}

}
