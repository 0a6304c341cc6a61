package com.valradex.app;

/**
 * The city ids of the last city lookup (ChatListActivity), which are sent with the unsold-ads
 * request. The manifest's application is com.velvavan.tec.app.MyApp.
 */
public class MyApp {
    public static String cityid = "";
    public static String city2id = "";
}
