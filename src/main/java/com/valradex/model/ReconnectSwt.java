/*
 * Pairs an int err code with a ReconnectSwtData payload, which stays null until
 * setReconnectSwtData is called.
 */
package com.valradex.model;

public class ReconnectSwt {

    private int err;
    private ReconnectSwtData reconnectSwtData;

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public ReconnectSwtData getReconnectSwtData() {
        return reconnectSwtData;
    }

    public void setReconnectSwtData(ReconnectSwtData reconnectSwtData) {
        this.reconnectSwtData = reconnectSwtData;
    }

}
