package com.valradex.bean;

import java.util.ArrayList;

public class ContainingListResult extends ResponseBean {

	private ArrayList<ContainingListItem> data = new ArrayList<ContainingListItem>();
	/**
	 * Host (no scheme) the favourite pages are opened on.
	 */
	private String shareurl;

	public ArrayList<ContainingListItem> getData() {
		return data;
	}

	public String getShareurl() {
		return shareurl;
	}

	/**
	 * One favourite: typenum 1 is a consultation, 2 an encyclopedia entry. dataadd is in seconds.
	 */
	public class ContainingListItem {
		private int typenum;
		private String typeid;
		private String qtype;
		private String valradex_type;
		private String valradex_child_type;
		private String title;
		private String type;
		private String pickey;
		private long dataadd;

		public int getTypenum() {
			return typenum;
		}
		public String getTypeid() {
			return typeid;
		}
		public String getQtype() {
			return qtype;
		}
		public String getValradex_type() {
			return valradex_type;
		}
		public String getValradex_child_type() {
			return valradex_child_type;
		}
		public String getTitle() {
			return title;
		}
		public String getType() {
			return type;
		}
		public String getPickey() {
			return pickey;
		}
		public long getDataadd() {
			return dataadd;
		}
	}
}
