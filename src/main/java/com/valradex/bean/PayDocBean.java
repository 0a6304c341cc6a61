package com.valradex.bean;

import java.io.Serializable;

/**
 * One row of the pay-to-ask list: type 0 is a doctor, any other type an ad (url, img). price is
 * in yuan.
 */
public class PayDocBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int type;
	private String id;
	private String did;
	private String price;
	private String hospitalId;
	private String hosp_name;
	private String name;
	private String title;
	private String intro;
	private String pic;
	private String url;
	private String img;

	public int getType() {
		return type;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public String getHosp_name() {
		return hosp_name;
	}

	public void setHosp_name(String hosp_name) {
		this.hosp_name = hosp_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUrl() {
		return url;
	}

	public String getImg() {
		return img;
	}
}
