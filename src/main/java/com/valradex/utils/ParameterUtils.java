/*
 * Reads app configuration: a source tag from manifest meta-data, and the department list as JSON.
 * The JSON comes from a copy under the local H5 directory, with the bundled depart.json asset as
 * fallback. getLocParentDepartJsonDataFromType loads that JSON through getLocDepartJsonData,
 * parses it with JsonUtil and picks the top-level department whose id matches the given flag.
 */
package com.valradex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.valradex.model.Offices;
import com.valradex.model.ParentOffice;
import com.tencent.mm.opensdk.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ParameterUtils {

	/**
	 * Returns the "application_source" meta-data value from the manifest, or "valradex" when that
	 * key is absent.
	 */
	public static String getAppSource(Context context) {

        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return getStringFromBundle(appInfo.metaData, "application_source", "valradex");
	}
	

	
	/**
	 * Both branches return defaultValue when the key is missing. The old-API path also treats a
	 * stored null as missing, which matches what the two-argument getString does. For example,
	 * with the key absent and a default of "valradex", the result is "valradex".
	 */
	public static String getStringFromBundle(Bundle bundle, String key, String defaultValue) {
	  // getString(key, defaultValue) is only available from API 12
	  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
	    String value = bundle.getString(key);
	    if (value != null) {
	      return value;
	    }
	  } else {
	    return bundle.getString(key, defaultValue);
	  }
	  return defaultValue;
	}


    /**
     * 获取分类信息的本地json文档
     */
    public static String getLocDepartJsonData(Context context) {
        try {

            // Any failure opening or reading this file, including its absence, falls through to
            // the asset copy; null is returned only when both fail.
            File file_json = new File(LocalH5Util.localh5Path + "local_h5/depart.json");

            return IOUtils.convertStreamToString(
                    new FileInputStream(file_json));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return IOUtils.convertStreamToString(
                        context.getResources().getAssets().open("depart.json"));
            } catch (IOException e1) {
                Log.i("zlf","e1 "+e1.toString());
                e1.printStackTrace();
                return null;
            }
        }
    }

    public static ParentOffice getLocParentDepartJsonDataFromType(Context context, String flag) {

        // A null flag selects the department whose id is 99.
        if (flag == null) {
            flag = "99";
        }

        String json_data = getLocDepartJsonData(context);
        Offices offices = JsonUtil.parseOfficesFromJson(json_data);

        for (int i = 0; i < offices.getMsg().size(); i++) {
            // Ids are compared as text, case-insensitively, so flag "7" matches id 7. The first
            // match wins, and no match returns null.
            if (flag.equalsIgnoreCase(String.valueOf(offices.getMsg().get(i).getId()))) {
                return offices.getMsg().get(i);
            }
        }

        return null;
    }
}
