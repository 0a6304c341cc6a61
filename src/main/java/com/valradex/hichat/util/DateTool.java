package com.valradex.hichat.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date text for the chat lists.
 */
public class DateTool {

    /**
     * The date of a time in milliseconds, as "yyyy-MM-dd".
     */
    public static String getDispTimeStr(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(timeMillis));
    }
}
