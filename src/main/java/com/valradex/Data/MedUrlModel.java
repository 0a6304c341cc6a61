package com.valradex.Data;

/**
 * Markers that the home H5 pages put into their links. MedX5WebClient tests each with contains()
 * and splits the URL on it (a regex, so they hold no regex metacharacters). No marker appears
 * inside another.
 */
public class MedUrlModel {
    /** "valradex://depart/<id>" opens the department. */
    public static final String MED_URL_HOME_DEPART = "valradex://depart/";
    /** "valradex://depart2/<type>/<child>[/<ad key>]" opens a second-level department. */
    public static final String MED_URL_HOME_DEPART2 = "valradex://depart2/";
    /** "valradex://adsdepart/<id>" asks in an advertised department. */
    public static final String MED_URL_HOME_ADS_DEPART = "valradex://adsdepart/";
    public static final String MED_URL_HOME_NEWS = "valradex://news";
    public static final String MED_URL_QUICK_ASK = "valradex://quickask";
    /** In an article page URL, which is opened in the browser screen. */
    public static final String MED_URL_APPNEWSDETAIL = "type=appnewsdetail";
    /** "valradex://openurl/<url>" opens the url outside the app. */
    public static final String MED_URL_WEBVIEW_OPENURL = "valradex://openurl/";
    /** "valradex://webviewads/<url>" opens the url in the web chat screen. */
    public static final String MED_URL_WEBVIEW_ADS = "valradex://webviewads/";
    /** "valradex://webviewdepart/<url>" opens the url in the web chat screen after login. */
    public static final String MED_URL_WEBVIEW_DEPART = "valradex://webviewdepart/";
    /** "valradex://openchat/<corpId>/<kfid>" opens the WeChat customer service chat. */
    public static final String MED_URL_OPENCHAT = "valradex://openchat/";
    /** In a channel filter page URL, which is opened in the browser screen. */
    public static final String MED_URL_FILTER = "type=channelfilter";
}
