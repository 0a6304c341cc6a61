/*
 * Loads province names and codes, plus the city names and codes of each province, from Android
 * string-array resources into public static arrays, then maps each province name to its city
 * names. setCitys must run first with a Context: it stores the context, getCitys reads every array
 * through it, and then the map is filled. setCitys pairs cities[i] with cities_child[i], so the
 * hand-written row order must follow R.array.cities. All state is static and shared across the
 * process. A second setCitys call replaces the arrays and overwrites map entries that have the
 * same names.
 */
package com.valradex.chosecity;

import android.content.Context;

import com.valradex.R;

import java.util.HashMap;

public class DataProvider {
    /**
     * Province names in R.array.cities order; setCitys takes its loop length from this array's
     * length.
     */
    public static String[] cities;
    /**
     * Codes read from R.array.cities_code and replaced on each getCitys call.
     */
    public static String[] cities_code;
    /**
     * One row of city names per province, in the fixed order written in getCitys; for the map to
     * be right, row i must belong to cities[i].
     */
    public static String[][] cities_child;
    /**
     * One row of city codes per province, in the same order as cities_child.
     */
    public static String[][] cities_child_code;
    /**
     * Province name to city-name array. It is created once in the static initializer so that it
     * exists before setCitys, and it is never cleared.
     */
    public static HashMap<String, String[]> details;
    /**
     * Set by setCitys and read by getCitys; calling getCitys before any setCitys throws
     * NullPointerException.
     */
    private static Context mContext;

    static {
        details = new HashMap<String, String[]>();
    }

