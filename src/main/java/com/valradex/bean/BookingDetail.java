/*
 * Request bean carrying a device id and a booking id. Like Booking, its static address is joined
 * from MedUrl constants, and it has a public switchType that getSwitchType returns, 0 unless set.
 */
package com.valradex.bean;

import com.valradex.Data.MedUrl;

public class BookingDetail extends RequestBean{
	private static String url = MedUrl.URL_NAMESPACE+MedUrl.URL_POST+MedUrl.REQUEST_BOOKINGINFO+MedUrl.GET_IMAGE_VERSION_CODE;
	
	private String deviceid;
	private long bookingid;
	public int switchType;
	
	
	public String getDeviceid() {
		return deviceid;
	}
	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}
	public long getBookingid() {
		return bookingid;
	}
	public void setBookingid(long bookingid) {
		this.bookingid = bookingid;
	}
	@Override
	public String url() {
		return url;
	}
	@Override
	public int getSwitchType() {
		return switchType;
	}
	
	
	
}
