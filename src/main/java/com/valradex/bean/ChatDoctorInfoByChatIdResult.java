package com.valradex.bean;

import java.util.ArrayList;

public class ChatDoctorInfoByChatIdResult extends ResponseBean {
	private ArrayList<Data> data;

	public ArrayList<Data> getData() {
		return data;
	}

	/**
	 * The doctor of a chat; israting is 1 once the user has rated the doctor.
	 */
	public class Data {
		private String did;
		private String dname;
		private String hid;
		private int israting;

		public String getDid() {
			return did;
		}
		public String getDname() {
			return dname;
		}
		public String getHid() {
			return hid;
		}
		public int getIsrating() {
			return israting;
		}
	}
}
