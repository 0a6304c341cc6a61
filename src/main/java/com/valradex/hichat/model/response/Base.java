package com.valradex.hichat.model.response;

/**
 * Envelope of every chat server reply. code 0 means success; message explains any other code.
 */
public class Base {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
