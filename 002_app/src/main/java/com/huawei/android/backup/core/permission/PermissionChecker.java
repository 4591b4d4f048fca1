/*
 * Static checks and requests for runtime permissions. Each check treats releases before runtime
 * permissions as granted, and each request goes through the activity, whose result callback
 * receives the given request code. A private preference flag records that storage was asked for
 * once, which lets a later call tell a first request from one the user blocked. Location also
 * needs the device's location switch, which only the system settings screen can turn on.
 */
package com.huawei.android.backup.core.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

/**
 * The storage and location permissions the clone needs (location to find and join the other
 * phone's hotspot), and asking the user for them.
 */
public final class PermissionChecker {
    private PermissionChecker() {
    }

    public static boolean isRuntimePermissionSupported() {
        // Runtime permissions start with API level 23. Below it, install-time grants apply and the
        // checks return true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static boolean isGranted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Activity activity) {
        // Read as: unsupported, or both read and write granted.
        return !isRuntimePermissionSupported() || isGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
            && isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Asks unless the user chose not to be asked again; @return false when no request was made. */
    public static boolean tryRequestStoragePermission(Activity activity, int requestCode) {
        // The rationale call returns false both before the first request and after the user blocks
        // further ones. The stored flag tells the two apart, so false is only returned once a
        // request has been made before.
        if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            && activity.getSharedPreferences("config_info", Context.MODE_PRIVATE)
                .getBoolean("storage_permission_asked", false)) {
            return false;
        }
        requestStoragePermission(activity, requestCode);
        return true;
    }

    public static void requestStoragePermission(Activity activity, int requestCode) {
        // The flag is written before the request, so it is set whatever the user answers.
        activity.getSharedPreferences("config_info", Context.MODE_PRIVATE).edit()
            .putBoolean("storage_permission_asked", true).apply();
        activity.requestPermissions(new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /** @return true when granted already */
    public static boolean checkLocationPermission(Activity activity) {
        return !isRuntimePermissionSupported() || isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** @return true when granted already, else asks and returns false */
    public static boolean requestLocationPermission(Activity activity, int requestCode) {
        if (checkLocationPermission(activity)) {
            return true;
        }
        activity.requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
        return false;
    }

    public static boolean isLocationServiceEnabled(Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28 the manager reports the overall switch. Earlier, either the GPS or the
            // network provider counts as on.
            return manager.isLocationEnabled();
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** The location switch that Wi-Fi scanning needs. */
    public static final class LocationChecker {
        private LocationChecker() {
        }

        public static boolean isEnabled(Activity activity) {
            return isLocationServiceEnabled(activity) && checkLocationPermission(activity);
        }

        /** Opens the system's location settings. */
        public static void requestEnable(Activity activity) {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }
}
