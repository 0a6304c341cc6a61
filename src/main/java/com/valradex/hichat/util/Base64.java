package com.valradex.hichat.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64 decoding of attachments, whose bytes travel in Java strings one char per byte
 * (ISO-8859-1).
 */
public class Base64 {

    /**
     * Decodes the Base64 text and returns the bytes as a string with one char per byte, so
     * getBytes("ISO-8859-1") gives the bytes back unchanged.
     */
    public static String base64Decode(String data) throws UnsupportedEncodingException {
        byte[] bytes = android.util.Base64.decode(data, android.util.Base64.DEFAULT);
        return new String(bytes, "ISO-8859-1");
    }
}
