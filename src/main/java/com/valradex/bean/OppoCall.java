/*
 * Reports app activity with platform, version name and code, device id and ouId. Its switch type
 * is a constant, and its address is recomputed on every url() call instead of being held in a
 * static field.
 */
package com.valradex.bean;

import com.valradex.Data.MedUrl;

public class OppoCall extends RequestBean {
    /**
     * Every field here is a String that stays null until its setter runs, version_code included.
     */
    private String platform;
    private String  version_name ;
    private String  version_code ;
    private String  device_id ;
    private String  ouId ;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getVersion_code() {
        return version_code;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getOuId() {
        return ouId;
    }

    public void setOuId(String ouId) {
        this.ouId = ouId;
    }

    @Override
    public int getSwitchType() {
        // Constant 3 for every instance, with no switchType field to override it.
        return 3;
    }

    /**
     * A literal full address, not built from URL_NAMESPACE, so changes to the MedUrl namespace never
     * reach this request. Its host goes through MedUrl.server like every other.
     */
    @Override
    public String url() {
        return MedUrl.server("http://www.medservice.example:8081/api/valradex/chat_active");
    }
}
