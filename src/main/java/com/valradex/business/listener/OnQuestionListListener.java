/*
 * Callback pair: a QuestionList on success, else a failure string.
 */
package com.valradex.business.listener;

import com.valradex.model.QuestionList;

public interface OnQuestionListListener {

	void questionListSuccess(QuestionList questionList);
	
	void questionListFailed(String result);
}
