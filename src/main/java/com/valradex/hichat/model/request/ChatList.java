/*
 * Request body that adds a single ReqParam to what Base carries; the field is null until set.
 */
package com.valradex.hichat.model.request;

import com.valradex.hichat.model.ReqParam;

public class ChatList extends Base {

    private ReqParam reqParam;

    public ReqParam getReqParam() {
        return reqParam;
    }

    public void setReqParam(ReqParam reqParam) {
        this.reqParam = reqParam;
    }
}
