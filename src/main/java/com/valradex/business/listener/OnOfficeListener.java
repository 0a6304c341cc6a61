/*
 * Callback pair: an Offices result on success, else a response string.
 */
package com.valradex.business.listener;

import com.valradex.model.Offices;

public interface OnOfficeListener {
	public void officeSuccess(Offices offices);

	public void officeFailed(String response);

}
