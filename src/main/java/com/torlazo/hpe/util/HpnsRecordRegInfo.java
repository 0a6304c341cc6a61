package com.torlazo.hpe.util;

import com.torlazo.hpe.jni.HpnsPlatformAdapter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Record of the registration results the engine returns, one line each, in
 * <SD card or data dir>/nqhpns/reginfo.log. The file is started anew when it passes 1 MB.
 */
public class HpnsRecordRegInfo {
	public static final String TAG = "HpnsRecordRegInfo";
	private static final long MAX_FILE_SIZE = 1024 * 1024;
	private static File mLogFile;

	public static synchronized void regInfoLogInit() {
		String root = HpnsPlatformAdapter.getSDCardPath();
		if (root.length() == 0) {
			HpnsLog.error(TAG, "regInfoLogInit | no storage path!");
			return;
		}
		File dir = new File(root, "nqhpns");
		if (!dir.exists() && !dir.mkdirs()) {
			HpnsLog.error(TAG, "regInfoLogInit | can not create " + dir);
			return;
		}
		mLogFile = new File(dir, "reginfo.log");
		if (mLogFile.length() > MAX_FILE_SIZE) {
			mLogFile.delete();
		}
	}

	public static synchronized void saveRegInfoToFile(String packageName, int appId, String regId, int code) {
		if (mLogFile == null) {
			HpnsLog.error(TAG, "saveRegInfoToFile | log is not initialised!");
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		FileWriter writer = null;
		try {
			writer = new FileWriter(mLogFile, true);
			writer.write(time + " packageName=" + packageName + ", appId=" + appId + ", regId=" + regId
					+ ", code=" + code + "\n");
		} catch (IOException e) {
			HpnsLog.nmsPrintStackTrace(e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					HpnsLog.nmsPrintStackTrace(e);
				}
			}
		}
	}
}
