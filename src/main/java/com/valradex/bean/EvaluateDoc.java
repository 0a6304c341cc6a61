/*
 * Carries the parameters of a user rating request. The setters fill the fields, url() returns a
 * fixed address built once from MedUrl parts, and getSwitchType() reports the public switchType
 * field.
 */
package com.valradex.bean;

import com.valradex.Data.MedUrl;

public class EvaluateDoc extends RequestBean {

    /**
     * Boxed Long, so chatid is null until set, unlike the int fields here, which start at 0.
     */
    private Long chatid;
    private int userid;
    private int chattype;
    private int marknum;
    private String summary;
    private String doctorid;
    private String linkId;
    private String siteId;

    public Long getChatid() {
        return chatid;
    }

    public void setChatid(Long chatid) {
        this.chatid = chatid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getChattype() {
        return chattype;
    }

    public void setChattype(int chattype) {
        this.chattype = chattype;
    }

    public int getMarknum() {
        return marknum;
    }

    public void setMarknum(int marknum) {
        this.marknum = marknum;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDoctorid() {
        return doctorid;
    }

    public void setDoctorid(String doctorid) {
        this.doctorid = doctorid;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    /**
     * Built once when the class loads by joining four MedUrl constants in order, so every instance
     * returns the same string.
     */
    private static String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST
            + MedUrl.REQUEST_USER_RATING + MedUrl.GET_IMAGE_VERSION_CODE;

    public String url() {
        return url;
    }

    /**
     * Public with no setter, so getSwitchType() returns 0 unless other code assigns this field
     * directly.
     */
    public int switchType;

    public int getSwitchType() {
        return switchType;
    }
}
