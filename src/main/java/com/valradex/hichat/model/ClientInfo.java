package com.valradex.hichat.model;

/**
 * Facts about the client sent with every chat server request. channelId 1 marks a polling
 * request.
 */
public class ClientInfo {

    private int channelId;
    private String version;
    private int appId;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }
}
