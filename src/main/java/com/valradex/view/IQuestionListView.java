/*
 * Callbacks a view implements to show or hide progress for a full load and for a footer load, and
 * to receive a `QuestionList` either as a new adapter or as a refresh.
 */
package com.valradex.view;

import com.valradex.model.QuestionList;

public interface IQuestionListView {
    void showProgress();
    void hideProgress();
    void setQuestionListAdapter(QuestionList questionList);
    void notifyDataChangeToAdapter(QuestionList questionList);
    void footLoadingDataShowProgress();
    void footLoadingDataHideProgress();
}
