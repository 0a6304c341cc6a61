/*
 * Callbacks a view implements for progress display and for receiving a `Chat` both for its adapter
 * and for its doctor-info display.
 */
package com.valradex.view;

import com.valradex.model.Chat;

public interface IQuestionDetailView {
    void showProgress();
    void hideProgress();
    void setQuestionDetailAdapter(Chat chat);
    void showDocInfo(Chat chat);
}
