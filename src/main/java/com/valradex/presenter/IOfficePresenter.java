package com.valradex.presenter;

import android.content.Context;

public interface IOfficePresenter {
    /**
     * Loads offices for addrDetail. OfficePresenter leaves the version variant empty.
     */
    void loadingOffice(Context context, String addrDetail);
    void loadingOfficeByVersion(Context context, String userId);
}
