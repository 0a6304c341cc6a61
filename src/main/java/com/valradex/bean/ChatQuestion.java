/*
 * Request bean for posting a chat question. It holds identifiers, phone and verification values,
 * type codes, the question text, location and payment details. The static address is joined from
 * MedUrl constants, appid defaults to BuildConfig.APPID, and switchType is a public field read by
 * getSwitchType. setMed_hid is the only setter that does more than store its argument.
 */
package com.valradex.bean;

import android.text.TextUtils;

import com.valradex.BuildConfig;
import com.valradex.Data.MedUrl;

public class ChatQuestion  extends RequestBean{
	/**
	 * Private with no setter, so it keeps the value built at class initialisation for the lifetime
	 * of the process.
	 */
	private static String url = MedUrl.URL_NAMESPACE+MedUrl.URL_POST+MedUrl.REQUEST_CHAT_POSTQUESTION+MedUrl.GET_IMAGE_VERSION_CODE;
	
	private String chat_id;
	private String userid;
	private String phonenumber;
	private String phoneverificationcode;
	/**
	 * type and typechild are int codes that default to 0 until set.
	 */
	private int type;
	private int typechild;
	private String question;
	private String addrdetail;
	private String deviceid;
	/**
	 * Defaults to the build's APPID, so callers need not set it.
	 */
	private int appid=BuildConfig.APPID;
	private String fromclick;
	private String med_hid;
	private String swt_hid;
	private String source;
	private String paymentid;
	public int switchType;
	
	public String getMed_hid() {
		return med_hid;
	}
	/**
	 * TextUtils.isEmpty treats null and the empty string alike: setMed_hid(null) and
	 * setMed_hid("") both store "0", while setMed_hid("15") stores "15". A string of spaces is not
	 * empty and is stored as is. If the setter is never called, getMed_hid still returns null.
	 */
	public void setMed_hid(String med_hid) {
		//为空时传0
		 if(TextUtils.isEmpty(med_hid)){
			this.med_hid = "0";
		}else{
			this.med_hid = med_hid;
		}
	}
	public String getSwt_hid() {
		return swt_hid;
	}
	/**
	 * Unlike setMed_hid, swt_hid is stored as given, so it can stay null or empty.
	 */
	public void setSwt_hid(String swt_hid) {
		this.swt_hid = swt_hid;
	}
	public String getChat_id() {
		return chat_id;
	}
	public void setChat_id(String chat_id) {
		this.chat_id = chat_id;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getPhonenumber() {
		return phonenumber;
	}
	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}
	public String getPhoneverificationcode() {
		return phoneverificationcode;
	}
	public void setPhoneverificationcode(String phoneverificationcode) {
		this.phoneverificationcode = phoneverificationcode;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getTypechild() {
		return typechild;
	}
	public void setTypechild(int typechild) {
		this.typechild = typechild;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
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
	
	public String getFromclick() {
		return fromclick;
	}
	public void setFromclick(String fromclick) {
		this.fromclick = fromclick;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getPaymentid() {
		return paymentid;
	}
	public void setPaymentid(String paymentid) {
		this.paymentid = paymentid;
	}
	@Override
	public String url() {		
		return url;
	}
	@Override
	public int getSwitchType() {		
		// Returns the public field, 0 unless a caller has written to it.
		return switchType;
	}
}
