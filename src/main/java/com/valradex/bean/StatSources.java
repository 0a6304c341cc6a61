/*
 * Carries one statistics event: click type, type ids, device, city, address, user, question and
 * app id. url() returns a public static address, and appid is filled from the build configuration
 * when the object is created.
 */
package com.valradex.bean;

import com.valradex.BuildConfig;
import com.valradex.Data.MedUrl;

public class StatSources extends RequestBean {

    /**
     * Public and not final, so any class can reassign it. url() returns whatever value it holds at
     * call time, for all instances.
     */
    public static String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST
            + MedUrl.REQUEST_STAT_SOURCE + MedUrl.GET_IMAGE_VERSION_CODE;

    /**
     * The three ints start at 0, so an event with no click or type set reads as 0 rather than as
     * missing.
     */
    private int clicktype;
    private int typeid;
    private int typechildid;
    /**
     * The String fields stay null until set.
     */
    private String deviceid;
    private String cityid;
    /**
     * Taken from BuildConfig.APPID at construction, and setAppid can replace it for one instance.
     */
    private int appid = BuildConfig.APPID;
    private String addrdetail;
    private String city2id;
    private String ptype;
    private String userid;

    private String questionid;

    public String getQuestionid() {
        return questionid;
    }

    public void setQuestionid(String questionid) {
        this.questionid = questionid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getClicktype() {
        return clicktype;
    }

    public void setClicktype(int clicktype) {
        this.clicktype = clicktype;
    }

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public int getTypechildid() {
        return typechildid;
    }

    public void setTypechildid(int typechildid) {
        this.typechildid = typechildid;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }


    public String getAddrdetail() {
        return addrdetail;
    }

    public void setAddrdetail(String addrdetail) {
        this.addrdetail = addrdetail;
    }

    public String getCity2id() {
        return city2id;
    }

    public void setCity2id(String city2id) {
        this.city2id = city2id;
    }

    public String getPtype() {
        return ptype;
    }

    public void setPtype(String ptype) {
        this.ptype = ptype;
    }

    public String url() {
        return url;
    }

    /**
     * Public with no setter, so getSwitchType() gives 0 unless the field is assigned directly.
     */
    public int switchType;

    public int getSwitchType() {
        return switchType;
    }
}
