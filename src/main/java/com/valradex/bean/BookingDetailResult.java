package com.valradex.bean;

import java.util.ArrayList;

public class BookingDetailResult extends ResponseBean {

	private ArrayList<BookingDetail> msg = new ArrayList<BookingDetail>();

	public ArrayList<BookingDetail> getMsg() {
		return msg;
	}

	/**
	 * One booking; bday and dateadd are in seconds.
	 */
	public class BookingDetail {
		private long id;
		private long hospitalid;
		private String hname;
		private String username;
		private String oname;
		private int age;
		private long bday;
		private long dateadd;
		private String no;
		private String hosaddress;
		private String hostel;

		public long getId() {
			return id;
		}
		public long getHospitalid() {
			return hospitalid;
		}
		public String getHname() {
			return hname;
		}
		public String getUsername() {
			return username;
		}
		public String getOname() {
			return oname;
		}
		public int getAge() {
			return age;
		}
		public long getBday() {
			return bday;
		}
		public long getDateadd() {
			return dateadd;
		}
		public String getNo() {
			return no;
		}
		public String getHosaddress() {
			return hosaddress;
		}
		public String getHostel() {
			return hostel;
		}
	}
}
