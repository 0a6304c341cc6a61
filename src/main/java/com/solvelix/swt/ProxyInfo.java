/*
 * Per-chat record of URL maps plus two counters that the broadcast receiver compares to tell when
 * every URL response has arrived.
 */
package com.solvelix.swt;

import java.util.ArrayList;
import java.util.HashMap;

public class ProxyInfo {

	public static ArrayList<String> getUrlsDataStrings = new ArrayList<String>();
	
	public String proxyKey = null;
	public String proxyChatId = null;
	
	public String proxyType = null;
	/**
	 * Only refreshed by setProxyUrls; assigning proxyUrls directly leaves this count stale.
	 */
	public int proxyurlsSize = 0;
	public int proxyurlIndex = 0;
	public ArrayList<HashMap<String, String>> proxyUrls = new ArrayList<HashMap<String,String>>();
	
	public void setProxyUrls( ArrayList<HashMap<String, String>> proxyUrls){
		this.proxyUrls = proxyUrls;
		proxyurlsSize = proxyUrls.size();
	}
 
}
