/*
 * Contract for a login action that takes only a Context.
 */
package com.valradex.presenter;

import android.content.Context;

public interface IUserLoginPresenter {
    void login(Context context);
}
