/*
 * Contract for loading a question list by type and child type, plus a later page from lastTime.
 */
package com.valradex.presenter;

import android.content.Context;

public interface IQuestionListPresenter {
    void loadingQuestionList(Context context, String type, String typeChild);
    void loadingQuestionListByLastTime(Context context, String type, String typeChild, String lastTime);
}
