package com.valradex.hichat.util;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.valradex.hichat.business.dao.Config;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Log output of the chat SDK, written through android.util.Log under one tag. Errors are always
 * written; info and debug lines only while debugging is on (see init).
 */
public class MLog {

    private static final String TAG = "hichat";

    /**
     * On until init() has looked at the app, so lines logged before init are not lost.
     */
    private static boolean debugEnabled = true;

    /**
     * Turns info and debug output on for a debuggable build and off otherwise. Needs the context
     * in Config.
     */
    public static void init() {
        if (Config.getContext() != null) {
            debugEnabled = (Config.getContext().getApplicationInfo().flags
                    & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }

    public static void info(String msg) {
        if (debugEnabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        if (debugEnabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * Returns the stack trace of e as text, as printStackTrace would print it.
     */
    public static String getStactTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
