/*
 * Callback pair: a ResponseMessage on location success, else a failure string.
 */
package com.valradex.business.listener;

import com.valradex.model.ResponseMessage;

public interface OnLocationListener {

	void locationSuccess(ResponseMessage responseMessage);

	void locationFailed(String result);

}
