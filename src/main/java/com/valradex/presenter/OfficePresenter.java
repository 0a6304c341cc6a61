/*
 * Loads offices for an address through OfficeBiz and gives them to the view's value picker on
 * success. Both outcomes hide progress; nothing in this class shows it, and the failure text is
 * not used.
 */
package com.valradex.presenter;

import android.content.Context;

import com.valradex.business.impl.OfficeBiz;
import com.valradex.business.interfaces.IOfficeBiz;
import com.valradex.business.listener.OnOfficeListener;
import com.valradex.model.Offices;
import com.valradex.view.IOfficeView;

public class OfficePresenter implements IOfficePresenter {
    public static final String TAG = "OfficePresenter";

    private IOfficeView iOfficeView;
    private IOfficeBiz iOfficeBiz;

    public OfficePresenter(IOfficeView iOfficeView) {
        this.iOfficeView = iOfficeView;
        this.iOfficeBiz = new OfficeBiz();
    }

    public void loadingOffice(Context context, String addrDetail) {
        // A new listener is made per call, each holding the view given to the constructor.
        iOfficeBiz.loadingOffice(context, addrDetail, new OnOfficeListener() {
            @Override
            public void officeSuccess(Offices offices) {
                iOfficeView.hideProgress();
                iOfficeView.valuePickerInit(offices);
            }

            @Override
            public void officeFailed(String info) {
                iOfficeView.hideProgress();
            }
        });
    }

    @Override
    public void loadingOfficeByVersion(Context context, String userId) {
    }
}
