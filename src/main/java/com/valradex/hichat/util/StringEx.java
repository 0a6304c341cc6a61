package com.valradex.hichat.util;

import com.valradex.utils.AlgorithmUtils;

/**
 * String helpers.
 */
public class StringEx {

    /**
     * MD5 of the UTF-8 bytes of str, as 32 lowercase hex digits.
     */
    public static String MD5(String str) {
        return AlgorithmUtils.md5Encode(str);
    }
}
