/*
 * Loads the chat thread behind a question's first reply and reports the parsed Chat or a failure
 * text to OnQuestionDetailListener. It POSTs userid, the reply's id as sourceid and its did as
 * doctorid, together with fixed tag 1 and sourcetype reply, to the chat-list endpoint.
 */
package com.valradex.business.impl;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valradex.Data.MedUrl;
import com.valradex.app.MyVolley;
import com.valradex.business.interfaces.IQuestionDetailBiz;
import com.valradex.business.listener.OnQuestionDetailListener;
import com.valradex.hichat.util.MLog;
import com.valradex.https.GeneralPostRequest;
import com.valradex.model.Chat;
import com.valradex.model.Question;
import com.valradex.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class QuestionDetailBiz implements IQuestionDetailBiz {

	@Override
	public void loadingQuestionDetail(Context context, Question question, final OnQuestionDetailListener onQuestionDetailListener) {
		MLog.info( "loadingQuestionDetail");
		String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST + MedUrl.REQUEST_INITCHATLIST;

		Map<String, String> apiQuestionDetailParams = new HashMap<String, String>();
		// tag and sourcetype are the same on every call; only the three ids vary.
		apiQuestionDetailParams.put("tag", "1");
		apiQuestionDetailParams.put("sourcetype", "reply");
		
		apiQuestionDetailParams.put("userid", String.valueOf(question.getUserid()));
		// Precondition: question.getReplys() must hold at least one element, because the first
		// reply supplies both sourceid and doctorid.
		apiQuestionDetailParams.put("sourceid",  String.valueOf(question.getReplys().get(0).getId()));
		apiQuestionDetailParams.put("doctorid",  String.valueOf(question.getReplys().get(0).getDid()));
		
		MLog.info( "loadingQuestionDetail url :"+url  + " apiQuestionDetailParams:"+apiQuestionDetailParams.toString());

		RequestQueue requestQueue = MyVolley.getRequestQueue();
		Request<String> r = new GeneralPostRequest(context, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String responseString) {
				String responseChatDetail = responseString.toString();
				Chat chat = JsonUtil.parseChatFromJson(responseChatDetail);
				// Success needs a non-null Chat with its result flag true. Otherwise the raw body
				// is passed to questionDetailFailed, and transport errors pass
				// volleyError.toString() to the same callback.
				if (chat != null && chat.isResult()) {
					onQuestionDetailListener.questionDetailSuccess(chat);
				} else {
					onQuestionDetailListener.questionDetailFailed(responseChatDetail);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				onQuestionDetailListener.questionDetailFailed(volleyError.toString());
			}
		}, apiQuestionDetailParams);
		r.setTag(context);

		requestQueue.add(r);

	}

}
