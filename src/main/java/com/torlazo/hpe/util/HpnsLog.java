package com.torlazo.hpe.util;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Engine logging to logcat. The variants taking a Context prefix the message with its package
 * name, so the lines of several apps that embed the SDK can be told apart.
 */
public class HpnsLog {

	public static void trace(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void trace(String tag, Context context, String msg) {
		Log.d(tag, withPackage(context, msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, Context context, String msg) {
		Log.e(tag, withPackage(context, msg));
	}

	public static void nmsPrintStackTrace(Exception e) {
		Log.e("HpnsLog", nmsGetStactTrace(e));
	}

	/**
	 * Returns the stack trace of e as text and logs it.
	 */
	public static String nmsGetStactTrace(Exception e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		String trace = writer.toString();
		Log.e("HpnsLog", trace);
		return trace;
	}

	public static void nmsAssertException(Exception e) {
		Log.e("HpnsLog", "assert exception: " + Log.getStackTraceString(e));
	}

	private static String withPackage(Context context, String msg) {
		return context == null ? msg : "[" + context.getPackageName() + "] " + msg;
	}
}
