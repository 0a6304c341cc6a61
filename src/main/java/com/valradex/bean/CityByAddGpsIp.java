/*
 * Request bean that carries an address detail, a device id, an appid and a version string, and
 * returns its address through url(). The address is a static string joined from MedUrl constants;
 * getUrl and setUrl read and replace it for all instances at once. switchType has both a public
 * field and a setter.
 */
package com.valradex.bean;

import com.valradex.BuildConfig;
import com.valradex.Data.MedUrl;

public class CityByAddGpsIp extends RequestBean{
	
	private static  String url = MedUrl.URL_NAMESPACE+MedUrl.URL_POST+MedUrl.REQUEST_GETCITYID_BYGPSANDIP+MedUrl.GET_IMAGE_VERSION_CODE;
	
	public int switchType;	
	/**
	 * Holds "3.0" unless setVersion replaces it.
	 */
	private String version="3.0";
	private String addrdetail;
	private String deviceid;
	/**
	 * Defaults to the build's APPID, so callers need not set it.
	 */
	private int appid = BuildConfig.APPID;
	
	public static String getUrl() {
		return url;
	}
	/**
	 * Changes the shared static address, so url() on every instance returns the new value
	 * afterwards.
	 */
	public static void setUrl(String url) {
		CityByAddGpsIp.url = url;
	}
	
	@Override
	public String url() {
		return url;
	}
	@Override
	public int getSwitchType() {
		return switchType;
	}
	/**
	 * Writes the same field that getSwitchType returns; for example, setSwitchType(2) makes
	 * getSwitchType() return 2.
	 */
	public void setSwitchType(int switchType) {
		this.switchType = switchType;
	}
	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getAddrdetail() {
		return addrdetail;
	}
	public void setAddrdetail(String addrdetail) {
		this.addrdetail = addrdetail;
	}
	public String getDeviceid() {
		return deviceid;
	}
	
	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}
	
	public int getAppid() {
		return appid;
	}
	public void setAppid(int appid) {
		this.appid = appid;
	}

	
	
}
