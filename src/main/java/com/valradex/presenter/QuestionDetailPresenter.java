/*
 * Loads one question's chat through QuestionDetailBiz and fills the detail view. Progress shows
 * before the request and hides on every outcome; the adapter and showDocInfo receive the Chat only
 * when it reports result true.
 */
package com.valradex.presenter;

import android.content.Context;

import com.valradex.business.impl.QuestionDetailBiz;
import com.valradex.business.interfaces.IQuestionDetailBiz;
import com.valradex.business.listener.OnQuestionDetailListener;
import com.valradex.model.Chat;
import com.valradex.model.Question;
import com.valradex.view.IQuestionDetailView;

public class QuestionDetailPresenter implements IQuestionDetailPresenter {
    public static final String TAG = "QuestionDetailPresenter";
    private IQuestionDetailView iQuestionDetailView;
    private IQuestionDetailBiz iQuestionDetailBiz;

    public QuestionDetailPresenter(IQuestionDetailView iQuestionDetailView) {
        this.iQuestionDetailView = iQuestionDetailView;
        this.iQuestionDetailBiz = new QuestionDetailBiz();
    }

    @Override
    public void loadingQuestionDetail(Context context, Question question) {
        iQuestionDetailView.showProgress();
        iQuestionDetailBiz.loadingQuestionDetail(context, question, new OnQuestionDetailListener() {
            @Override
            public void questionDetailSuccess(Chat chat) {
                // Both setQuestionDetailAdapter and showDocInfo get the same Chat, adapter first;
                // a false result or a failure leaves the view without this data.
                if (chat.isResult()) {
                    iQuestionDetailView.hideProgress();
                    iQuestionDetailView.setQuestionDetailAdapter(chat);
                    iQuestionDetailView.showDocInfo(chat);
                } else {
                    iQuestionDetailView.hideProgress();
                }
            }

            @Override
            public void questionDetailFailed(String msg) {
                iQuestionDetailView.hideProgress();
            }
        });
    }
}
