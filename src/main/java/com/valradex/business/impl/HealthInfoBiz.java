/*
 * Fetches a page of health news for a view. It shows the footer progress, requests a news-list URL
 * with the type and limit as query parameters, then parses the HTML-stripped response and pushes
 * it to the view's adapter.
 */
package com.valradex.business.impl;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valradex.BuildConfig;
import com.valradex.Data.MedUrl;
import com.valradex.app.MyVolley;
import com.valradex.hichat.util.MLog;
import com.valradex.https.GeneralPostRequest;
import com.valradex.model.HealthInfos;
import com.valradex.utils.HTMLSpirit;
import com.valradex.utils.JsonUtil;
import com.valradex.view.IHealthInfoView;

public class HealthInfoBiz {

	public void loadingHealthList(Context context, final String qtype, final int limit, final IHealthInfoView iHealthInfoView) {
		//显示进度
		iHealthInfoView.footLoadingDataShowProgress();
		
		// The parameters travel in the query string and the request is built without a parameter
		// map; for example, qtype "a" and limit 10 end the URL with &qtype=a&limit=10.
		String url = MedUrl.URL_NAMESPACE + "/h5_new/server/app.php?type=newslist&appid="+BuildConfig.APPID+"&qtype="+qtype+"&limit="+limit;
		
		MLog.info("loadingHealthList  url"+url);
		
		RequestQueue requestQueue = MyVolley.getRequestQueue();  
		Request<String> r =  new GeneralPostRequest(context, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String responseString) {
				String healthinfoString =responseString.toString();
				
				// HTML tags are removed before parsing. If parsing returns null, neither the
				// adapter update nor the progress hide runs, so the footer progress stays visible.
				HealthInfos healthInfos = JsonUtil.parseHealthListFromJson(HTMLSpirit.delHTMLTag(healthinfoString));
				if ( healthInfos!= null) {
					iHealthInfoView.notifyDataChangeToAdapter(healthInfos);
					
					//隐藏进度
					iHealthInfoView.footLoadingDataHideProgress();

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				
				//隐藏进度
				iHealthInfoView.footLoadingDataHideProgress();
			}
		});
		r.setTag(context);
		requestQueue.add(r);
	}

}
