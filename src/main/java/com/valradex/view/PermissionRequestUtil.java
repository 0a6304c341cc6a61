/*
 * Decides whether to ask for location permission, and then requests location followed by storage
 * permission through AndPermission. `requestPermissionDialog` returns true without showing
 * anything when the preference reports a stored denial or coarse location is already granted.
 * Otherwise it shows a custom dialog and returns false, and the result arrives later through the
 * button listeners. Confirming starts `requestPermission`, whose two outcomes both go on to
 * `checkStoragePermission`. Declining, or an always-denied location result, writes a timestamp
 * through `setAlwaysDeniedPermission`. The static `mActivity` holds the activity that all of these
 * callbacks use.
 */
package com.valradex.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valradex.R;
import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;
import com.valradex.utils.Location;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class PermissionRequestUtil {
    private static Activity mActivity;
    private static String[] LOCATION_PERMISSION = new String[] {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    private static String[] STORAGE_PERMISSION = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    public static boolean requestPermissionDialog(Activity activity) {
        // The stored preference is checked before the activity is recorded or any permission is
        // checked.
        if(MedPreference.getAlwaysDeniedPermission(activity)){
            return true;
        }
        mActivity = activity;
        PackageManager pkm = mActivity.getPackageManager();
        // Only coarse location is checked here, although `requestPermission` asks for coarse and
        // fine together.
        boolean has_permission = (pkm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, mActivity.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        if(has_permission){
            return true;
        }else{
            mActivity = activity;

            final AlertDialog permissionDialog = new AlertDialog.Builder(mActivity) .create();
            // The custom layout is set after `show()`, so it replaces the layout `AlertDialog`
            // sets up when it is first shown. This is also why `getWindow()` is used rather than
            // the builder.
            permissionDialog.show();
            Window window = permissionDialog.getWindow();
            window.setContentView(R.layout.permission_dialog);
            TextView ok_btn = (TextView) window.findViewById(R.id.permission_dialog_ok_button);
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    permissionDialog.dismiss();
                    //动态获取权限
                    requestPermission();
                }
            });
            TextView cancel_btn = (TextView) window.findViewById(R.id.permission_dialog_no_button);
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining writes the current time and requests nothing, so storage
                    // permission is not asked for on this path either.
                    MedPreference.setAlwaysDeniedPermission(mActivity, System.currentTimeMillis());
                    permissionDialog.dismiss();
                }
            });
            // False means the dialog is on screen and the user's choice is still pending, not that
            // permission was refused.
            return false;
        }
    }

    /**
     * 请求定位权限，之后请求存储权限
     */
    private static void requestPermission() {
        // Storage is requested from both branches, after the location result.
        AndPermission.with(mActivity)
                .permission(LOCATION_PERMISSION)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        MLog.info("ACCESS_FINE_LOCATION permission are allowed.");
                        // Location updates start only on the granted path, using the application
                        // context rather than the activity.
                        Location.startBaiduLocation(mActivity.getApplicationContext());
                        checkStoragePermission();
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Writes through the same preference as the cancel button, but with a
                        // fixed amount added to the current time.
                        if (AndPermission.hasAlwaysDeniedPermission(mActivity, LOCATION_PERMISSION)) {
                            MLog.error("android.permission.ACCESS_FINE_LOCATION  AlwaysDenied");
                            MedPreference.setAlwaysDeniedPermission(mActivity, System.currentTimeMillis() + 1471228928L);
                        }else{
                            MLog.error("android.permission.ACCESS_FINE_LOCATION  Denied");
                        }
                        checkStoragePermission();
                    }
                })
                .start();
    }

    /**
     * Only logs the storage result. Unlike the location step, nothing is saved for a permanent
     * denial.
     */
    private static void checkStoragePermission() {
        AndPermission.with(mActivity)
                .permission(STORAGE_PERMISSION)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        MLog.info("STORAGE_PERMISSION permission are allowed.");
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        if (AndPermission.hasAlwaysDeniedPermission(mActivity, STORAGE_PERMISSION)) {
                            MLog.error("STORAGE_PERMISSION  AlwaysDenied");
                        }else{
                            MLog.error("STORAGE_PERMISSION  Denied");
                        }
                    }
                })
                .start();
    }
}
