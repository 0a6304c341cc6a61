/*
 * Request body that adds one ReqParam to Base; getReqParam returns null until setReqParam has been
 * called.
 */
package com.valradex.hichat.model.request;

import com.valradex.hichat.model.ReqParam;

public class DoctorList extends Base {
    private ReqParam reqParam;

    public ReqParam getReqParam() {
        return reqParam;
    }

    public void setReqParam(ReqParam reqParam) {
        this.reqParam = reqParam;
    }
}
