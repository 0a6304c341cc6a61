package com.valradex.app;

import android.app.Application;

/**
 * The Application class. It holds the city ids of the last city lookup (ChatListActivity), which
 * are sent with the unsold-ads request.
 */
public class MyApp extends Application {
    public static String cityid = "";
    public static String city2id = "";
}
