package util;

import android.util.Log;

/**
 * Debug log output of the com.velvavan parts.
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
