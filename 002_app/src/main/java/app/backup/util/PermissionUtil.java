/*
 * Turns Android permission names into user-facing text. It gives a string resource id for a prompt
 * that varies with how many permissions are asked, and lists of translated labels for the
 * permission groups involved. getUngrantedPermissionNames maps the given names through
 * getPermissionLabels, which folds read and write permissions of one group into one label and
 * drops duplicates. getStoragePermissionLabels instead asks RuntimePermissionUtils for the
 * ungranted permissions itself and labels only storage, coarse location and camera.
 */
package app.backup.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.log.Logger2;
import app.resources.StringResources;
import app.util3.RuntimePermissionUtils;

public class PermissionUtil {
    /**
     * Returns 0 for a null context or array, or an empty array. One permission, or four and more,
     * uses the base resource name; two or three append the count, so three permissions look up
     * clone_migration_permissions_application3. getIdentifier returns 0 when no such string
     * resource exists in this package.
     */
    public static int getPermissionStringId(Context context, String[] permissions) {
        if (context == null || permissions == null) {
            return 0;
        }
        int permissionsCnt = permissions.length;
        if (permissionsCnt == 0) {
            return 0;
        }
        String permissionStr = "clone_migration_permissions_application";
        if (permissionsCnt >= 2 && permissionsCnt <= 3) {
            permissionStr = new StringBuilder(permissionStr).append(permissionsCnt).toString();
        }
        Logger2.infoValues("PermissionUtil", "permissions length:", Integer.valueOf(permissionsCnt), ", string id:", permissionStr);
        return context.getResources().getIdentifier(permissionStr, "string", context.getPackageName());
    }

    public static boolean isStoragePermission(String permission) {
        return "android.permission.READ_EXTERNAL_STORAGE".equals(permission) || "android.permission.WRITE_EXTERNAL_STORAGE".equals(permission);
    }

    /**
     * Each permission adds at most one label from the first chain, and the installed-apps
     * permission is checked separately after it. Unknown permissions add nothing. The HashSet
     * drops duplicates, so READ_CONTACTS plus WRITE_CONTACTS yields one contacts label, but it
     * also loses the input order. Context and permissions must be non-null.
     */
    public static List<String> getPermissionLabels(Context context, String[] permissions) {
        List<String> permissionLabels = new ArrayList(8);
        for (String permission : permissions) {
            if ("android.permission.READ_CONTACTS".equals(permission) || "android.permission.WRITE_CONTACTS".equals(permission)) {
                permissionLabels.add(context.getResources().getString(StringResources.clone_contacts_new));
            } else if ("android.permission.READ_CALENDAR".equals(permission) || "android.permission.WRITE_CALENDAR".equals(permission)) {
                permissionLabels.add(context.getResources().getString(StringResources.clone_calendar_new));
            } else if ("android.permission.READ_CALL_LOG".equals(permission) || "android.permission.WRITE_CALL_LOG".equals(permission)) {
                permissionLabels.add(context.getResources().getString(StringResources.clone_phone_new));
            } else if ("android.permission.READ_SMS".equals(permission)) {
                permissionLabels.add(context.getResources().getString(StringResources.sms));
            } else if (isStoragePermission(permission)) {
                permissionLabels.add(context.getResources().getString(StringResources.clone_store_new));
            } else if ("android.permission.ACCESS_COARSE_LOCATION".equals(permission)) {
                permissionLabels.add(context.getResources().getString(StringResources.clone_location_new));
            } else if ("android.permission.CAMERA".equals(permission) || "android.permission.VIBRATE".equals(permission)) {
                permissionLabels.add(context.getResources().getString(StringResources.clone_camera_new));
            }
            if ("com.android.permission.GET_INSTALLED_APPS".equals(permission)) {
                permissionLabels.add(context.getResources().getString(StringResources.clone_get_app_list));
            }
        }
        return new ArrayList(new HashSet(permissionLabels));
    }

    public static String[] getUngrantedPermissionNames(Context context, String[] permissions) {
        List<String> permissionLabels = getPermissionLabels(context, permissions);
        Logger2.infoValues("PermissionUtil", "getUngrantedPermissionNames size:", Integer.valueOf(permissionLabels.size()));
        return (String[]) permissionLabels.toArray(new String[0]);
    }

    /**
     * Collects into a set directly, so repeated storage permissions give one label, and the result
     * order follows the set rather than the array. Unlike getPermissionLabels, it labels neither
     * VIBRATE nor the other groups.
     */
    public static String[] getStoragePermissionLabels(Context context) {
        String[] permissions = RuntimePermissionUtils.getUngrantedPermissions();
        Set<String> permissionLabels = new HashSet();
        for (String permission : permissions) {
            if ("android.permission.READ_EXTERNAL_STORAGE".equals(permission) || "android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)) {
                permissionLabels.add(context.getResources().getString(StringResources.clone_store_new));
            }
            if ("android.permission.ACCESS_COARSE_LOCATION".equals(permission)) {
                permissionLabels.add(context.getResources().getString(StringResources.clone_location_new));
            }
            if ("android.permission.CAMERA".equals(permission)) {
                permissionLabels.add(context.getResources().getString(StringResources.clone_camera_new));
            }
        }
        return (String[]) permissionLabels.toArray(new String[0]);
    }
}
