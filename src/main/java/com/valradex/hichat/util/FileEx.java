package com.valradex.hichat.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for attachments on external storage.
 */
public class FileEx {

    /**
     * Root of the external storage, e.g. "/storage/emulated/0", without a trailing separator.
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * True when external storage is mounted and writable.
     */
    public static boolean getSDCardStatus() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * False for a null path, a missing file and a directory.
     */
    public static boolean isFileExisted(String path) {
        if (path == null) {
            return false;
        }
        return new File(path).isFile();
    }

    public static byte[] readFile(String path) throws IOException {
        FileInputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Writes data to path, replacing any old content and creating missing parent directories.
     * A failure is only logged.
     */
    public static void write(String path, byte[] data) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            MLog.error(MLog.getStactTrace(e));
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    MLog.error(e.toString());
                }
            }
        }
    }
}
