/*
 * Reads the package name, version name and version code from an APK file on disk through the
 * PackageManager taken at construction. Each method parses the archive again and has its own
 * fallback when the file can't be parsed.
 */
package com.valradex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 安装包工具
 *
 */
public class ApkUtil {

    private PackageManager pm;

    /**apk文件路径*/
    private String apkPath;


    public ApkUtil(Context context) {
        // Only the PackageManager is kept, not the Context.
        this.pm = context.getPackageManager();
    }

    /**
     * 根据apk文件路径获取包名
     * @param apkPath apk文件路径
     *
     * @return 返回包名
     */
    public String getPackageName(String apkPath) {
        // Returns null when the file is missing or isn't a readable package.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if(info != null) {
            return info.packageName;
        }
        return null;
    }

    /**
     * 根据apk文件路径获取版本号名称
     * @param apkPath apk文件路径
     *
     * @return 返回版本号名称
     */
    public String getVersionName(String apkPath) {
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if(info != null) {
            return info.versionName;
        }
        return null;
    }


    /**
     *
     * 根据apk文件路径获取版本号代码
     *
     * @param apkPath apk文件路径
     *
     * @return 返回版本号代码，无法解析时返回1
     */

    public int getVersionCode(String apkPath) {
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        // Falls back to 1 instead of null, so callers can't tell an unreadable file from a real
        // version code of 1.
        return info != null ? info.versionCode : 1;
    }
}
