/*
 * Callback pair: a Chat on success, else a failure string.
 */
package com.valradex.business.listener;

import com.valradex.model.Chat;

public interface OnQuestionDetailListener {

	void questionDetailSuccess(Chat chat);

	void questionDetailFailed(String result);

}
