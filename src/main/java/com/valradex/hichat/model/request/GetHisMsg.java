package com.valradex.hichat.model.request;

import com.valradex.hichat.model.HisMsgParam;

/**
 * History request, with the chat and order carried in hisMsgParam.
 */
public class GetHisMsg extends Base {

    private HisMsgParam hisMsgParam;

    public HisMsgParam getHisMsgParam() {
        return hisMsgParam;
    }

    public void setHisMsgParam(HisMsgParam hisMsgParam) {
        this.hisMsgParam = hisMsgParam;
    }
}
