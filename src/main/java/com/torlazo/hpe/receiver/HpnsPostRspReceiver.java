/*
 * Handles the POSTRESPONSE broadcast that reports the reply to a post and routes it by its "URL"
 * extra to one of three handlers. App-info replies store the returned index in HpnsPreferences.
 * Statistics and net-error replies clear their data on an "OK" reply; otherwise they call back
 * into HpnsStatisticsInfo at most twice before resetting. The two static counters keep this
 * failure count from one broadcast to the next.
 */
package com.torlazo.hpe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torlazo.hpe.Service;
import com.torlazo.hpe.db.HpnsPreferences;
import com.torlazo.hpe.statistics.HpnsStatisticsInfo;
import com.torlazo.hpe.util.HpnsLog;

public class HpnsPostRspReceiver extends BroadcastReceiver{

	public static final String TAG = "HpnsPostRspReceiver";
	/**
	 * Failure callbacks left for statistics posts: starts at 2, drops by one on each failed reply,
	 * and is reset to 2 on success or once it reaches 0.
	 */
	public static int postStattisticsTime = 2;
	public static int postNetErrorTime = 2;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(context==null){
			HpnsLog.error(TAG, "onReceive | context is null!");
			return;
		}
		String action = null;
		if(intent==null||(action=intent.getAction())==null){
			HpnsLog.error(TAG, "onReceive | intent/action is null!");
			return;
		}
		HpnsLog.trace(TAG, context, "onReceive | action: "+action);
		if("com.hpns.android.intent.POSTRESPONSE".equals(action)){
			Bundle bundle = intent.getExtras();
			doRspData(context,bundle);
		} else {
			HpnsLog.error(TAG, "onReceive | action is UNKNOWN!");
		}
	}
	
	private void doAppInfoUrl(Context context,int appId,String rsp)
	{
		if(appId <= 0)
		{
			HpnsLog.error(TAG, "doAppInfoUrl | appId <= 0!");
			return;
		}
		
		if(TextUtils.isEmpty(rsp)){
    		HpnsLog.error(TAG, "doAppInfoUrl | rsp is empty!");
    		return;
    	}
		String strLeader = "success, index:";
		
    	// The marker can appear anywhere in the reply, and the text after it up to the next
    	// newline or the end is stored: "success, index:42\nmore" stores "42".
    	if(rsp.contains(strLeader))
    	{    		
    		int beginIndex = rsp.indexOf("success, index:")+strLeader.length();
    		String rspNew = rsp.substring(beginIndex);
    		
    		int endIndex = rspNew.indexOf('\n');
    		if(endIndex < 0){
    			endIndex = rspNew.length();
    		}

    		String index = rspNew.substring(0, endIndex);
    		if(index != null){
    			HpnsPreferences.storeAppInfoIndex(context, appId, index);
    		}else{
    			HpnsLog.error(TAG, "doAppInfoUrl | rsp index error, can't find prefix.");
    		}
    	}else{
    		HpnsLog.error(TAG, "doAppInfoUrl | rsp index error, not start with: "+"success, index:");
    	} 
	}
	
	private void doStatisticsUrl(Context context,String rsp)
	{
		if(TextUtils.isEmpty(rsp)){
			HpnsLog.error(TAG, "doStatisticsUrl | rsp is empty!");
			return;
		}
		
		if(rsp.contains("OK"))
    	{    		
    		HpnsLog.trace(TAG, "doStatisticsUrl | post succeful");
    		HpnsStatisticsInfo.hpnsInitStatisticsInfo(context);
    		postStattisticsTime = 2;
    	}else{
    		HpnsLog.error(TAG, "doStatisticsUrl | rsp index error, not start with: OK;response is:"+rsp);
    		// With the counter at 2, a failure calls hpnsGetPostInfo and leaves 1, and the next
    		// leaves 0; a third failure only resets it to 2, so at most two calls follow between
    		// resets.
    		if(postStattisticsTime == 1 || postStattisticsTime == 2)
    		{
    			HpnsStatisticsInfo.hpnsGetPostInfo();
    			postStattisticsTime--;
    		}else{
    			postStattisticsTime = 2;
    		}
    	}
	}
	
	private void doNetErrorUrl(Context context,String rsp)
	{
		if(TextUtils.isEmpty(rsp)){
			HpnsLog.error(TAG, "doNetErrorUrl | rsp is empty!");
			return;
		}
		
		if(rsp.contains("OK"))
    	{    		
    		HpnsLog.trace(TAG, "doNetErrorUrl | post succeful");
    		HpnsStatisticsInfo.hpnsInitNetErrorType();
    		postNetErrorTime = 2;
    	}else{
    		HpnsLog.error(TAG, "doNetErrorUrl | rsp index error, not start with: OK;response is:"+rsp);
    		if(postNetErrorTime == 1 || postNetErrorTime == 2)
    		{
    			HpnsStatisticsInfo.hpnsReportNetError();
    			postNetErrorTime--;
    		}else{
    			// Unlike statistics, using up the net-error count also clears the pending
    			// net-error type through hpnsInitNetErrorType.
    			HpnsStatisticsInfo.hpnsInitNetErrorType();
    			postNetErrorTime = 2;
    		}
    	}
		
	}
	
	private void doRspData(Context context,Bundle bundle){
    	if(context==null){
    		HpnsLog.error(TAG, "doRspData | context is null!");
    		return;
    	}
    	if(bundle==null){
    		HpnsLog.error(TAG, "doRspData | bundle is null!");
    		return  ;
    	}
    	
    	String strURL = bundle.getString("URL");
    	if(strURL==null){
    		HpnsLog.error(TAG, "doRspData | URL is null!");
    		return  ;
    	}
    	String rsp =  bundle.getString("RESULT"); 
    	// A missing APPID reads as 0, which doAppInfoUrl rejects; a URL matching none of the three
    	// known addresses is dropped without a log.
    	int appId = bundle.getInt("APPID");
    	
    	if(strURL.equals(Service.URL_APP_INFO))
    	{
    		doAppInfoUrl(context,appId,rsp);
    	}else if(strURL.equals(HpnsStatisticsInfo.STATISTIC_INFO_POST_URL)){
    		doStatisticsUrl(context,rsp);
    	}else if(strURL.equals(HpnsStatisticsInfo.STATISTIC_NET_ERROR_INFO_POST_URL))
    	{
    		doNetErrorUrl(context,rsp);
    	}

    }

}
