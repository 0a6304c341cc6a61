/*
 * Two helpers: one reads a whole InputStream into a String, and the other prints bytes as
 * uppercase hex.
 */
package com.valradex.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IOUtils {

    /***
     * 获取输入流中字符
     * @param inputStream 输入流
     * @return String 结果字符
     */
    public static String convertStreamToString(InputStream inputStream) {
        // InputStreamReader without a charset decodes with the platform default.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream)); //最外层使用的转换流
        StringBuilder stringBuilder = new StringBuilder(); //创建最终String的容器
        String temp = null;
        try {
            // readLine drops line breaks, so a stream holding "a\nb" comes back as "ab".
            while ((temp = bufferedReader.readLine()) != null) { //循环取出流中的数据
                stringBuilder.append(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A read error returns null, but the finally block still closes the stream, so callers
            // must not reuse it afterwards in any case.
            return null;
        } finally {//关闭输入流
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return stringBuilder.toString();
    }

    /**
     * Each byte becomes two uppercase hex digits, e.g. {0x0A, 0xFF} gives "0AFF", and the padding
     * below supplies the zero for values under 16.
     */
    public static String bytesToHexString(byte[] src) {
        String md5Str = "";
        for (int i = 0; i < src.length; i++) {
            String hex = Integer.toHexString(src[i] & 0xFF);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            md5Str += hex.toUpperCase();
        }
        return md5Str;
    }
}
