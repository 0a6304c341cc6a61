package com.valradex.presenter;

import android.content.Context;

public interface IOfficePresenter {
    /**
     * Loads offices for userId. OfficePresenter leaves the version variant empty.
     */
    void loadingOffice(Context context, String userId);
    void loadingOfficeByVersion(Context context, String userId);
}
