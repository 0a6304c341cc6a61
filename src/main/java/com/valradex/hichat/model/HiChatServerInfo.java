package com.valradex.hichat.model;

/**
 * Chat server address handed out at chat login.
 */
public class HiChatServerInfo {

    private String serverIp;
    private String serverPort;

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getServerPort() {
        return serverPort;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }
}
