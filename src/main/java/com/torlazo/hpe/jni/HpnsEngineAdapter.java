/*
 * Loads the "hpe" native library when constructed and declares the native methods that drive the
 * push engine. The constructor first tries an absolute path inside the app's data directory. If
 * that fails, it falls back to the system library search. The native methods only work after one
 * of these loads has succeeded.
 */
package com.torlazo.hpe.jni;

import android.content.Context;

import com.torlazo.hpe.util.HpnsLog;

public class HpnsEngineAdapter {
	public static final String TAG = "HpnsEngineAdapter";
	/**
	 * Read only by the constructor, so changing it after an instance exists has no effect on which
	 * library is loaded.
	 */
	public String libname = "hpe";
	public HpnsEngineAdapter(Context context) {
		try {
			String pkgname = context.getPackageName();
			HpnsLog.trace(TAG, context, "load lib" + libname + ", so from current package");
			// For package "a.b" this loads "/data/data/a.b/lib/libhpe.so"; a missing file raises
			// UnsatisfiedLinkError, which triggers the fallback below.
			System.load("/data/data/" + pkgname + "/lib/lib" + libname + ".so"); //load the jni so of current package
		} catch (UnsatisfiedLinkError e) {
			// load library at the default data dir
			HpnsLog.trace(TAG, context, "load library at default data dir:" + e.getMessage());
			// Searches the app's native library directories for "libhpe.so"; an error here is not
			// caught and propagates out of the constructor.
			System.loadLibrary(libname); //load the default so
		}
	}
	
	/**
	 * Each native method needs a matching exported symbol in the loaded library, or the call
	 * throws UnsatisfiedLinkError.
	 */
	public native void nmSystemInit();
	
	public native void nmsSendMsgToEngine(int nMessageId, String mMessage);
	
	public native void nmsSystemDestroy();
	
	public native void nmsSendTimerMsgToEngine(int timerid);
	
    public native void nmsProcessDnsResult(int v);
    
    public native int nmsGetSessionId();
    
    public native int nmsGetLocalSessionId();
    
    public native int nmsGetServerIP();
    
    public native int nmsGetServerPort();
    
    public native String nmsGetDNSHost();
    
    public native int nmsGetchannelId();
    
    public native String nmsGetServiceDns();
    
    public native String nmsGetServiceIp();
    
    public native String nmsGetVersion();

    public native int nmsGetMajorVersion();
    
    public native int nmsGetMinorVersion();
    
    public native void nmsCloseLog();
    
    public native void nmsInitLog();
    
    public native String nmsGetHID();
    
    public native int nmsCheckUpgrade();
    
    public native int nmsGetStatus();
    
    public native void nmsProcessNetworkStatechanged(int type);
    
    public native void nmsSendAuthReqToEngine(int appid, String signString);
    
    public native String nmsQueryRegIdViaAppId(int appid);
    
    public native void nmsRestPushSeverInfo(String ip, String dns, int port, int tcpPort, int portNum);
    
    public native void nmsSendUnReqToEngine(int appid, String signString);
}
