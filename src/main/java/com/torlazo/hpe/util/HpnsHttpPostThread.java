/*
 * Sends one HTTP form POST on its own thread and reports the response body to this app's own
 * package by broadcast. run calls doPostData, which URL-encodes the name-value pairs as a form
 * body, posts it to the address MedUrl.server derives from mUrl, and reads the reply line by line.
 * run then puts that text, the URL and the app id into an ACTION_POST_RESPONSE intent. A failure
 * at any step yields an empty result, and that empty result is still broadcast.
 */
package com.torlazo.hpe.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valradex.Data.MedUrl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HpnsHttpPostThread extends Thread {

	public static final String ACTION_POST_RESPONSE = "com.hpns.android.intent.POSTRESPONSE";
	
	private Context mContext;
	private String mUrl;
	private List<NameValuePair> mNameValuePairs;
	/**
	 * Stays 0 when the three-argument constructor is used, so receivers then see APPID 0.
	 */
	private int mAppId;
	
	public static String TAG = HpnsHttpPostThread.class.getSimpleName();
	
	public HpnsHttpPostThread(Context ctx, String url, List<NameValuePair> nameValuePairs) {
		mContext = ctx;
		mUrl = url;
		mNameValuePairs = nameValuePairs;
	}
	
	public HpnsHttpPostThread(Context ctx, int appid, String url, List<NameValuePair> nameValuePairs) {
		this(ctx, url, nameValuePairs);
		mAppId = appid;
	}
	
	/**
	 * Returns the body text, or "" when the URL is empty, the pair list is null, the response is
	 * null or any exception is thrown; the status code is not checked, so an error page body is
	 * returned like any other.
	 */
	private String doPostData() {
		if (TextUtils.isEmpty(mUrl) || mNameValuePairs == null) {
			HpnsLog.error(TAG, "doPostData | param is error!");
			return "";
		}
		
		HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(MedUrl.server(mUrl));
                
        try {
        	
        	httpPost.setEntity(new UrlEncodedFormEntity(mNameValuePairs));  

            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (null == httpResponse) {
        	    return "";
            }
            
            InputStream input = httpResponse.getEntity().getContent();
            BufferedReader buffer = new BufferedReader(
                    new InputStreamReader(input));
            StringBuilder totalResource = new StringBuilder();
            try {
                String curString = "";
                while ((curString = buffer.readLine()) != null) {
                    // Each line gets "\n", so a body "a\r\nb" comes back as "a\nb\n"; an
                    // IOException mid-read keeps the lines read so far.
                    totalResource.append(curString + "\n");
                }
            } catch (IOException e) {
            	HpnsLog.nmsPrintStackTrace(e);
            } finally {
                try {
                    input.close();
                } catch (IOException e) {
                    HpnsLog.nmsPrintStackTrace(e);
                }
            }
            HpnsLog.trace(TAG, "post data to uri: " + mUrl + ", res: " + totalResource.toString());
            return totalResource.toString();

        } catch (Exception e) {
            HpnsLog.nmsPrintStackTrace(e);
        } finally {
            // A new client is made on every call, so its connections are shut down here on every
            // path, including the early returns inside the try.
            httpClient.getConnectionManager().shutdown();
        }
        return "";
	}
	
	@Override
	public void run() {
		super.run();
		String result = doPostData();
		
		try {
			if (null == mContext) {
				HpnsLog.error(TAG, "mContext is null, do not sendBroadcast!");
			    return;	
			}
			Intent intent = new Intent(ACTION_POST_RESPONSE);
			// setPackage limits delivery to receivers in this app.
			intent.setPackage(mContext.getPackageName());
			intent.putExtra("APPID", mAppId);
			intent.putExtra("URL", mUrl);
			intent.putExtra("RESULT", result);
			mContext.sendBroadcast(intent);
			HpnsLog.trace(TAG, "sendBroadcast, action=" + ACTION_POST_RESPONSE);
		} catch (Exception e) {
			HpnsLog.nmsPrintStackTrace(e);
		}		
	}
}
