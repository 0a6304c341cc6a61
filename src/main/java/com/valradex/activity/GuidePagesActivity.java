/*
 * Shows the guide pages in a ViewPager backed by GuidePagesAdapter, starting at the first page,
 * with a white status bar. It extends FragmentActivity directly rather than BaseActivity.
 * checkStoragePermission asks for the storage read and write permissions through AndPermission; it
 * only logs the outcome or shows a toast and does not change the pages.
 */
package com.valradex.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.valradex.R;
import com.valradex.adapter.GuidePagesAdapter;
import com.valradex.hichat.util.MLog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class GuidePagesActivity extends FragmentActivity {
    public static final String TAG = "GuidePagesActivity";
    private GuidePagesAdapter guidePagesAdapter;
    private ViewPager guidePagesVp;
    private String[] LOCATION_PERMISSION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private String[] STORAGE_PERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_pages);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white),true);

        initView();
    }

    /**
     * A grant is only logged. On denial, a toast appears only if the permissions are marked as
     * always denied; an ordinary denial is just logged, so the request can be made again later.
     */
    private void checkStoragePermission() {
        AndPermission.with(this)
                .permission(STORAGE_PERMISSION)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        MLog.error("STORAGE_PERMISSION permission are allowed.");
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        if (AndPermission.hasAlwaysDeniedPermission(GuidePagesActivity.this,STORAGE_PERMISSION)) {
                            Toast.makeText(GuidePagesActivity.this, "部分功能被禁止，被禁止的功能将无法使用", Toast.LENGTH_SHORT).show();
                            MLog.error("STORAGE_PERMISSION  AlwaysDenied");
                        } else {
                            MLog.error("STORAGE_PERMISSION  Denied");
                        }
                    }
                })
                .start();
    }

    private void initView() {
        guidePagesVp = (ViewPager)findViewById(R.id.guide_pages_viewpage);

        // The support fragment manager is used because the adapter is built from a FragmentManager
        // and this class is a support FragmentActivity.
        FragmentManager fm = getSupportFragmentManager();
        guidePagesAdapter = new GuidePagesAdapter(fm);
        guidePagesVp.setAdapter(guidePagesAdapter);
        // Page 0 is shown first.
        guidePagesVp.setCurrentItem(0);
    }



    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
