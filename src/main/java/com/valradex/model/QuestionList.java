package com.valradex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionList implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean result;
	private List<Question> msg = new ArrayList<Question>();

	public boolean isResult() {
		return result;
	}
	public List<Question> getMsg() {
		return msg;
	}
	public void setMsg(List<Question> msg) {
		this.msg = msg;
	}
}
