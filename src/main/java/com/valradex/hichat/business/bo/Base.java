/*
 * Generic request and reply cycle for API calls. request() builds the subclass's contentObject,
 * serializes it to JSON and posts it. When the device reports no network, it sends nothing and
 * calls complete with an empty task instead. complete parses the bytes into the subclass's
 * parseObject type and classifies the outcome as a Pipe code. It then lets procReplyDataStore
 * persist the result and finally forwards to the listener. isRequesting keeps one instance from
 * having two calls in flight.
 */
package com.valradex.hichat.business.bo;

import com.alibaba.fastjson.JSON;
import com.valradex.hichat.business.Pipe;
import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.common.EnumConstants;
import com.valradex.hichat.business.net.Http;
import com.valradex.hichat.business.net.RequestTask;
import com.valradex.hichat.common.GlobalData;
import com.valradex.hichat.model.ActionInfo;
import com.valradex.hichat.util.DeviceInfo;
import com.valradex.hichat.util.MLog;

public abstract class Base<T_C extends com.valradex.hichat.model.request.Base, T_P extends com.valradex.hichat.model.response.Base>

        implements Pipe {

    /**
     * Set in request and cleared in complete or cancel; while true, further request calls return
     * at once.
     */
    protected boolean isRequesting = false;
    RequestTask task = null;
    protected Pipe listener = null;

    public void setListener(Pipe listener) {
        this.listener = listener;
    }

    public boolean isRequesting() {
        return isRequesting;
    }

    public void request() {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        // 先判断系统网络是否可用, 如果不可用则不请求
        if (DeviceInfo.isNetworkReady(Config.getContext())) {
            task = Http.instance().post(getUrl(), constructData(), this);
        } else {
            // Builds a task without sending it, so that the null parse data takes the same path
            // through complete as a real reply without data.
            task = new RequestTask(getUrl(), constructData(), this);
            task.setParseData(null);
            complete(task, null, NET_FAIL);
        }

    }

    /**
     * Subclasses call this from contentObject, then set the action id and user account on the
     * fresh ActionInfo.
     */
    public void initRequestData(com.valradex.hichat.model.request.Base base) {
        base.setSystemInfo(GlobalData.instance().getSystemInfo());
        base.setClientInfo(GlobalData.instance().getClientInfo());
        ActionInfo info = new ActionInfo();
        base.setActionInfo(info);
    }

    public void procRequestDataStore(T_C c) {

    }

    private byte[] constructData() {
        T_C base = (T_C) contentObject();
        procRequestDataStore(base);
        String data = JSON.toJSONString(base);
        MLog.info("hichat api send data: \n\t" + data);
        return data.getBytes();
    }

    protected T_P parseData(byte[] data) {
        try {
            // parseObject only supplies the target class; that instance is replaced by the JSON
            // result. Any exception yields null, which complete reports as PARSE_FAIL.
            T_P base = (T_P) parseObject();
            base = JSON.parseObject(data, base.getClass());
            return base;
        } catch (Exception ex) {
            MLog.info("base parseData" + ex.toString());
        }
        return null;
    }

    public void cancel() {
        if (task != null) {
            task.setListener(null);
            Http.instance().cancel(task);
            task = null;
        }
        isRequesting = false;
    }

    public void start() {
        request();
    }

    public void close() {
        cancel();
    }

    @Override
    public void complete(Object sender, Object obj, int err) {
        isRequesting = false;
        RequestTask task = (RequestTask) sender;

        T_P p = null;
        // The incoming err is discarded and recomputed: null bytes give NET_FAIL, unparsable bytes
        // PARSE_FAIL, and a nonzero server code SERVER_ERROR (a reply with code 3 lands here).
        // Otherwise the result is NET_SUCCESS.
        if (task.getParseData() == null) {
            err = Pipe.NET_FAIL;
            MLog.info("hichat api recieve data fail: \n" +
                    "\tnetwork unavailable, check local network, or server can't connect!");
        } else {
            p = parseData(task.getParseData());
            if (p != null) {
                // 可根据err信息再自定义
                if (p.getCode() != 0) {
                    err = Pipe.SERVER_ERROR;
                    MLog.info("hichat api recieve data fail: \n" +
                            "\tserver error, and result info : < " + "result code : " + p.getCode() + ", result msg : " + p.getMessage() + " >");
                } else {
                    err = Pipe.NET_SUCCESS;
                    MLog.info("hichat api recieve data success: \n" +
                            "\t" + JSON.toJSONString(p));
                }
            } else {
                err = Pipe.PARSE_FAIL;
                MLog.info("hichat api recieve data fail: \n" +
                        "\tjson data can't parse, check data format from server!");
            }
        }

        // Runs on every outcome with p possibly null, so subclasses must check err before touching
        // p; storage happens before the listener is told.
        procReplyDataStore(p, err);
        if (listener != null) {
            listener.complete(this, p, err);
        }
    }

    public abstract T_C contentObject();

    public abstract T_P parseObject();

    public abstract void procReplyDataStore(T_P p, int err);

    /**
     * Subclasses may override this to post to a different endpoint.
     */
    public String getUrl() {
        return EnumConstants.BASE_URL;
    }
}
