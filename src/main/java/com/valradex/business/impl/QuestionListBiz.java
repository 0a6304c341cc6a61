/*
 * Loads question lists by type and child type from the question-list endpoint and reports the
 * parsed QuestionList or a failure text to OnQuestionListListener. A list can be loaded from the
 * start or after a given time mark. Both methods build the same URL and parameters and share the
 * same response handling, differing only in the lasttime value sent.
 */
package com.valradex.business.impl;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valradex.Data.MedUrl;
import com.valradex.app.MyVolley;
import com.valradex.business.interfaces.IQuestionListBiz;
import com.valradex.business.listener.OnQuestionListListener;
import com.valradex.hichat.util.MLog;
import com.valradex.https.GeneralPostRequest;
import com.valradex.model.QuestionList;
import com.valradex.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class QuestionListBiz implements IQuestionListBiz {
	
	@Override
	public void loadingQuestionList(Context context, String type, String typeChild, final OnQuestionListListener onQuestionListListener) {
		MLog.info( "loadingQuestionList typeChild:"+typeChild);
		// GET_IMAGE_VERSION_CODE is appended after the endpoint, and the method below builds the
		// identical URL.
		String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST + MedUrl.REQUEST_QUESTIONLIST + MedUrl.GET_IMAGE_VERSION_CODE;

		Map<String, String> apiQuestionListParams = new HashMap<String, String>();
		apiQuestionListParams.put("type", type);
		apiQuestionListParams.put("typechild", typeChild);
		// userid and lasttime are both sent as 0 here, and the zero lasttime is what separates
		// this first-load call from loadingQuestionListByLastTime.
		apiQuestionListParams.put("userid", 0 + "");
		apiQuestionListParams.put("lasttime", 0 + "");

		RequestQueue requestQueue = MyVolley.getRequestQueue();
		Request<String> r = new GeneralPostRequest(context, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String responseString) {

				String responseMessageData = responseString.toString();

				QuestionList questionList = JsonUtil.parseQuestionListFromJson(responseMessageData);

				// Success requires a parsed list whose result flag is true; a null parse or a
				// false flag sends the raw response text to questionListFailed.
				if (questionList != null && questionList.isResult()) {

					onQuestionListListener.questionListSuccess(questionList);
				} else {
					onQuestionListListener.questionListFailed(responseMessageData);
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Transport errors reach the listener as volleyError.toString(), through the same
				// failure callback used for rejected responses.
				onQuestionListListener.questionListFailed(volleyError.toString());
			}
		}, apiQuestionListParams);
		r.setTag(context);

		requestQueue.add(r);

	}

	/**
	 * Same request as loadingQuestionList, but lasttime carries the caller's value instead of 0.
	 * The string is sent as given, with no parsing or range check.
	 */
	@Override
	public void loadingQuestionListByLastTime(Context context, String  type, String typeChild ,String lastTime,
			final OnQuestionListListener onQuestionListListener) {
		MLog.info( "loadingQuestionListByLastTime"+"type"+ type+"typechild"+typeChild+"lasttime"+lastTime);
		String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST + MedUrl.REQUEST_QUESTIONLIST + MedUrl.GET_IMAGE_VERSION_CODE;
		
		Map<String, String> apiQuestionListParams = new HashMap<String, String>();
		apiQuestionListParams.put("type", type);
		apiQuestionListParams.put("typechild", typeChild);
		apiQuestionListParams.put("userid", 0 + "");
		apiQuestionListParams.put("lasttime", lastTime);

		RequestQueue requestQueue = MyVolley.getRequestQueue();
		Request<String> r = new GeneralPostRequest(context, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String responseString) {

				String responseMessageData = responseString.toString();

				QuestionList questionList = JsonUtil.parseQuestionListFromJson(responseMessageData);

				// Same success rule as the first-load path: the list must be non-null and its
				// result flag true.
				if (questionList != null && questionList.isResult()) {

					onQuestionListListener.questionListSuccess(questionList);
				} else {
					onQuestionListListener.questionListFailed(responseMessageData);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				onQuestionListListener.questionListFailed(volleyError.toString());
			}
		}, apiQuestionListParams);
		r.setTag(context);

		requestQueue.add(r);
		
	}

}
