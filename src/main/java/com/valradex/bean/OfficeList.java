/*
 * Requests the office list of one hospital. hospitalid is a primitive long that is 0 until set,
 * and url() returns a fixed address built from MedUrl constants.
 */
package com.valradex.bean;

import com.valradex.Data.MedUrl;

public class OfficeList extends RequestBean {
	private long hospitalid;

	public long getHospitalid() {
		return hospitalid;
	}

	public void setHospitalid(long hospitalid) {
		this.hospitalid = hospitalid;
	}

	private static String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST
			+ MedUrl.REQUEST_GETOFFICELIST + MedUrl.GET_IMAGE_VERSION_CODE;

	public String url() {
		return url;
	}

	public int switchType;

	@Override
	public int getSwitchType() {
		return switchType;
	}

}
