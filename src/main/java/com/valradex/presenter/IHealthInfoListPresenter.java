/*
 * Contract for loading a page of health items by qtype and offset.
 */
package com.valradex.presenter;

import android.content.Context;

public interface IHealthInfoListPresenter {
    void loadingHealthList(Context context, String qtype, int offset);
}
