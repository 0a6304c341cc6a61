/*
 * Mutable bean of identifiers and network details for one record. The string fields default to
 * null and the int ids to 0 until set, and no setter checks its input.
 */
package com.solvelix.swt;

public class SwtData {
	private String userid;
	private String swt;
	private String hospitalid;
	/**
	 * departid, typechildid and depart2id are ints, so an unset value reads as 0 rather than null,
	 * unlike the string fields.
	 */
	private int departid;
	private String cityid;
	private String city2id;
	private String typeid;
	private int typechildid;
	private String addrdetail;
	private String appid;
	/**
	 * Stored exactly as given, with no format check.
	 */
	private String ip;
	private int depart2id;
	/**
	 * Public flag separate from the accessors; no setter here changes it, so callers must set it
	 * themselves once the fields are filled.
	 */
	public boolean hasSwtData = false;

	public int getDepart2id() {
		return depart2id;
	}

	public void setDepart2id(int depart2id) {
		this.depart2id = depart2id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSwt() {
		return swt;
	}

	public void setSwt(String swt) {
		this.swt = swt;
	}

	public String getHospitalid() {
		return hospitalid;
	}

	public void setHospitalid(String hospitalid) {
		this.hospitalid = hospitalid;
	}

	public int getDepartid() {
		return departid;
	}

	public void setDepartid(int departid) {
		this.departid = departid;
	}

	public String getCityid() {
		return cityid;
	}
 
	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getCity2id() {
		return city2id;
	}

	public void setCity2id(String city2id) {
		this.city2id = city2id;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public int getTypechildid() {
		return typechildid;
	}

	public void setTypechildid(int typechildid) {
		this.typechildid = typechildid;
	}

	public String getAddrdetail() {
		return addrdetail;
	}

	public void setAddrdetail(String addrdetail) {
		this.addrdetail = addrdetail;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

}
