/*
 * Validates phone numbers, user names, passwords and verification codes with regular expressions
 * that must match the whole string.
 */
package com.valradex.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExUtil {

    public static String NMS_IM_GET_PHONENUM = "nms_im_get_phonenum";
    public static String NMS_IM_GET_WEB = "nms_im_get_phonenum";
    public static String NMS_IM_GET_EMAIL = "nms_im_get_phonenum";

    public static final int NMS_IM_PHONENUM = 10;
    public static final int NMS_IM_WEB = 11;
    public static final int NMS_IM_EMAIL = 12;
    public static final int NMS_IM_PAY = 13;


    public static boolean isMobileNO(String mobiles){

        // Eleven digits, starting with 1 followed by a digit from 3 to 9: "13800000000" passes,
        // "12800000000" fails. There is no empty check here, and a null argument throws from
        // matcher.
        Pattern p = Pattern.compile("(^1[3457689][0-9]{9}$)");

        Matcher m = p.matcher(mobiles);

        return m.matches();

    }

    public static boolean isUserName(String username){

        // 6 to 45 characters of ASCII letters, digits, underscore or CJK ideographs in U+4E00 to
        // U+9FA5; each ideograph counts as one character.
        Pattern p = Pattern.compile("[A-Za-z0-9_\\u4e00-\\u9fa5]{6,45}");

        Matcher m = p.matcher(username);

        return m.matches();

    }

    public static boolean isPwd(String pwd){
        if (TextUtils.isEmpty(pwd)) {
            return false;
        }
        // Symbols fail as well: "abc_123" passes, and "abc12" fails for being too short.
        Pattern p = Pattern.compile("[A-Za-z0-9_]{6,30}");// 设不出现中文

        Matcher m = p.matcher(pwd);

        return m.matches();

    }

    public static boolean isVcode(String vcode) {
        if (TextUtils.isEmpty(vcode)) {
            return false;
        }
        // Three to six ASCII digits: "1234" passes, while "12" and "1234567" fail.
        Pattern pattern = Pattern.compile("[0-9]{3,6}");
        Matcher matcher = pattern.matcher(vcode);
        return matcher.matches();
    }
}
