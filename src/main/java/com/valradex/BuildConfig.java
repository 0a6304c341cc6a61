package com.valradex;

/**
 * Written by hand, as the build has no Android Gradle plugin to generate it.
 * APPID selects the product: 1 is com.valradex.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.valradex";
    public static final int VERSION_CODE = 138;
    public static final String VERSION_NAME = "3.23.1106.1";
    public static final int APPID = 1;
}
