/*
 * Sends POST requests through the shared Volley queue, using GeneralPostRequest with a parameter
 * map built from a RequestBean's getters, and hands a parsed result or a user-facing error message
 * to a Pipe. One instance is created on first use and registered with NetworkChangeReceiver, whose
 * onNetChange callbacks update the cached connectivity flag. request, request200 and requestChat
 * consult that flag before sending. The three differ in how the response is parsed and whether a
 * null pipe is tolerated, while requestCrash skips the connectivity check and only logs the
 * outcome.
 */
package com.valradex.business;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valradex.app.MyVolley;
import com.valradex.bean.Pipe;
import com.valradex.bean.RequestBean;
import com.valradex.bean.ResponseBean;
import com.valradex.hichat.observer.NetworkChangeReceiver;
import com.valradex.hichat.util.MLog;
import com.valradex.https.GeneralPostRequest;
import com.valradex.utils.JsonUtil;
import com.valradex.utils.NetUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class HttpBusiness implements NetworkChangeReceiver.netEventHandler{
	public static HttpBusiness httpBusiness;
	/**
	 * Cached connectivity state, false until onNetChange reports a connection. While it is true,
	 * request and request200 skip the live NetUtil check, and requestChat writes its own
	 * live-check result here.
	 */
	private boolean isConnection = false;
	
	/**
	 * Creation and listener registration happen together, so the instance is added to
	 * NetworkChangeReceiver.mListeners only when the field is first filled, not on every call.
	 */
	public static HttpBusiness getInstance(){
		if(httpBusiness == null){
			httpBusiness = new HttpBusiness();
			NetworkChangeReceiver.mListeners.add(httpBusiness);
		}
		return httpBusiness;
	}

	/**
	 * 请求接口，返回数据用 JsonUtil.parse200 解析
	 * @param context
	 * @param base
	 * @param pipe
	 */
	public void request200(Context context, final RequestBean base, final Pipe pipe){
		// The offline short-circuit needs three things: the cached flag is false, the live check
		// fails and a pipe exists. With a null pipe the request is sent regardless.
		if(!isConnection && !NetUtil.getNetworkState(context) && pipe != null){
			pipe.completeFailed("请检查网络");
			return;
		}
		Map<String,String> map = new HashMap<String,String>();
		// Every getter result of base becomes a field in map; see toMap for how keys and values
		// are formed.
		HttpBusiness.toMap(base,map);
		RequestQueue requestQueue = MyVolley.getRequestQueue();
		Request<String> r = new GeneralPostRequest(context, base.url(), new Response.Listener<String>() {
			@Override
			public void onResponse(String responseString) {
				MLog.info(" request    :  responseString"+responseString.toString());
				
				if(pipe!=null){
					// parse200 receives the result class the pipe picks for this switch type. A
					// null parse result is reported as a connection failure instead of being
					// passed on.
					ResponseBean rb= JsonUtil.parse200(pipe.getResultClass(base.getSwitchType()), responseString.toString(),base.getSwitchType());
					if (rb!=null) {
						pipe.complete(rb);
					}else {
						pipe.completeFailed("连接失败，请重试");
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if(pipe!=null){
					pipe.completeFailed(getVolleyError(volleyError.toString()));
				}
			}
		},map);
		// Tagging with the context lets all of that context's pending requests be dropped through
		// RequestQueue.cancelAll(context).
		r.setTag(context);
		requestQueue.add(r);
	}
	/**
	 * Same flow as request200, except the body is parsed by JsonUtil.parseBusinessJson.
	 */
	public void request(Context context, final RequestBean base, final Pipe pipe){
		if(!isConnection && !NetUtil.getNetworkState(context) && pipe != null){
			pipe.completeFailed("请检查网络");
			return;
		}
		Map<String,String> map = new HashMap<String,String>();
		HttpBusiness.toMap(base,map);
		RequestQueue requestQueue = MyVolley.getRequestQueue();
		Request<String> r = new GeneralPostRequest(context, base.url(), new Response.Listener<String>() {
			@Override
			public void onResponse(String responseString) {
				MLog.info(" request    :  responseString"+responseString.toString());
				
				if(pipe!=null){
					ResponseBean rb= JsonUtil.parseBusinessJson(pipe.getResultClass(base.getSwitchType()), responseString.toString(),base.getSwitchType());
					if (rb!=null) {
						pipe.complete(rb);
					}else {
						pipe.completeFailed("连接失败，请重试");
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if(pipe!=null){
					pipe.completeFailed(getVolleyError(volleyError.toString()));
				}
			}
		},map);
		r.setTag(context);
		requestQueue.add(r);
	}
	
	public void requestChat(Context context, final RequestBean base, final Pipe pipe){
		// A live check runs only while the cached flag is false, and its result is stored, so once
		// a connection is seen later calls skip the check. Unlike request, pipe is used here
		// without a null check.
		if(!isConnection){
			isConnection= NetUtil.getNetworkState(context);
			if(!isConnection){
				pipe.completeFailed("请检查网络");
				isConnection=false;
				return;
			}else{
				isConnection= true;
			}
		}
		Map<String,String> map = new HashMap<String,String>();
		HttpBusiness.toMap(base,map);
		RequestQueue requestQueue = MyVolley.getRequestQueue();
		Request<String> r = new GeneralPostRequest(context, base.url(), new Response.Listener<String>() {
			@Override
			public void onResponse(String responseString) {
				MLog.error("requestChat ="+responseString.toString());
				// This parser takes only the result class chosen by the pipe, with no switch type
				// argument.
				ResponseBean rb= JsonUtil.parseBusinessJsonIgnoreResult(pipe.getResultClass(base.getSwitchType()), 
						responseString.toString());
				if (rb!=null) {
					pipe.complete(rb);
				}else {
					pipe.completeFailed("连接失败，请重试");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				pipe.completeFailed(getVolleyError(volleyError.toString()));
			}
		},map);
		r.setTag(context);
		requestQueue.add(r);
	}

	/**
	 * There are no pipe callbacks and no connectivity check, so pipe is unused and both the
	 * response and any error are only logged.
	 */
	public void requestCrash(Context context, final RequestBean base, final Pipe pipe){
		Map<String,String> map = new HashMap<String,String>();
		HttpBusiness.toMap(base,map);
		RequestQueue requestQueue = MyVolley.getRequestQueue();
		Request<String> r = new GeneralPostRequest(context, base.url(), new Response.Listener<String>() {
			@Override
			public void onResponse(String responseString) {
				MLog.error("requestCrash ="+responseString.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				MLog.error("requestCrash "+" error="+volleyError);
			}
		},map);
		r.setTag(context);
		requestQueue.add(r);
	}
	/**
	 * 网络发生变化
	 */
	@Override
	public void onNetChange(boolean isConnection) {
		MLog.info("onNetChange isConnection"+isConnection);
		// The stored value feeds the early checks in request, request200 and requestChat.
		this.isConnection = isConnection;
		
	}
	/**
	 * 反射转为map
	 * @param obj
	 * @return
	 */
	public static Map<String,String> toMap(Object obj,Map<String,String> map){
		Class cls = obj.getClass();
		Method[] methods;
		String property;
		Object value;
		methods  = cls.getDeclaredMethods();
		for(Method method:methods){
			try {
				if(method.getName().startsWith("get")){
					property = method.getName();
					property = property.substring(property.indexOf("get") + 3);
					property = property.toLowerCase().charAt(0) + property.substring(1);
					value = method.invoke(obj, (Object[]) null);
					map.put(property, value== null ? "" : value .toString());
				}
			} catch (Exception e) {
				MLog.info(" toMap  catch"+e.toString());}
		}
		return map;
	}
	/**
	 * Maps the text of a VolleyError to a user message by testing class names in a fixed order.
	 * The first name contained in the text wins, and any other text falls back to the generic
	 * network message.
	 */
	private String getVolleyError(String s) {
		String error;
		MLog.info("getVolleyError:"+s.toString());
		if (s!=null) {
			if (s.contains("NetworkError")) {
				error="服务器宕机,我们正在处理";
			}else if(s.contains("NoConnectionError")){
				error="无网络,请开启手机网络后重试";
			}else if(s.contains("ParseError")){
				error="返回数据解析异常,请重试";
			}else if(s.contains("ServerError")){
				error="服务器无响应,请重试";
			}else if(s.contains("TimeoutError")){
				error="连接超时,请重试";
			}else {
				error="由于网络原因,连接失败,请重试";
			}
		}else{
			error="由于网络原因,连接失败,请重试";
		}
		return error;
	}
	
}
