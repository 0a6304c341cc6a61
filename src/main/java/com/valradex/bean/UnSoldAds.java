/*
 * Request with no parameters. url() returns a fixed MedUrl address, and the switch type is always
 * 0.
 */
package com.valradex.bean;

import com.valradex.Data.MedUrl;

public class UnSoldAds extends  RequestBean{

    private static String url = MedUrl.URL_NAMESPACE +
            MedUrl.URL_POST + MedUrl.REQUEST_ADD_CONTAINING + MedUrl.GET_IMAGE_VERSION_CODE;

    @Override
    public String url() {
        return url;
    }

    @Override
    public int getSwitchType() {
        return 0;
    }
}
