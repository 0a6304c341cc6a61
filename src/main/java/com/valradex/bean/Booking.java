/*
 * Holds the values of a booking request as a RequestBean: private fields with getters and setters,
 * plus overrides of url() and getSwitchType(). The address is one static string built by joining
 * MedUrl constants, so setUrl changes it for every instance at once. appid starts at
 * BuildConfig.APPID. switchType is a public field that defaults to 0.
 */
package com.valradex.bean;

import com.valradex.BuildConfig;
import com.valradex.Data.MedUrl;

public class Booking extends RequestBean{
	/**
	 * Built once when the class is initialised; only setUrl replaces it afterwards.
	 */
	private static String url = MedUrl.URL_NAMESPACE+MedUrl.URL_POST+MedUrl.REQUEST_BOOKING+MedUrl.GET_IMAGE_VERSION_CODE;
	
	private String userid; 
	private int hospitalid;
	private String truename;
	private String tel;
	private String bookingday;
	private String bookingtime;
	private String officeid;
	private String age;
	private String memo;
	private int bookuserid;
	private String chatid;
	private String doctormemo;
	/**
	 * Defaults to the build's APPID, so callers need not set it unless they want a different id.
	 */
	private int appid=BuildConfig.APPID;
	/**
	 * An int flag that defaults to 0 until setIstelYanzheng is called.
	 */
	private int istelYanzheng;
	/**
	 * Public, and no method here writes it; getSwitchType returns whatever callers store, 0 if
	 * they store nothing.
	 */
	public int switchType;
	
	
	/**
	 * Replaces the static address shared by all Booking objects; url() on any instance returns the
	 * new value from then on.
	 */
	public static void setUrl(String url) {
		Booking.url = url;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public int getHospitalid() {
		return hospitalid;
	}
	public void setHospitalid(int hospitalid) {
		this.hospitalid = hospitalid;
	}
	public String getTruename() {
		return truename;
	}
	public void setTruename(String truename) {
		this.truename = truename;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getBookingday() {
		return bookingday;
	}
	public void setBookingday(String bookingday) {
		this.bookingday = bookingday;
	}
	public String getBookingtime() {
		return bookingtime;
	}
	public void setBookingtime(String bookingtime) {
		this.bookingtime = bookingtime;
	}
	public String getOfficeid() {
		return officeid;
	}
	public void setOfficeid(String officeid) {
		this.officeid = officeid;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public int getBookuserid() {
		return bookuserid;
	}
	public void setBookuserid(int bookuserid) {
		this.bookuserid = bookuserid;
	}
	public String getChatid() {
		return chatid;
	}
	public void setChatid(String chatid) {
		this.chatid = chatid;
	}
	public String getDoctormemo() {
		return doctormemo;
	}
	public void setDoctormemo(String doctormemo) {
		this.doctormemo = doctormemo;
	}
	public int getAppid() {
		return appid;
	}
	public void setAppid(int appid) {
		this.appid = appid;
	}
	
	public int getIstelYanzheng() {
		return istelYanzheng;
	}
	public void setIstelYanzheng(int istelYanzheng) {
		this.istelYanzheng = istelYanzheng;
	}

	@Override
	public int getSwitchType() {
		return switchType;
	}
	@Override
	public String url() {
		return url;
	}
	
	
}
