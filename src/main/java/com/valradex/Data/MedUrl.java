package com.valradex.Data;

/**
 * Server addresses and request names of the main API.
 * Most calls are URL_NAMESPACE + URL_POST + REQUEST_X + GET_IMAGE_VERSION_CODE, so URL_POST +
 * REQUEST_X already holds the '?'. The REQUEST_X values are also matched as substrings of a URL,
 * so none of them is the start of another.
 * Every absolute address goes through server(), the one server setting of the app.
 */
public class MedUrl {

    /**
     * Returns url with its "scheme://host[:port]" part replaced by the system property
     * "valradex.server" when that is set and not empty, else url unchanged.
     * For example, with valradex.server = "http://127.0.0.1:8000",
     * "http://www.medservice.example/h5_new/index.html" gives "http://127.0.0.1:8000/h5_new/index.html".
     */
    public static String server(String url) {
        String server = System.getProperty("valradex.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        int hostEnd = hostStart + 3;
        while (hostEnd < url.length() && "/?#".indexOf(url.charAt(hostEnd)) < 0) {
            hostEnd++;
        }
        return server + url.substring(hostEnd);
    }

    /** Main API base, without a trailing '/'. */
    public static final String URL_NAMESPACE = server("http://www.medservice.example");
    public static final String URL_POST = "/h5_new/server/app.php?";
    /** Appended after a query, so it starts with '&'. */
    public static final String GET_IMAGE_VERSION_CODE = "&imgversion=1";
    /** Image service; callers add "?key=...&type=...". */
    public static final String URL_NAMESPACE_IMAGE = URL_NAMESPACE + "/h5_new/server/image.php";

    /** WeChat AppID of the app (the same value WxPayUtil puts into PayReq.appId). */
    public static final String WXAPP_ID = "YOUR_WX_APP_ID";

    // Request names: URL_NAMESPACE + URL_POST + REQUEST_X
    public static final String REQUEST_JIHUO = "type=activate";
    public static final String REQUEST_UPD_ADDR_DETAIL = "type=updaddrdetail";
    public static final String REQUEST_GET_ALL_QTYPE_BY_APPID = "type=allqtypebyappid";
    public static final String REQUEST_INITCHATLIST = "type=initchatlist";
    public static final String REQUEST_QUESTIONLIST = "type=questionlist";
    public static final String REQUEST_USERCHATLIST = "type=userchatlist";
    public static final String REQUEST_USERALLCHATLIST = "type=userallchatlist";
    public static final String REQUEST_USER_ALL_CHATLIST_HIDE = "type=hideuserchat";
    public static final String REQUEST_GET_CHAT_QUESTION = "type=chatquestion";
    public static final String REQUEST_BOOKING = "type=addbooking";
    public static final String REQUEST_BOOKINGINFO = "type=bookinginfo";
    public static final String REQUEST_GETOFFICELIST = "type=officelist";
    public static final String REQUEST_TINT_UPDAPPINFO = "type=updappinfo";
    public static final String REQUEST_ADD_CONTAINING = "type=addcontaining";
    public static final String REQUEST_GETCHATBTNINFO = "type=chatbtninfo";
    public static final String REQUEST_WXCHATBN_COUNT = "type=wxchatbtncount";
    public static final String REQUEST_CHAT_POSTQUESTION = "type=postquestion";
    public static final String REQUEST_GETCITYID_BYGPSANDIP = "type=cityidbygpsandip";
    public static final String REQUEST_USER_RATING = "type=userrating";
    public static final String REQUEST_LOGIN = "type=login";
    public static final String REQUEST_STAT_SOURCE = "type=statsource";
    public static final String REQUEST_VALRADEX_VISIT = "type=valradexvisit";
    public static final String REQUEST_LOADINGHIDENLOC = "type=hidenlocaddrs";
    public static final String REQUEST_PAIDDOCTORLIST = "type=paiddoctorlist";
    public static final String REQUEST_GET_CHAT_QUESTION_BY_USERID = "type=replybyuserid";
    public static final String REQUEST_QUESTION_INFO_HISTORY = "type=questionhistory";
    public static final String REQUEST_DOCTORINFO_BY_CHATID = "type=doctorinfobychatid";
    public static final String REQUEST_CHAT_BACKTYPE = "type=chatbacktype";
    public static final String REQUEST_CASUAL_USER = "type=casualuser";
    public static final String REQUEST_REGISTER = "type=register";
    public static final String REQUEST_RESET_PASSWORD = "type=resetpassword";
    public static final String REQUEST_UPDATE_USERINFO = "type=upduserinfo";
    public static final String REQUEST_FEEDBACK = "type=feedback";
    public static final String REQUEST_CONTAININGLIST = "type=containinglist";
    public static final String REQUEST_BOOKINGLIST = "type=bookinglist";
    public static final String REQUEST_CRASH = "type=crash";
    /** GeneralPostRequest sends the push token as "token" to URLs that contain this. */
    public static final String REQUEST_BIND_USERID_PNTOKEN = "type=binduseridpntoken";
    /** GeneralPostRequest sends the user id as "token" to URLs that contain this. */
    public static final String REQUEST_CITY_TYPE_GET_HOSPITAL_INFO = "type=cityhospitalinfo";
    /** A full URL, used without URL_NAMESPACE and URL_POST. */
    public static final String REQUEST_POST_TOKEN = URL_NAMESPACE + URL_POST + "type=postpntoken";

    // Favourites: "http://" + share host from the reply + REQUEST_CONTAINING_URL_X + typeid
    public static final String REQUEST_CONTAINING_URL_ZIXUN = "/h5_new/zixun.html?id=";
    public static final String REQUEST_CONTAINING_URL_BAIKE = "/h5_new/baike.html?id=";

    /** Six %s: appid, fingerPrint, location, category, searchId, makeId. */
    public static final String ADS_UNSOLD = URL_NAMESPACE + URL_POST
            + "type=unsoldads&appid=%s&fingerprint=%s&location=%s&category=%s&searchid=%s&makeid=%s";
    /** Callers add the query parameters. */
    public static final String SPLASH_ADS_URL = URL_NAMESPACE + "/h5_new/server/splashads.php";
    /** Callers append "&depart_id=...". */
    public static final String QLIST_ADS_URL = URL_NAMESPACE + URL_POST + "type=qlistads";
    /** Callers append "?type=doctorinfo&...". */
    public static final String H5_DOC_INFO = URL_NAMESPACE + "/h5_new/doctorinfo.html";
    /** Callers append the appid, then "&addrdetail=". */
    public static final String GET_INDEX_HTML = URL_NAMESPACE + URL_POST + "type=indexhtml&appid=";
    /** Callers append the appid, then "&chatid=...". */
    public static final String URL_CHAT_FEEDBACK = URL_NAMESPACE + "/h5_new/chatfeedback.html?appid=";
    /** Callers append the hospital id. */
    public static final String URL_PAIDCONSULTING_HINT = URL_NAMESPACE + URL_POST + "type=paidconsultinghint&medhid=";
    public static final String URL_LEFT_HANDS_DOCTOR = URL_NAMESPACE + "/h5_new/lefthandsdoctor.html";

    // Home pages: the online ones get "?appid=..." appended; the local ones are paths under
    // LocalH5Util.localh5Path, where local_h5.zip is unpacked into local_h5/.
    public static final String FRAG_HOME_URL = URL_NAMESPACE + "/h5_new/index.html";
    public static final String FRAG_HOME_URL_ALL = URL_NAMESPACE + "/h5_new/index_all.html";
    public static final String FRAG_HOME_URL_SMJK = URL_NAMESPACE + "/h5_new/index_smjk.html";
    public static final String LOCAL_H5_INDEX = "local_h5/index.html";
    public static final String LOCAL_H5_INDEX_ALL = "local_h5/index_all.html";
    public static final String LOCAL_H5_INDEX_SMJK = "local_h5/index_smjk.html";
    /** The zip of the local home pages; its Last-Modified header is the version. */
    public static final String LOCAL_H5_NEW = URL_NAMESPACE + "/h5_new/local_h5.zip";

    // Web chats
    /** Callers append "type=...&...". */
    public static final String LX_WEB_SWT_URL = URL_NAMESPACE + "/h5_new/server/webchat.php?";
    /** Callers append the chat id. */
    public static final String WEBKST_UPLOAD = URL_NAMESPACE + "/webchat/upload/";
    /** Callers append the chat id, then "?imei=...". */
    public static final String WEBKST_CLOSE = URL_NAMESPACE + "/webchat/userclose/";
    /** Relative to SwtUtil.URL (which ends with '/'); callers append "/" + user id. */
    public static final String URL_SWT_MYCHATS = "mychats";

    // WeChat orders and payment
    public static final String URL_WX_ORDER = URL_NAMESPACE + "/wxorder/prepay";
    public static final String URL_WX_ORDER_CONSULTING = URL_NAMESPACE + "/wxorder/consulting";
    public static final String URL_WX_ORDER_KOUQIANG = URL_NAMESPACE + "/wxorder/kouqiang";
    public static final String URL_WX_ORDER_UNIFY_ORDER = URL_NAMESPACE + "/wxorder/unifyorder";
    /** Callers append "?userId=". */
    public static final String URL_WX_ORDER_GET_ORDER = URL_NAMESPACE + "/wxorder/orders";
    /** Callers append the user id. */
    public static final String URL_WX_ORDER_CON_LIST = URL_NAMESPACE + "/wxorder/consultings?userId=";
    /** Callers append the department type, then "&addrdetail=". */
    public static final String URL_WX_ORDER_PRODUCT_SHOW = URL_NAMESPACE + "/wxorder/product/show?departType=";
    /** Pages of the department tabs; the department type is appended. */
    public static final String URL_WX_ORDER_PRODUCT_LIST = URL_NAMESPACE + "/wxorder/product/list.html?departType=";
    public static final String URL_WX_ORDER_PRODUCT_HOS_LIST = URL_NAMESPACE + "/wxorder/product/hospitals.html?departType=";
    public static final String URL_WX_ORDER_PRODUCT_DOC_LIST = URL_NAMESPACE + "/wxorder/product/doctors.html?departType=";
}
