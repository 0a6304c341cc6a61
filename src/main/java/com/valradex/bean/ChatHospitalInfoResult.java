package com.valradex.bean;

import java.util.ArrayList;

public class ChatHospitalInfoResult extends ResponseBean {
	private ArrayList<Data> data;

	public ArrayList<Data> getData() {
		return data;
	}

	/**
	 * The hospital that takes the chat.
	 */
	public class Data {
		private String hid;
		private String hname;
		private int status;

		public String getHid() {
			return hid;
		}
		public String getHname() {
			return hname;
		}
		public int getStatus() {
			return status;
		}
	}
}
