/*
 * Keeps a local copy of an H5 bundle under AttachPath.basePath, seeding it from a packaged asset
 * on first run and replacing it when the server copy changes. setHandler must run first so the
 * static Context is set. isUpdateLocalH5 works on a new thread: it unpacks the asset when no
 * version is stored, sends a HEAD request whose Last-Modified header replaces the static
 * lastModified, and downloads again when the stored version lacks that stamp's prefix. A finished
 * download is unpacked, the stamp saved as the version and a package-scoped broadcast sent.
 */
package com.valradex.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valradex.Data.MedUrl;
import com.valradex.hichat.common.AttachPath;
import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import okhttp3.Call;

public class LocalH5Util {

    /**
     * Both the downloaded zip and the unpacked folder local_h5/ live under this directory.
     */
    public static String localh5Path = AttachPath.basePath + "localh5/";
    private static Context mContext;
    /**
     * Shared by the HEAD check and the download callback; holds the built-in stamp until a
     * Last-Modified header replaces it.
     */
    private static String lastModified = "Tue, 15 May 2018 08:47:14 GMT";

    public static void setHandler(Context mContext) {
        // Only the application context is kept, so the static field holds no activity.
        LocalH5Util.mContext = mContext.getApplicationContext();
    }

    public static void isUpdateLocalH5() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                String h5version = MedPreference.getH5version(mContext);
                try {
                    // An empty stored version means nothing has been unpacked yet, so the bundled
                    // asset is copied and extracted before the network check.
                    if (TextUtils.isEmpty(h5version)) {
                        copyBigDataToSD(mContext);
                        upZipFile();
                    }
                    URL url = new URL(MedUrl.LOCAL_H5_NEW);
                    HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
                    // HEAD fetches headers only; a code of 300 or more is logged but the headers
                    // are still read.
                    urlcon.setRequestMethod("HEAD");
                    int code = urlcon.getResponseCode();
                    if (code >= 300) {
                        MLog.error("HTTP Request is not success, Response code is " + code);
                    }
                    printResponseHeader(urlcon);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    MLog.error("isUpdateLocalH5    e1.toString()" + e1.toString());
                }
                // Runs even when the HEAD request failed, using the previous stamp; only its first
                // 19 characters must appear in the stored version, which is saved whole.
                if (!h5version.contains(lastModified.substring(0, 19))) {
                    downloadLocalH5();
                }
            }
        }).start();

    }

    public static void downloadLocalH5() {
        MLog.error("downloadLocalH5    ");
        // Asynchronous download saved under localh5Path as local_h5.zip, the same path upZipFile
        // reads.
        OkHttpUtils//
                .get()//
                .url(MedUrl.LOCAL_H5_NEW)//
                .build()//
                .execute(new FileCallBack(localh5Path, "local_h5.zip") {
                    @Override
                    public void inProgress(float progress, long total) {

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        MLog.error("downloadLocalH5    onError" + e.toString());
                    }

                    @Override
                    public void onResponse(File file) {
                        // Only a positive byte count counts as success; 0 for an empty archive, -1
                        // for a zip error or -2 for other failures leave the stored version
                        // unchanged, so the next check downloads again.
                        long res = upZipFile();
                        if (res > 0) {
                            MedPreference.setH5version(mContext, lastModified);
                            Intent intent1 = new Intent("com.valradex.localh5");
                            // setPackage limits delivery to receivers inside this app.
                            intent1.setPackage(mContext.getPackageName());
                            mContext.sendBroadcast(intent1);
                        }
                    }

                });

    }

    /**
     * Streams the asset in 1 KB chunks; the nested finally blocks close input then output even
     * when a read or write throws, and the IOException still reaches the caller.
     */
    public static void copyBigDataToSD(Context mContext) throws IOException {
        File file = new File(localh5Path);
        if (!file.exists()) {
            file.mkdirs();
        }
        OutputStream myOutput = new FileOutputStream(localh5Path + "local_h5.zip");
        try {
            InputStream myInput = mContext.getAssets().open("local_h5.zip");
            try {
                byte[] buffer = new byte[1024];
                int length = myInput.read(buffer);
                while (length > 0) {
                    myOutput.write(buffer, 0, length);
                    length = myInput.read(buffer);
                }
                myOutput.flush();
            } finally {
                myInput.close();
            }
        } finally {
            myOutput.close();
        }
    }

    /**
     * 解压zip到指定的路径
     */
    @SuppressWarnings("rawtypes")
    public static long upZipFile() {
        // Returns total bytes written across all entries, -1 on ZipException and -2 on any other
        // exception; entries written before a failure stay on disk.
        String filePath = localh5Path + "local_h5.zip";
        String strPath = localh5Path + "local_h5/";
        long result = 0;
        ZipFile zfile = null;
        try {
            zfile = new ZipFile(filePath);
            // The canonical folder path plus a trailing separator is the prefix every output file
            // must have.
            String basePath = new File(strPath).getCanonicalPath() + File.separator;
            Enumeration zList = zfile.entries();
            ZipEntry ze = null;
            while (zList.hasMoreElements()) {
                ze = (ZipEntry) zList.nextElement();
                if (ze.isDirectory()) {
                    continue;
                }
                File outFile = new File(strPath, ze.getName());
                // Skips entries whose names resolve outside the folder, e.g. ../x canonicalizes
                // beside local_h5 and fails the prefix test.
                if (!outFile.getCanonicalPath().startsWith(basePath)) {
                    MLog.error("upZipFile    skip entry " + ze.getName());
                    continue;
                }
                if (!outFile.getParentFile().exists()) {
                    outFile.getParentFile().mkdirs();
                }
                InputStream zis = zfile.getInputStream(ze);
                OutputStream os = new FileOutputStream(outFile);
                // The int count from copy widens to long here, so the sum across entries can
                // exceed what one entry returns.
                result += copy(zis, os);
                os.close();
            }
        } catch (ZipException e) {
            result = -1;
            e.printStackTrace();
        } catch (Exception e) {
            result = -2;
            e.printStackTrace();
        } finally {
            if (zfile != null) {
                try {
                    zfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Closes both streams, including the caller's os. An IOException partway through is rethrown
     * unchecked so the caller treats the unzip as failed. The int count limits one entry to about 2 GB.
     */
    private static int copy(InputStream is, OutputStream os) {
        byte[] whole = new byte[8 * 1024];
        int temp = 0;
        int total = 0;
        BufferedInputStream bis = new BufferedInputStream(is, whole.length);
        BufferedOutputStream bos = new BufferedOutputStream(os, whole.length);
        try {
            while ((temp = bis.read(whole, 0, whole.length)) != -1) {
                bos.write(whole, 0, temp);
                total += temp;
            }
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return total;
    }

    private static void printResponseHeader(HttpURLConnection http) throws UnsupportedEncodingException {
        Map<String, String> header = getHttpResponseHeader(http);

        for (Map.Entry<String, String> entry : header.entrySet()) {
            // The status line comes back with a null key and maps to an empty key, so it never
            // matches.
            String key = entry.getKey() != null ? entry.getKey() + ":" : "";
            // Header names are case-insensitive (a server may send "Last-modified").
            if (key.equalsIgnoreCase("Last-Modified:")) {
                // A later matching header overwrites an earlier one; no match leaves the previous
                // stamp in place.
                lastModified = entry.getValue();
            }
        }

    }

    private static Map<String, String> getHttpResponseHeader(HttpURLConnection http)
            throws UnsupportedEncodingException {
        Map<String, String> header = new LinkedHashMap<String, String>();
        // Walks headers by index until getHeaderField returns null; a repeated name keeps only its
        // last value, since the map is keyed by name.
        for (int i = 0; ; i++) {
            String value = http.getHeaderField(i);
            if (value == null)
                break;
            header.put(http.getHeaderFieldKey(i), value);
        }
        return header;
    }

}
