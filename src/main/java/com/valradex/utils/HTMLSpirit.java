package com.valradex.utils;

import com.solvelix.kst.KstUtil;

public class HTMLSpirit {

    /**
     * Strips HTML tags; the work is done by KstUtil.delHTMLTag.
     */
    public static String delHTMLTag(String htmlStr) {
        return KstUtil.delHTMLTag(htmlStr);
    }
}
