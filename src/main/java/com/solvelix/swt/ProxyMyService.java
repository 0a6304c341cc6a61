/*
 * Handles three broadcast actions for proxy fetching, keyed by chat id into the shared static
 * ProxyInfos map. One starts a fetch through SwtUtil, one passes the stored ProxyInfo to SwtUtil
 * for its URLs, and one counts each returned URL string against that ProxyInfo, sending and
 * dropping the entry once the count equals the list size.
 */
package com.solvelix.swt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valradex.hichat.util.MLog;

import java.util.HashMap;

public class ProxyMyService {
	

	public static HashMap<String,ProxyInfo>  ProxyInfos = new HashMap<String,ProxyInfo>();


	
	public static SWTReceiver sWTReceiver = new SWTReceiver();
	public static class SWTReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MLog.info("SWTReceiver   action:" + intent.getAction());
			if(intent.getAction().equals("com.valradex.proxy")){
				
				String chatid = intent.getStringExtra("key");
				SwtUtil.fetchProxy(chatid);
				
			}else if(intent.getAction().equals("com.valradex.fetchProxy")){
				String chatid = intent.getStringExtra("chatid");
				// May be null when no entry was stored for this chat id; it is passed on without a
				// check.
				ProxyInfo info = ProxyInfos.get(chatid);
				MLog.info("SWTReceiver  fetchProxy    info:" + info + " chatid:" + chatid);

				SwtUtil.getProxyUrlsString(info);

			}else if(intent.getAction().equals("com.valradex.geturls")){


				String chatid = intent.getStringExtra("chatid");

				String geturls = intent.getStringExtra("geturls");

				ProxyInfo info = ProxyInfos.get(chatid);

				
				// Appended before the null check, so strings for unknown chat ids still collect in
				// the shared static list.
				ProxyInfo.getUrlsDataStrings.add(geturls);
				
				if(info != null){
					info.proxyurlIndex++;
				} else {
					return;
				}
				
				MLog.info(" SWTReceiver    geturls   "
						+ " proxyurlIndex:" + info.proxyurlIndex + "  proxyurlsSize:" + info.proxyurlsSize);

				// all urls of this proxy have been fetched
				if(info.proxyurlIndex == info.proxyurlsSize){
					SwtUtil.sendProxy(info);
					ProxyInfos.remove(chatid);
				}


			}

			
		}
		
		
	}

	
}
