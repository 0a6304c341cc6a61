package com.valradex.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;

import java.util.List;
import java.util.Locale;

/**
 * Device location, done with Android's own LocationManager and Geocoder (the app has no Baidu
 * location SDK). A fix is turned into an address that is stored under MedPreference's
 * addr_detail key, which the rest of the app reads.
 */
public class Location {
    private static String longitude = "";
    private static String latitude = "";

    /**
     * Uses the last known fix at once, then asks for one fresh fix. Without a location permission
     * it does nothing.
     */
    public static void startBaiduLocation(Context context) {
        final Context appContext = context.getApplicationContext();
        if (appContext.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED
                && appContext.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            MLog.info("startBaiduLocation: no location permission");
            return;
        }
        LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        try {
            android.location.Location last = null;
            for (String provider : locationManager.getProviders(true)) {
                android.location.Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            if (last != null) {
                onLocation(appContext, last);
            }
            String provider = null;
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }
            if (provider != null) {
                locationManager.requestSingleUpdate(provider, new LocationListener() {
                    @Override
                    public void onLocationChanged(android.location.Location location) {
                        onLocation(appContext, location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                }, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            MLog.error("startBaiduLocation: " + e.toString());
        }
    }

    /**
     * Keeps the coordinates and stores the address of the fix. Geocoder may use the network, so
     * the lookup runs on its own thread.
     */
    private static void onLocation(final Context context, final android.location.Location location) {
        longitude = String.valueOf(location.getLongitude());
        latitude = String.valueOf(location.getLatitude());
        MLog.info("location: " + longitude + "," + latitude);
        if (!Geocoder.isPresent()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Geocoder geocoder = new Geocoder(context, Locale.SIMPLIFIED_CHINESE);
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses == null || addresses.isEmpty()) {
                        return;
                    }
                    Address a = addresses.get(0);
                    // The readers of addr_detail (ChoseCityActivity, MedMainActivity, MixPanelUtil)
                    // take field 6 as the province, 5 as the city and 4 as the district, so the
                    // fields go from the whole address down to the province.
                    String addrDetail = AlgorithmUtils.pinAddrdetail(field(a.getCountryName()), field(a.getAddressLine(0)),
                            field(a.getSubThoroughfare()), field(a.getThoroughfare()), field(a.getSubLocality()),
                            field(a.getLocality()), field(a.getAdminArea()));
                    MedPreference.setAddrDetail(context, addrDetail);
                } catch (Exception e) {
                    MLog.error("getFromLocation: " + e.toString());
                }
            }
        }).start();
    }

    /**
     * A null becomes "", and a comma becomes a space, so each value stays one field.
     */
    private static String field(String value) {
        return value == null ? "" : value.replace(',', ' ');
    }

    /**
     * {province, city} of the stored address, or an empty array when none is known.
     */
    public static String[] getCityName(Context context) {
        String addrDetail = MedPreference.getAddrDetail(context);
        if (!TextUtils.isEmpty(addrDetail)) {
            String[] fields = addrDetail.split(",");
            if (fields.length > 6) {
                return new String[]{fields[6], fields[5]};
            }
        }
        return new String[0];
    }

    /**
     * The city the user chose ({city, child city}, stored by MedMainActivity as "city,cityChild"),
     * else the located one from getCityName.
     */
    public static String[] getChoiceCityName(Context context) {
        String addrCity = MedPreference.getAddrCity(context);
        if (!TextUtils.isEmpty(addrCity)) {
            String[] city = addrCity.split(",");
            if (city.length == 2) {
                return city;
            }
        }
        return getCityName(context);
    }

    /**
     * {longitude, latitude} of the last fix, as text; both "" before the first fix.
     */
    public static String[] getJingwei(Context context) {
        return new String[]{longitude, latitude};
    }
}
