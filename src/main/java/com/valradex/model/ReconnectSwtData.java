/*
 * Holds hname, a url and an is_webview flag, all null or false until set. The flag is read through
 * is_webview() and written through setIs_webview().
 */
package com.valradex.model;

public class ReconnectSwtData {
    private String hname;
    private boolean is_webview;
    private String url;

    public String getHname() {
        return hname;
    }

    public void setHname(String hname) {
        this.hname = hname;
    }

    public boolean is_webview() {
        return is_webview;
    }

    public void setIs_webview(boolean is_webview) {
        this.is_webview = is_webview;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
