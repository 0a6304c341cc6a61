package com.valradex.bean;

public class CityByAddGpsIpResult extends ResponseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * City and district ids found for the address.
	 */
	public class Data {
		private String cityid;
		private String city2id;

		public String getCityid() {
			return cityid;
		}
		public String getCity2id() {
			return city2id;
		}
	}
}
