/*
 * Serves as an uncaught exception handler that reports the crash and then ends the process.
 * uncaughtException builds a text report and, when the network is up, posts it from a background
 * thread. It also shows a toast from a thread with its own Looper, waits three seconds so both can
 * run, and then kills the process. The Context given at construction supplies the package name,
 * the network check, the request and the toast.
 */
package com.valradex.utils;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.valradex.R;
import com.valradex.bean.CrashBean;
import com.valradex.business.HttpBusiness;
import com.valradex.hichat.common.GlobalData;
import com.valradex.hichat.util.MLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 应用程序捕获异常
 * 
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {


    private Context act = null;

    public DefaultExceptionHandler(Context act) {
        this.act = act;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Both calls start their own threads and return at once, so only the sleep below gives
        // them time before the kill.
        sendCrashReport(ex);
        handleException();
        
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
        }
        // killProcess ends the process here, and System.exit with status 10 follows in case that
        // call returns.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    /**
     * Builds the report from the exception message, then each cause's printed stack trace from the
     * nearest cause outward, then the top-level stack frames one per line, with each frame also
     * logged.
     */
    private void sendCrashReport(Throwable mException) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(mException.getMessage() + "\n");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        Throwable cause = mException.getCause();
        while(cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        String result = sw.toString();
        pw.close();
        stringBuilder.append("\n" + "==========cause" + "========\n" + result
                + "\n" + "=============" + "exception" + "==============\n");
        StackTraceElement[] trace = mException.getStackTrace();
        for (int i = 0; i < trace.length; i++) {
            MLog.error("#### = "+trace[i].toString());
            stringBuilder.append(trace[i].toString() + "\n");
        }
        MLog.error("exceptionStr = " + stringBuilder);
        final String exceptionStr = String.valueOf(stringBuilder);
        final String appname = act.getPackageName();
        // Yields "Product Model: " followed by the device model, SDK level and release, separated
        // by commas.
        final String osversion = "Product Model: " + Build.MODEL + ","
                + Build.VERSION.SDK + "," + Build.VERSION.RELEASE;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
        // The memo field carries the crash time in local time, with three spaces between the date
        // and the time.
        final String memo = sdf.format(new Date());

        // With no network the report is dropped, and nothing is stored for later.
        if (NetUtil.getNetworkState(act)) {
            Thread req = new Thread() {
                @Override
                public void run() {
                    CrashBean params = new CrashBean();
                    params.setException(exceptionStr);
                    params.setAppname(appname);
                    params.setAppversion("3.23.1106.1");
                    params.setOsversion(osversion);
                    params.setDevice(GlobalData.instance().getSystemInfo().getDevice());
                    params.setMemo(memo);
                    params.setImei(GlobalData.instance().getSystemInfo().getImei());
                    // Passed a null callback, so the upload's outcome is not observed.
                    HttpBusiness.getInstance().requestCrash(act, params, null);
                }
            };
            req.start();
        }
    }

    /**
     * Toast提示用户程序即将退出。
     */
    private void handleException() {
        new Thread() {
            @Override
            public void run() {
                // Toast needs a Looper on the calling thread. loop() then keeps this thread alive
                // to show the toast until the process is killed.
                Looper.prepare();
                Toast.makeText(act, R.string.crash_exception_word, Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
    }

}
