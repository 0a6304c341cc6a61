/*
 * Callbacks a view implements for showing or hiding progress and for setting up a value picker
 * from `Offices`.
 */
package com.valradex.view;

import com.valradex.model.Offices;

public interface IOfficeView {
    void showProgress();
    void hideProgress();
    void valuePickerInit(Offices list);
}
