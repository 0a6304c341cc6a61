package com.valradex.business.interfaces;

import android.content.Context;

import com.valradex.business.listener.OnQuestionDetailListener;
import com.valradex.model.Question;

/**
 * Loads one question's chat. The result comes back only through OnQuestionDetailListener.
 */
public interface IQuestionDetailBiz {
	
	/**
	 * @descriptuan 加载聊天内容
	 * @param context
	 * @param question
	 * @param listener
	 */
	void loadingQuestionDetail(Context context, Question question,
			OnQuestionDetailListener listener);

}
