package com.valradex.model;

import java.io.Serializable;
import java.util.List;

/**
 * A question with its replies; dateadd is in seconds.
 */
public class Question implements Serializable {

	private static final long serialVersionUID = 1L;
	private int userid;
	private String title;
	private long dateadd;
	private List<Reply> replys;

	public int getUserid() {
		return userid;
	}
	public String getTitle() {
		return title;
	}
	public long getDateadd() {
		return dateadd;
	}
	public List<Reply> getReplys() {
		return replys;
	}
}
