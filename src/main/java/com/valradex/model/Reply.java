package com.valradex.model;

import java.io.Serializable;

/**
 * A doctor's reply to a question; dpic is the image key of the doctor's photo.
 */
public class Reply implements Serializable {

	private static final long serialVersionUID = 1L;
	private long id;
	private int did;
	private String dname;
	private String dtitle;
	private String hname;
	private String reply;
	private String dpic;

	public long getId() {
		return id;
	}
	public int getDid() {
		return did;
	}
	public String getDname() {
		return dname;
	}
	public String getDtitle() {
		return dtitle;
	}
	public String getHname() {
		return hname;
	}
	public String getReply() {
		return reply;
	}
	public String getDpic() {
		return dpic;
	}
}
