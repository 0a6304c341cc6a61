package com.valradex.bean;

import java.util.ArrayList;

public class OfficeListResult extends ResponseBean {

	private ArrayList<OfficeList> msg = new ArrayList<OfficeList>();

	public ArrayList<OfficeList> getMsg() {
		return msg;
	}

	/**
	 * One office of the hospital.
	 */
	public class OfficeList {
		private long id;
		private String name;

		public long getId() {
			return id;
		}
		public String getName() {
			return name;
		}
	}
}
