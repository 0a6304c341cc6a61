/*
 * Declares two question-list loads that report through OnQuestionListListener; the second adds a
 * lastTime string beside type and typeChild.
 */
package com.valradex.business.interfaces;

import android.content.Context;

import com.valradex.business.listener.OnQuestionListListener;

public interface IQuestionListBiz {

	void loadingQuestionList(Context context, String type, String typeChild,
			OnQuestionListListener listener);

	/**
	 * 获取医院内提问列表
	 * 

	 * @param typeChild
	 * @param lastTime
	 * @param listener
	 */
	void loadingQuestionListByLastTime(Context context, String type,
			String typeChild, String lastTime, OnQuestionListListener listener);
}
