/*
 * Response bean for a booking reply: a msg String plus an int istelYanzheng with the same name as
 * the field Booking carries, defaulting to 0.
 */
package com.valradex.bean;

public class BookingResult extends ResponseBean {

	private String msg;
	private int istelYanzheng;	
	public int getIstelYanzheng() {
		return istelYanzheng;
	}

	public void setIstelYanzheng(int istelYanzheng) {
		this.istelYanzheng = istelYanzheng;
	}
	
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}

}
