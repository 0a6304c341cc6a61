package com.valradex.hichat.model.request;

import com.valradex.hichat.model.ActionInfo;
import com.valradex.hichat.model.ClientInfo;
import com.valradex.hichat.model.SystemInfo;

/**
 * Envelope of every chat server request: the phone, the client, and the action asked for.
 */
public class Base {

    private SystemInfo systemInfo;
    private ClientInfo clientInfo;
    private ActionInfo actionInfo;

    public SystemInfo getSystemInfo() {
        return systemInfo;
    }

    public void setSystemInfo(SystemInfo systemInfo) {
        this.systemInfo = systemInfo;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public ActionInfo getActionInfo() {
        return actionInfo;
    }

    public void setActionInfo(ActionInfo actionInfo) {
        this.actionInfo = actionInfo;
    }
}
