package com.valradex.bean;

import java.io.Serializable;

/**
 * One order, parsed by Gson from the order list reply. orderStatus: 0 and 4 unpaid, 1 paid, 2 and
 * 6 used. phone is the hospital's number, mobile the one given with the order.
 */
public class Product implements Serializable {
	private static final long serialVersionUID = 1L;

	private int orderStatus;
	private String hospitalName;
	private String hospital;
	private String productName;
	private String productAmount;
	private String picture;
	private String ts;
	private String phone;
	private String mobile;
	private String address;
	private String notice;
	private int paymentid;
	private int count;

	public int getOrderStatus() {
		return orderStatus;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public String getHospital() {
		return hospital;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductAmount() {
		return productAmount;
	}

	public String getPicture() {
		return picture;
	}

	public String getTs() {
		return ts;
	}

	public String getPhone() {
		return phone;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddress() {
		return address;
	}

	public String getNotice() {
		return notice;
	}

	public int getPaymentid() {
		return paymentid;
	}

	public int getCount() {
		return count;
	}
}
