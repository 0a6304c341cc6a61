/*
 * Response bean whose msg list holds one BookinglistItem per booking record, each a plain set of
 * fields with getters and setters. msg starts as an empty list, so getMsg returns a non-null list
 * until setMsg stores another one, which may be null.
 */
package com.valradex.bean;

import java.util.ArrayList;

public class BookingListResult extends ResponseBean {

	/**
	 * Initialised here, so an object whose setMsg is never called still returns an empty list
	 * rather than null.
	 */
	private ArrayList<BookinglistItem> msg = new ArrayList<BookinglistItem>();

	public ArrayList<BookinglistItem> getMsg() {
		return msg;
	}

	public void setMsg(ArrayList<BookinglistItem> msg) {
		this.msg = msg;
	}

	/**
	 * Declared as an inner class, not static, so every item is tied to an enclosing
	 * BookingListResult and must be created through one, as result.new BookinglistItem().
	 */
	public class BookinglistItem {
		/**
		 * guahaoid is a separate field from id; the two are set and read independently.
		 */
		private	long guahaoid;

		private	long id;
		private	long userid;
		private	long hospitalid;
		private	long officeid;
		/**
		 * bday and dateadd are held as long numbers, and this class does no conversion or
		 * formatting of them.
		 */
		private	long bday;
		/**
		 * timerange and the guahao-prefixed values are plain Strings, stored and returned exactly
		 * as given.
		 */
		private String timerange;
		private	long dateadd;
		private	String username;
		private	String usertel;
		private	String memo;
		private String hname;
		/**
		 * state is an int code and statename a separate String; setting one does not update the
		 * other.
		 */
		private	int state;
		/**
		 * age is an int while guahaoAge is a String, and neither is derived from the other.
		 */
		private	int	age;
		private	String oname;
		private	String usermemo;
		private	String doctorname;
		private	String doctortitle;	
		private String doctormemo;
		/**
		 * bookingSucc is an int that defaults to 0 until set.
		 */
		private int bookingSucc;
		private String bookingSummary;
		private  String hpic;
		private int appid;
		private String no;	
		private String guahaoShijian;
		private String guahaoJuli;
		private String guahaoPrice;
		private String guahaoAge; 
		private String guahaoGender;
		private String jsonfrom;
		private String statename;
		public long getId() {
			return id;
		}
		public void setId(long id) {
			this.id = id;
		}
		public long getUserid() {
			return userid;
		}
		public void setUserid(long userid) {
			this.userid = userid;
		}
		public long getHospitalid() {
			return hospitalid;
		}
		public void setHospitalid(long hospitalid) {
			this.hospitalid = hospitalid;
		}
		public long getOfficeid() {
			return officeid;
		}
		public void setOfficeid(long officeid) {
			this.officeid = officeid;
		}
		public long getBday() {
			return bday;
		}
		public void setBday(long bday) {
			this.bday = bday;
		}
		public String getTimerange() {
			return timerange;
		}
		public void setTimerange(String timerange) {
			this.timerange = timerange;
		}
		public long getDateadd() {
			return dateadd;
		}
		public void setDateadd(long dateadd) {
			this.dateadd = dateadd;
		}
		public String getUsername() {
			return username;
		}
		public void setUsername(String username) {
			this.username = username;
		}
		public String getUsertel() {
			return usertel;
		}
		public void setUsertel(String usertel) {
			this.usertel = usertel;
		}
		public String getMemo() {
			return memo;
		}
		public void setMemo(String memo) {
			this.memo = memo;
		}
		public int getState() {
			return state;
		}
		public void setState(int state) {
			this.state = state;
		}
		public int getAge() {
			return age;
		}
		public void setAge(int age) {
			this.age = age;
		}
		public String getOname() {
			return oname;
		}
		public void setOname(String oname) {
			this.oname = oname;
		}
		public String getHname() {
			return hname;
		}
		public void setHname(String hname) {
			this.hname = hname;
		}
		public int getBookingSucc() {
			return bookingSucc;
		}
		public void setBookingSucc(int bookingSucc) {
			this.bookingSucc = bookingSucc;
		}
		public String getBookingSummary() {
			return bookingSummary;
		}
		public void setBookingSummary(String bookingSummary) {
			this.bookingSummary = bookingSummary;
		}
		public String getDoctormemo() {
			return doctormemo;
		}
		public void setDoctormemo(String doctormemo) {
			this.doctormemo = doctormemo;
		}
		public String getDoctorname() {
			return doctorname;
		}
		public void setDoctorname(String doctorname) {
			this.doctorname = doctorname;
		}
		public String getDoctortitle() {
			return doctortitle;
		}
		public void setDoctortitle(String doctortitle) {
			this.doctortitle = doctortitle;
		}
		public String getUsermemo() {
			return usermemo;
		}
		public void setUsermemo(String usermemo) {
			this.usermemo = usermemo;
		}
		public String getNo() {
			return no;
		}
		public void setNo(String no) {
			this.no = no;
		}
		public String getHpic() {
			return hpic;
		}
		public void setHpic(String hpic) {
			this.hpic = hpic;
		}
		public int getAppid() {
			return appid;
		}
		public void setAppid(int appid) {
			this.appid = appid;
		}
		public String getJsonfrom() {
			return jsonfrom;
		}
		public void setJsonfrom(String jsonfrom) {
			this.jsonfrom = jsonfrom;
		}
		public long getGuahaoid() {
			return guahaoid;
		}
		public void setGuahaoid(long guahaoid) {
			this.guahaoid = guahaoid;
		}
		public String getGuahaoShijian() {
			return guahaoShijian;
		}
		public void setGuahaoShijian(String guahaoShijian) {
			this.guahaoShijian = guahaoShijian;
		}
		public String getGuahaoJuli() {
			return guahaoJuli;
		}
		public void setGuahaoJuli(String guahaoJuli) {
			this.guahaoJuli = guahaoJuli;
		}
		public String getGuahaoPrice() {
			return guahaoPrice;
		}
		public void setGuahaoPrice(String guahaoPrice) {
			this.guahaoPrice = guahaoPrice;
		}
		public String getGuahaoAge() {
			return guahaoAge;
		}
		public void setGuahaoAge(String guahaoAge) {
			this.guahaoAge = guahaoAge;
		}
		public String getGuahaoGender() {
			return guahaoGender;
		}
		public void setGuahaoGender(String guahaoGender) {
			this.guahaoGender = guahaoGender;
		}
		public String getStatename() {
			return statename;
		}
		public void setStatename(String statename) {
			this.statename = statename;
		}
		
		
	}

}
