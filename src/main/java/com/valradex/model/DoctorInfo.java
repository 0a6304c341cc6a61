package com.valradex.model;

import java.io.Serializable;

/**
 * The doctor of a chat: id, hospital (hid, hname), office (oid, oname); pic is an image key.
 */
public class DoctorInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String title;
	private String pic;
	private int hid;
	private String hname;
	private int oid;
	private String oname;
	private int marknum;

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getTitle() {
		return title;
	}
	public String getPic() {
		return pic;
	}
	public int getHid() {
		return hid;
	}
	public String getHname() {
		return hname;
	}
	public int getOid() {
		return oid;
	}
	public String getOname() {
		return oname;
	}
	public int getMarknum() {
		return marknum;
	}
}
