/*
 * Contract for the splash-time loading step, given only a Context.
 */
package com.valradex.presenter;

import android.content.Context;

public interface ISplashPresenter {
    void loadingActivateAndLocation(Context context);
}
