/*
 * Starts a health list load: shows the view's progress, then passes the view itself to
 * HealthInfoBiz instead of a listener, so any later view updates for this request come from
 * HealthInfoBiz.
 */
package com.valradex.presenter;

import android.content.Context;

import com.valradex.business.impl.HealthInfoBiz;
import com.valradex.view.IHealthInfoView;

public class HealthInfoListPresenter implements IHealthInfoListPresenter {
    private IHealthInfoView iHealthInfoView;
    private HealthInfoBiz healthInfoBiz;

    public HealthInfoListPresenter(IHealthInfoView ihealthInfoView) {
        this.iHealthInfoView = ihealthInfoView;
        healthInfoBiz = new HealthInfoBiz();
    }

    @Override
    public void loadingHealthList(Context context, String qtype, int offset) {
        iHealthInfoView.showProgress();
        healthInfoBiz.loadingHealthList(context, qtype, offset, iHealthInfoView);
    }

}
