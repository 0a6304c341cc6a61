package com.valradex.hichat.model;

/**
 * Parameters of a list request: the user whose chats or doctors are listed.
 */
public class ReqParam {

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
