package com.valradex.hichat.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64 encoding of attachments, whose bytes travel in Java strings one char per byte
 * (ISO-8859-1).
 */
public class Utility {

    /**
     * Encodes a string holding one char per byte (ISO-8859-1) as Base64 text on one line.
     */
    public static String base64Encode(String data) throws UnsupportedEncodingException {
        return android.util.Base64.encodeToString(data.getBytes("ISO-8859-1"), android.util.Base64.NO_WRAP);
    }
}
