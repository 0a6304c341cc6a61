/*
 * Reports a visit with a type number and two type strings. url() returns a static address joined
 * once from MedUrl parts, and getSwitchType() reads the public switchType field.
 */
package com.valradex.bean;

import com.valradex.Data.MedUrl;

/**
 * Request for MedUrl.REQUEST_VALRADEX_VISIT. visit_type defaults to 0, and the two string fields
 * default to null.
 */
public class ValraDexVisit extends RequestBean {

    private int visit_type;

    public int getVisit_type() {
        return visit_type;
    }

    public void setVisit_type(int visit_type) {
        this.visit_type = visit_type;
    }

    private String valradex_type;

    public String getValradex_type() {
        return valradex_type;
    }

    public void setValradex_type(String valradex_type) {
        this.valradex_type = valradex_type;
    }

    private String valradex_child_type;

    public String getValradex_child_type() {
        return valradex_child_type;
    }

    public void setValradex_child_type(String valradex_child_type) {
        this.valradex_child_type = valradex_child_type;
    }

    /**
     * Shared by all instances and built once at class load.
     */
    private static String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST
            + MedUrl.REQUEST_VALRADEX_VISIT + MedUrl.GET_IMAGE_VERSION_CODE;

    @Override
    public String url() {
        return url;
    }
    /**
     * Public with no setter and no initializer, so getSwitchType() reports 0 unless another class
     * assigns it.
     */
    public int switchType;

    @Override
    public int getSwitchType() {
        return switchType;
    }
}
