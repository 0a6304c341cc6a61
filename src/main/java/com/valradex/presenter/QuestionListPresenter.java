/*
 * Loads question lists for the view through QuestionListBiz, with separate progress indicators for
 * the first page and for later pages. A first-page load replaces the adapter data only when the
 * response's result flag is true; otherwise it just hides the full-screen progress. A later page,
 * keyed by lastTime, uses the footer progress and reaches the view only when it has items.
 * Failures on either path only hide the matching progress.
 */
package com.valradex.presenter;

import android.content.Context;

import com.valradex.business.impl.QuestionListBiz;
import com.valradex.business.interfaces.IQuestionListBiz;
import com.valradex.business.listener.OnQuestionListListener;
import com.valradex.model.QuestionList;
import com.valradex.view.IQuestionListView;

public class QuestionListPresenter implements IQuestionListPresenter {
    private IQuestionListView iQuestionListView;
    private IQuestionListBiz iQuestionListBiz;


    public QuestionListPresenter(IQuestionListView iQuestionListView) {
        this.iQuestionListView = iQuestionListView;
        this.iQuestionListBiz = new QuestionListBiz();
    }

    @Override
    public void loadingQuestionList(Context context, String type, String typeChild) {
        iQuestionListView.showProgress();
        iQuestionListBiz.loadingQuestionList(context, type, typeChild, new OnQuestionListListener() {
            @Override
            public void questionListSuccess(QuestionList questionList) {
                // A response with result false hides progress and leaves the current list as it
                // is.
                if (questionList.isResult()) {
                    iQuestionListView.hideProgress();

                    iQuestionListView.setQuestionListAdapter(questionList);
                } else {
                    iQuestionListView.hideProgress();
                }
            }

            @Override
            public void questionListFailed(String msg) {
                iQuestionListView.hideProgress();
            }
        });
    }

    @Override
    public void loadingQuestionListByLastTime(Context context, String type, String typeChild, String lastTime) {
        iQuestionListView.footLoadingDataShowProgress();
        iQuestionListBiz.loadingQuestionListByLastTime(context, type, typeChild, lastTime, new OnQuestionListListener() {
            @Override
            public void questionListSuccess(QuestionList questionList) {
                iQuestionListView.footLoadingDataHideProgress();
                // Null or empty pages are dropped, e.g. a page of 0 items hides the footer without
                // touching the adapter.
                if (questionList != null && questionList.getMsg().size() > 0)
                    iQuestionListView.notifyDataChangeToAdapter(questionList);
            }

            @Override
            public void questionListFailed(String msg) {
                iQuestionListView.footLoadingDataHideProgress();
            }
        });
    }
}
