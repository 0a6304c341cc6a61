/*
 * Contract for loading the detail of a given Question.
 */
package com.valradex.presenter;

import android.content.Context;

import com.valradex.model.Question;

public interface IQuestionDetailPresenter {
    void loadingQuestionDetail(Context context, Question question);
}
