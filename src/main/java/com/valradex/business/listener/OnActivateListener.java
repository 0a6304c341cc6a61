/*
 * Callback pair: a ResponseMessage on activation success, else a failure string.
 */
package com.valradex.business.listener;

import com.valradex.model.ResponseMessage;

public interface OnActivateListener {

	void activateSuccess(ResponseMessage responseMessage);

	void activateFailed(String result);

}