    public static void setCitys(Context context) {
        mContext=context;
        getCitys();
        // cities_child must have at least as many rows as cities has names: it has 34 rows, so if
        // cities had 35 entries the last index would throw ArrayIndexOutOfBoundsException. If
        // cities is shorter, the extra rows are never added to the map.
        int listItem = cities.length;
         for (int i = 0; i < listItem; i++)
            details.put(cities[i], cities_child[i]);
    }
    /**
     * Each call builds fresh arrays from the resources and replaces the public references.
     */
    public static void getCitys() {           //动态从xml取省和城市信息
            cities = mContext.getResources().getStringArray(R.array.cities);
            cities_code = mContext.getResources().getStringArray(R.array.cities_code);
            // 34 rows listed by hand; the trailing comma before the closing brace is legal in a
            // Java array initializer and adds no element.
            cities_child = new String[][]{
                    mContext.getResources().getStringArray(R.array.city_beijing_child),
                    mContext.getResources().getStringArray(R.array.city_shanghai_child),
                    mContext.getResources().getStringArray(R.array.city_tianjin_child),
                    mContext.getResources().getStringArray(R.array.city_guangdong_child),
                    mContext.getResources().getStringArray(R.array.city_fujian_child),
                    mContext.getResources().getStringArray(R.array.city_hainan_child),
                    mContext.getResources().getStringArray(R.array.city_anhui_child),
                    mContext.getResources().getStringArray(R.array.city_guizhou_child),
                    mContext.getResources().getStringArray(R.array.city_gansu_child),
                    mContext.getResources().getStringArray(R.array.city_guangxi_child),
                    mContext.getResources().getStringArray(R.array.city_hebei_child),
                    mContext.getResources().getStringArray(R.array.city_henan_child),
                    mContext.getResources().getStringArray(R.array.city_heilongjiang_child),
                    mContext.getResources().getStringArray(R.array.city_hubei_child),
                    mContext.getResources().getStringArray(R.array.city_hunan_child),
                    mContext.getResources().getStringArray(R.array.city_jilin_child),
                    mContext.getResources().getStringArray(R.array.city_jiangsu_child),
                    mContext.getResources().getStringArray(R.array.city_jiangxi_child),
                    mContext.getResources().getStringArray(R.array.city_liaoning_child),
                    mContext.getResources().getStringArray(R.array.city_neimenggu_child),
                    mContext.getResources().getStringArray(R.array.city_ningxia_child),
                    mContext.getResources().getStringArray(R.array.city_qinghai_child),
                    mContext.getResources().getStringArray(R.array.city_shandong_child),
                    mContext.getResources().getStringArray(R.array.city_shanxi_child),
                    mContext.getResources().getStringArray(R.array.city_shanxi_sx_child),//shanxi
                    mContext.getResources().getStringArray(R.array.city_sichuan_child),
                    mContext.getResources().getStringArray(R.array.city_xizang_child),
                    mContext.getResources().getStringArray(R.array.city_xinjiang_child),
                    mContext.getResources().getStringArray(R.array.city_yunnan_child),
                    mContext.getResources().getStringArray(R.array.city_zhejiang_child),
                    mContext.getResources().getStringArray(R.array.city_chongqing_child),
                    mContext.getResources().getStringArray(R.array.city_xianggang_child),
                    mContext.getResources().getStringArray(R.array.city_taiwan_child),
                    mContext.getResources().getStringArray(R.array.city_aomen_child),

            };
            // The same 34 provinces in the same order as cities_child, so cities_child_code[i][j]
            // is the code for cities_child[i][j] when the resource arrays line up.
            cities_child_code = new String[][]{
                    mContext.getResources().getStringArray(R.array.city_beijing_child_code),
                    mContext.getResources().getStringArray(R.array.city_shanghai_child_code),
                    mContext.getResources().getStringArray(R.array.city_tianjin_child_code),
                    mContext.getResources().getStringArray(R.array.city_guangdong_child_code),
                    mContext.getResources().getStringArray(R.array.city_fujian_child_code),
                    mContext.getResources().getStringArray(R.array.city_hainan_child_code),
                    mContext.getResources().getStringArray(R.array.city_anhui_child_code),
                    mContext.getResources().getStringArray(R.array.city_guizhou_child_code),
                    mContext.getResources().getStringArray(R.array.city_gansu_child_code),
                    mContext.getResources().getStringArray(R.array.city_guangxi_child_code),
                    mContext.getResources().getStringArray(R.array.city_hebei_child_code),
                    mContext.getResources().getStringArray(R.array.city_henan_child_code),
                    mContext.getResources().getStringArray(R.array.city_heilongjiang_child_code),
                    mContext.getResources().getStringArray(R.array.city_hubei_child_code),
                    mContext.getResources().getStringArray(R.array.city_hunan_child_code),
                    mContext.getResources().getStringArray(R.array.city_jilin_child_code),
                    mContext.getResources().getStringArray(R.array.city_jiangsu_child_code),
                    mContext.getResources().getStringArray(R.array.city_jiangxi_child_code),
                    mContext.getResources().getStringArray(R.array.city_liaoning_child_code),
                    mContext.getResources().getStringArray(R.array.city_neimenggu_child_code),
                    mContext.getResources().getStringArray(R.array.city_ningxia_child_code),
                    mContext.getResources().getStringArray(R.array.city_qinghai_child_code),
                    mContext.getResources().getStringArray(R.array.city_shandong_child_code),
                    mContext.getResources().getStringArray(R.array.city_shanxi_child_code),
                    mContext.getResources().getStringArray(R.array.city_shanxi_sx_child_code),//shanxi
                    mContext.getResources().getStringArray(R.array.city_sichuan_child_code),
                    mContext.getResources().getStringArray(R.array.city_xizang_child_code),
                    mContext.getResources().getStringArray(R.array.city_xinjiang_child_code),
                    mContext.getResources().getStringArray(R.array.city_yunnan_child_code),
                    mContext.getResources().getStringArray(R.array.city_zhejiang_child_code),
                    mContext.getResources().getStringArray(R.array.city_chongqing_child_code),
                    mContext.getResources().getStringArray(R.array.city_xianggang_child_code),
                    mContext.getResources().getStringArray(R.array.city_taiwan_child_code),
                    mContext.getResources().getStringArray(R.array.city_aomen_child_code),
            };
    }
}
