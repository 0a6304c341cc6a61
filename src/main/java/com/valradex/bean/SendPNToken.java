/*
 * Sends an application id, two token strings and an otherOs value. url() returns a static address,
 * and switchType stays 0 unless assigned directly.
 */
package com.valradex.bean;

import com.valradex.Data.MedUrl;

public class SendPNToken extends RequestBean{
    private String applicationId;
    private String hexin_pn_token;
    private String other_pn_token;
    private String otherOs;

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getHexin_pn_token() {
        return hexin_pn_token;
    }

    public void setHexin_pn_token(String hexin_pn_token) {
        this.hexin_pn_token = hexin_pn_token;
    }

    public String getOther_pn_token() {
        return other_pn_token;
    }

    public void setOther_pn_token(String other_pn_token) {
        this.other_pn_token = other_pn_token;
    }

    public String getOtherOs() {
        return otherOs;
    }

    public void setOtherOs(String otherOs) {
        this.otherOs = otherOs;
    }

    /**
     * Joined only from the token path and the version code, without URL_NAMESPACE and URL_POST. It
     * is public and non-final, so other code can replace the address that url() returns.
     */
    public static String url = MedUrl.REQUEST_POST_TOKEN + MedUrl.GET_IMAGE_VERSION_CODE;

    public String url() {
        return url;
    }

    public int switchType;

    public int getSwitchType() {
        return switchType;
    }
}
