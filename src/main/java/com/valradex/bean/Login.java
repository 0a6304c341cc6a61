/*
 * Holds login input: mobile number, vocde, username, password and a type string, each null until
 * its setter runs. url() returns one fixed address joined from four MedUrl constants at class
 * load.
 */
package com.valradex.bean;

import com.valradex.Data.MedUrl;

public class Login extends RequestBean {
    private String mobileTel;

    public String getMobileTel() {
        return mobileTel;
    }

    public void setMobileTel(String mobileTel) {
        this.mobileTel = mobileTel;
    }

    private String vocde;

    public String getVocde() {
        return vocde;
    }

    public void setVocde(String vocde) {
        this.vocde = vocde;
    }

    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Static, so every Login instance shares the same address.
     */
    private static String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST + MedUrl.REQUEST_LOGIN + MedUrl.GET_IMAGE_VERSION_CODE;
    public String url() {
        return url;
    }

    /**
     * Public and without a setter, so getSwitchType() reports 0 unless another class assigns this
     * field.
     */
    public int switchType;

    @Override
    public int getSwitchType() {
        return switchType;
    }
    private  String   type ;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
