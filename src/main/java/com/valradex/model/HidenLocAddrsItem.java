/*
 * Serializable location entry with two city levels, each an int id plus a name, and a gps string.
 * Ids default to 0 and strings to null until set, so a 0 id looks the same as one never filled in.
 */
package com.valradex.model;

import java.io.Serializable;

public class HidenLocAddrsItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private int cityid;
    private int city2id;
    private String cityname;
    private String city2name;
    private String gps;
    
	public int getCityid() {
		return cityid;
	}
	public void setCityid(int cityid) {
		this.cityid = cityid;
	}
	public int getCity2id() {
		return city2id;
	}
	public void setCity2id(int city2id) {
		this.city2id = city2id;
	}
	public String getCityname() {
		return cityname;
	}
	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
	public String getCity2name() {
		return city2name;
	}
	public void setCity2name(String city2name) {
		this.city2name = city2name;
	}
	public String getGps() {
		return gps;
	}
	public void setGps(String gps) {
		this.gps = gps;
	}
    

}
