/*
 * Callbacks a view implements so a caller can show or hide progress, with separate calls for
 * footer loading, and pass in `HealthInfos` to set or refresh its list adapter.
 */
package com.valradex.view;

import com.valradex.model.HealthInfos;

public interface IHealthInfoView {

    void showProgress();

    void hideProgress();

    void notifyDataChangeToAdapter(HealthInfos dListBean);

    void footLoadingDataShowProgress();
    void footLoadingDataHideProgress();

    void setHealthListAdapter(HealthInfos infos);


}
