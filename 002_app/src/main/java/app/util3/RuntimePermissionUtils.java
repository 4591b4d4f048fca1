/*
 * Decides which Android runtime permissions the app needs for a given request type, checks them,
 * records the missing ones and asks the user for them. getRequiredPermissions builds the list from
 * the request code, the API level and configuration. checkAllPermissions walks that list, refills
 * the shared sUngrantedPermissions list and reports whether a blocking permission is missing.
 * requestAllPermissions, needsBluetoothRequest, getUngrantedPermissions and
 * isNoBlockingPermissionMissing then read that list, so a check must run before them. Static flags
 * set from outside (request type, skip-location, record-audio disabled, settings pending) change
 * what the checks demand, and further helpers test single permissions, groups, location providers
 * and write-settings access, or open the matching settings screens.
 */
package app.util3;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.provider.Settings;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.log.ConfigHelper;
import app.log.Logger2;
import com.huawei.android.backup.service.utils.BackupUtils;
import compat.PermissionCompat;

public class RuntimePermissionUtils {
    public static final String[] CONTACTS_PERMISSIONS = {"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};

    public static final String[] CALL_LOG_PERMISSIONS = {"android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG"};

    public static final String[] STORAGE_PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    public static final String[] CALENDAR_PERMISSIONS = {"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"};

    private static final String BLUETOOTH_CONNECT_PERMISSION = "android.permission.BLUETOOTH_CONNECT";

    private static final String BLUETOOTH_ADVERTISE_PERMISSION = "android.permission.BLUETOOTH_ADVERTISE";

    private static final String BLUETOOTH_SCAN_PERMISSION = "android.permission.BLUETOOTH_SCAN";

    /**
     * The three Bluetooth permissions are added only when VersionUtils.isApiAboveR() holds, and a
     * missing one never makes checkAllPermissions return false; it is only recorded so
     * needsBluetoothRequest can trigger a request.
     */
    public static final String[] BLUETOOTH_PERMISSIONS = {BLUETOOTH_CONNECT_PERMISSION, BLUETOOTH_SCAN_PERMISSION, BLUETOOTH_ADVERTISE_PERMISSION};

    private static final String READ_SMS_PERMISSION = "android.permission.READ_SMS";

    public static final String[] SMS_PERMISSIONS = {READ_SMS_PERMISSION};

    public static final String[] LOCATION_PERMISSIONS = {"android.permission.ACCESS_COARSE_LOCATION"};

    public static final String[] CAMERA_PERMISSIONS = {"android.permission.CAMERA"};

    private static final String RECORD_AUDIO_PERMISSION = "android.permission.RECORD_AUDIO";

    /**
     * Not an android.* permission: it is added only when isInstallAppPermissionSupported finds it
     * defined, and a missing one blocks checkAllPermissions only on systems that pass the
     * BackupUtils system check.
     */
    private static final String INSTALL_APP_PERMISSION = "com.android.permission.GET_INSTALLED_APPS";

    private static final String VIBRATE_PERMISSION = "android.permission.VIBRATE";

    private static final String TAG = "RuntimePermissionUtils";

    /**
     * Request-type codes given as requestCode to getRequiredPermissions and checkAllPermissions: 1
     * and 4 add CAMERA and VIBRATE, 2 adds RECORD_AUDIO, and code 3, which has no constant, yields
     * an empty list.
     */
    public static final int DEFAULT_PERMISSION = 1;

    public static final int RECORD_AUDIO_PERMISSION_CODE = 2;

    public static final int APP_BACKUP_PERMISSION = 4;

    private static final String READ_EXTERNAL_STORAGE_PERMISSION = "android.permission.READ_EXTERNAL_STORAGE";

    private static final String WRITE_EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    private static final String ACCESS_COARSE_LOCATION_PERMISSION = "android.permission.ACCESS_COARSE_LOCATION";

    private static final String CAMERA_PERMISSION = "android.permission.CAMERA";

    private static final String READ_CONTACTS_PERMISSION = "android.permission.READ_CONTACTS";

    private static final String WRITE_CONTACTS_PERMISSION = "android.permission.WRITE_CONTACTS";

    private static final String READ_CALL_LOG_PERMISSION = "android.permission.READ_CALL_LOG";

    private static final String WRITE_CALL_LOG_PERMISSION = "android.permission.WRITE_CALL_LOG";

    private static final String READ_CALENDAR_PERMISSION = "android.permission.READ_CALENDAR";

    private static final String WRITE_CALENDAR_PERMISSION = "android.permission.WRITE_CALENDAR";

    /**
     * Holds what the last checkAllPermissions on API 23 or higher found missing; each such check
     * clears it first, and getUngrantedPermissions, needsBluetoothRequest and
     * isNoBlockingPermissionMissing read it, so its contents are stale until a check runs. 16 is
     * also the longest list getRequiredPermissions can return.
     */
    public static final ArrayList<String> sUngrantedPermissions = new ArrayList(16);

    /**
     * Set true by openAppDetailsSettings only after the settings screen has started, so a failed
     * start leaves it false.
     */
    public static boolean sIsSettingsPending = false;

    /**
     * When true, getRequiredPermissions leaves RECORD_AUDIO out even for request code 2.
     */
    public static boolean sIsRecordAudioDisabled = false;

    /**
     * Request type used by checkDefaultPermissions, and so by requestAllPermissions and
     * hasPermissions; starts as DEFAULT_PERMISSION.
     */
    public static int sPermissionType = 1;

    /**
     * When true, missing coarse location and camera stop counting: checkAllPermissions skips
     * recording them for request code 1, isNoBlockingPermissionMissing no longer treats them as
     * blocking, and checkCoarseLocationPermission returns true.
     */
    public static boolean sSkipLocationCheck = false;

    public static void setSettingsPending(boolean paramBoolean) {
        sIsSettingsPending = paramBoolean;
    }

    public static boolean isHwDevice(Context paramContext) {
        boolean bool = false;
        try {
            // Result 0 is PackageManager.PERMISSION_GRANTED, so the answer is true only when this
            // app's own package holds INSTALL_PACKAGES.
            if (paramContext.getPackageManager().checkPermission("android.permission.INSTALL_PACKAGES", paramContext.getPackageName()) == 0) {
                bool = true;
                Logger2.info("RuntimePermissionUtils", "It's HwDevice.");
            }
        } catch (WindowManager.BadTokenException e) {
            Logger2.error("RuntimePermissionUtils", "It's not HwDevice.");
        }
        return bool;
    }

    /**
     * True only when isHwDevice holds and, from API 23, WRITE_EXTERNAL_STORAGE is granted; below
     * 23 the INSTALL_PACKAGES check alone decides, and a null context gives false.
     */
    @TargetApi(23)
    public static boolean hasStorageAndInstallPermission(Context context) {
        boolean result = true;
        Logger2.info(TAG, "Check storage permissions.");
        if (context == null) {
            Logger2.error(TAG, "Context is null.");
            return false;
        }
        int version = Build.VERSION.SDK_INT;
        if (!isHwDevice(context)) {
            result = false;
        }
        if (version < 23 || context.checkSelfPermission(WRITE_EXTERNAL_STORAGE_PERMISSION) == 0) {
            return result;
        }
        return false;
    }

    /**
     * Adds the installed-apps permission only where the platform defines it, so it is not
     * requested on devices that lack it.
     */
    public static void addGetInstalledAppsPermission(Context context, ArrayList<String> paramArrayList) {
        if (isInstallAppPermissionSupported(context)) {
            paramArrayList.add(INSTALL_APP_PERMISSION);
        } else {
            Logger2.info(TAG, "not support get install apps permission");
        }
    }

    /**
     * Appends the Bluetooth permissions in connect, scan, advertise order when
     * VersionUtils.isApiAboveR() holds; otherwise the list is left unchanged.
     */
    public static void addNearbyPermissions(ArrayList<String> paramArrayList) {
        if (VersionUtils.isApiAboveR()) {
            paramArrayList.add(BLUETOOTH_CONNECT_PERMISSION);
            paramArrayList.add(BLUETOOTH_SCAN_PERMISSION);
            paramArrayList.add(BLUETOOTH_ADVERTISE_PERMISSION);
        } else {
            Logger2.info("RuntimePermissionUtils", "not support nearby permission");
        }
    }

    /**
     * Checks against the stored sPermissionType, set by setDefaultRequestType or setRequestType,
     * rather than a caller-supplied code, and refills sUngrantedPermissions as a side effect.
     */
    public static boolean checkDefaultPermissions(Context paramContext) {
        return checkAllPermissions(paramContext, sPermissionType);
    }

    /**
     * Returns true below API 23 without touching sUngrantedPermissions; otherwise it rebuilds that
     * list from getRequiredPermissions and returns false only when a blocking permission is
     * missing.
     */
    @TargetApi(23)
    public static boolean checkAllPermissions(Context context, int requestCode) {
        Logger2.info("RuntimePermissionUtils", "Check all permissions!");
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        // Clearing first makes the list reflect only this call; the early returns above leave
        // earlier contents in place.
        sUngrantedPermissions.clear();
        String[] requiredPermissions = getRequiredPermissions(context, requestCode);
        int length = requiredPermissions.length;
        boolean result = true;
        int i = 0;
        while (i < length) {
            String permission = requiredPermissions[i];
            if (!(PermissionCompat.checkSelfPermission(context, permission) == 0)) {
                // Coarse location gets a second check from the framework itself: if that reports
                // granted, the permission counts as granted although PermissionCompat disagreed,
                // and it is neither logged nor recorded.
                if (!(ACCESS_COARSE_LOCATION_PERMISSION.equals(permission) && context.checkSelfPermission(permission) == 0)) {
                    Logger2.warnValues("RuntimePermissionUtils", permission, " was ungranted!");
                    // Example: with sSkipLocationCheck true and requestCode 1, a missing CAMERA is
                    // logged but not recorded and leaves result alone; with requestCode 4 the same
                    // CAMERA is recorded and makes the method return false.
                    if (!(sSkipLocationCheck && requestCode == 1 && (ACCESS_COARSE_LOCATION_PERMISSION.equals(permission) || CAMERA_PERMISSION.equals(permission)))) {
                        sUngrantedPermissions.add(permission);
                        // Recorded entries still reach the request dialog, but only blocking ones
                        // clear result: a missing BLUETOOTH_SCAN above R, or the installed-apps
                        // permission on a system failing the BackupUtils check, leaves result
                        // true.
                        if ((!INSTALL_APP_PERMISSION.equals(permission) || BackupUtils.isHuaweiSystem(context)) && !isBluetoothPermission(permission)) {
                            result = false;
                        }
                    }
                }
            }
            i++;
        }
        return result;
    }

    /**
     * Matches the three Bluetooth names only when VersionUtils.isApiAboveR() holds; at lower
     * levels every name gives false.
     */
    public static boolean isBluetoothPermission(String str) {
        boolean bool = VersionUtils.isApiAboveR();
        if (!bool) {
            return false;
        }
        if (BLUETOOTH_CONNECT_PERMISSION.equals(str)) {
            bool = true;
        } else if (BLUETOOTH_ADVERTISE_PERMISSION.equals(str)) {
            bool = true;
        } else if (BLUETOOTH_SCAN_PERMISSION.equals(str)) {
            bool = true;
        } else {
            bool = false;
        }
        return bool;
    }

    /**
     * Returns true below API 23 or when sSkipLocationCheck is set; otherwise asks the framework
     * directly, bypassing PermissionCompat and leaving sUngrantedPermissions untouched.
     */
    @TargetApi(23)
    public static boolean checkCoarseLocationPermission(Context paramContext) {
        Logger2.info(TAG, "CheckCoarseLocationPermissions in M version.");
        if (paramContext == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < 23 || sSkipLocationCheck) {
            return true;
        }
        return paramContext.checkSelfPermission(ACCESS_COARSE_LOCATION_PERMISSION) == 0;
    }

    public static int getPermissionStatus(Context context, String permission) {
        // -1 equals PackageManager.PERMISSION_DENIED, so callers comparing with 0 see bad input as
        // denied. When VersionUtils.isApiAboveR() is false the method reports 0 without checking
        // anything.
        if (context == null || TextUtils.isEmpty(permission)) {
            return -1;
        }
        if (!VersionUtils.isApiAboveR()) {
            return 0;
        }
        return PermissionCompat.checkSelfPermission(context, permission);
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is consulted, not the read permission; below API 23 the answer
     * is true, and a null context gives false.
     */
    @TargetApi(23)
    public static boolean checkStoragePermission(Context paramContext) {
        boolean bool = true;
        if (paramContext == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < 23) {
            bool = true;
        } else {
            if (paramContext.checkSelfPermission(WRITE_EXTERNAL_STORAGE_PERMISSION) == 0) {
                bool = true;
            } else {
                bool = false;
            }
        }
        Logger2.infoValues("RuntimePermissionUtils", "Check storage permission above M version:", bool);
        return bool;
    }

    /**
     * Supported means API 28 or higher, the permission defined on the device with dangerous
     * protection, and its defining package a system app. Any failure, including the
     * NameNotFoundException getPermissionInfo throws for an unknown permission, gives false.
     */
    public static boolean isInstallAppPermissionSupported(Context paramContext) {
        if (Build.VERSION.SDK_INT < 28) {
            Logger2.info(TAG, "version is lower");
            return false;
        }
        try {
            PermissionInfo permissionInfo = paramContext.getPackageManager().getPermissionInfo(INSTALL_APP_PERMISSION, 0);
            if (permissionInfo == null) {
                Logger2.error("RuntimePermissionUtils", "isSupportInstallAppPermission permissionInfo is null");
                return false;
            }
            ApplicationInfo applicationInfo = paramContext.getPackageManager().getApplicationInfo(permissionInfo.packageName, 0);
            // getProtection() strips flag bits from protectionLevel, so a dangerous permission
            // carrying extra flags still matches; it needs API 28, which the check above ensures.
            if ((permissionInfo.getProtection() == PermissionInfo.PROTECTION_DANGEROUS) && ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error("RuntimePermissionUtils", "isSupportInstallAppPermission NameNotFoundException");
        } catch (Exception e) {
            Logger2.error("RuntimePermissionUtils", "isSupportInstallAppPermission Exception");
        }
        return false;
    }

    /**
     * Returns the entries of total absent from subtract as a new HashSet, so duplicates collapse
     * and order is lost; a null or empty total gives an empty set, and subtract must be non-null.
     * Example: total {READ_SMS, CAMERA, CAMERA} minus {CAMERA} gives {READ_SMS}.
     */
    public static Set<String> subtractPermissions(String[] total, String[] subtract) {
        if ((total == null) || (total.length == 0)) {
            return new HashSet();
        }
        Set<String> totalSet = new HashSet<>(Arrays.asList(total));
        Set<String> subtractSet = new HashSet<>(Arrays.asList(subtract));
        totalSet.removeAll(subtractSet);
        return totalSet;
    }

    /**
     * Builds in order: ten base permissions (contacts, call log, SMS, storage, coarse location,
     * calendar), extras by request code, Bluetooth above R, installed-apps where supported, then
     * configured removals. Example: code 1 above R with installed-apps supported and no exclusions
     * gives 10 + 2 + 3 + 1 = 16 names.
     */
    public static String[] getRequiredPermissions(Context context, int requestCode) {
        ArrayList<String> permissions = new ArrayList<>(16);
        if (requestCode == 3) {
            return permissions.toArray(new String[0]);
        } else {
            permissions.add(READ_CONTACTS_PERMISSION);
            permissions.add(WRITE_CONTACTS_PERMISSION);
            permissions.add(READ_CALL_LOG_PERMISSION);
            permissions.add(WRITE_CALL_LOG_PERMISSION);
            permissions.add(READ_SMS_PERMISSION);
            permissions.add(READ_EXTERNAL_STORAGE_PERMISSION);
            permissions.add(WRITE_EXTERNAL_STORAGE_PERMISSION);
            permissions.add(ACCESS_COARSE_LOCATION_PERMISSION);
            permissions.add(READ_CALENDAR_PERMISSION);
            permissions.add(WRITE_CALENDAR_PERMISSION);
            if (requestCode == DEFAULT_PERMISSION || requestCode == APP_BACKUP_PERMISSION) {
                permissions.add(CAMERA_PERMISSION);
                permissions.add(VIBRATE_PERMISSION);
            }
            // Code 2 gets no CAMERA or VIBRATE, only RECORD_AUDIO, and that only while
            // setRecordAudioDisabled(true) has not been called.
            if (requestCode == RECORD_AUDIO_PERMISSION_CODE && !sIsRecordAudioDisabled) {
                permissions.add(RECORD_AUDIO_PERMISSION);
            }
            addNearbyPermissions(permissions);
            addGetInstalledAppsPermission(context, permissions);
            // Removal runs last so entries added by the two helpers above, such as the
            // installed-apps permission, can also be dropped.
            removeUnsupportedPermissions(context, permissions);
            return permissions.toArray(new String[0]);
        }
    }

    /**
     * Returns a new array holding what the last checkAllPermissions recorded; it is empty if no
     * check has recorded anything.
     */
    public static String[] getUngrantedPermissions() {
        return sUngrantedPermissions.toArray(new String[sUngrantedPermissions.size()]);
    }

    /**
     * Calendar-and-apps exclusion removes the calendar and installed-apps permissions and stops;
     * otherwise communication-data exclusion removes those plus call log and SMS. Contacts,
     * storage, location and the request-code extras always stay. ArrayList.remove(Object) drops
     * one occurrence and ignores names not present.
     */
    public static void removeUnsupportedPermissions(Context paramContext, ArrayList<String> list) {
        if (ConfigHelper.isCalendarAndAppsExcluded(paramContext)) {
            list.remove("android.permission.READ_CALENDAR");
            list.remove("android.permission.WRITE_CALENDAR");
            list.remove("com.android.permission.GET_INSTALLED_APPS");
            return;
        }
        if (ConfigHelper.isCommunicationDataExcluded()) {
            if (!ConfigHelper.isCalendarAndAppsExcluded(paramContext)) {
                list.remove("android.permission.READ_CALENDAR");
                list.remove("android.permission.WRITE_CALENDAR");
                list.remove("android.permission.READ_CALL_LOG");
                list.remove("android.permission.WRITE_CALL_LOG");
                list.remove("android.permission.READ_SMS");
                list.remove("com.android.permission.GET_INSTALLED_APPS");
                return;
            }
        }
        return;
    }

    /**
     * Reads the list left by the last checkAllPermissions, so a check must come first; true when
     * any Bluetooth permission was recorded missing. Since those never fail the check, this is how
     * requestAllPermissions still asks for them.
     */
    public static boolean needsBluetoothRequest() {
        List<String> ungranted = new ArrayList<>(Arrays.asList(getUngrantedPermissions()));
        if (EmptyChecks.isCollectionEmpty(ungranted)) {
            return false;
        }
        return ungranted.contains(BLUETOOTH_CONNECT_PERMISSION) || ungranted.contains(BLUETOOTH_ADVERTISE_PERMISSION) || ungranted.contains(BLUETOOTH_SCAN_PERMISSION);
    }

    /**
     * Storage read or write in the recorded list always counts as blocking, and coarse location or
     * camera do too unless sSkipLocationCheck is set. Example: [READ_SMS, CAMERA] gives false, but
     * true once skip-location is set; an empty list gives true.
     */
    public static boolean isNoBlockingPermissionMissing() {
        Iterator iterator = sUngrantedPermissions.iterator();
        while (iterator.hasNext()) {
            String str = (String) iterator.next();
            if ((!READ_EXTERNAL_STORAGE_PERMISSION.equals(str) && !WRITE_EXTERNAL_STORAGE_PERMISSION.equals(str)) && (sSkipLocationCheck || (!ACCESS_COARSE_LOCATION_PERMISSION.equals(str)) && (!CAMERA_PERMISSION.equals(str)))) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * checkDefaultPermissions runs first in the || so the list is fresh before
     * needsBluetoothRequest reads it. The permission set comes from sPermissionType; requestCode
     * is only handed back in onRequestPermissionsResult, and the dialog shows every recorded
     * entry, non-blocking ones included.
     */
    @TargetApi(23)
    public static void requestAllPermissions(Activity paramActivity, int requestCode) {
        Logger2.info("RuntimePermissionUtils", "Request Permissions.");
        if (paramActivity == null) {
            return;
        }
        if (!checkDefaultPermissions(paramActivity) || needsBluetoothRequest()) {
            paramActivity.requestPermissions(getUngrantedPermissions(), requestCode);
            return;
        }
    }

    /**
     * The pending flag is cleared first and set again only after startActivityForResult returns,
     * so on ActivityNotFoundException it stays false and false is returned. The screen opened is
     * for the fixed package in the URI below, not necessarily the activity's own package.
     */
    public static boolean openAppDetailsSettings(Activity activity, int requestCode) {
        boolean isStarted = false;
        if (activity == null) {
            return false;
        }
        setSettingsPending(false);
        try {
            Uri uri = Uri.parse("package:com.brarodor.android.clone");
            activity.startActivityForResult(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri), requestCode);
            isStarted = true;
            setSettingsPending(true);
        } catch (ActivityNotFoundException e) {
            Logger2.error("RuntimePermissionUtils", "activity nonentity");
        }
        return isStarted;
    }

    public static void setDefaultRequestType(int paramInt) {
        sPermissionType = paramInt;
    }

    public static void setRecordAudioDisabled(boolean paramBoolean) {
        sIsRecordAudioDisabled = paramBoolean;
    }

    /**
     * Read by checkAllPermissions, checkCoarseLocationPermission and
     * isNoBlockingPermissionMissing, so it must be set before the next check to take effect there.
     */
    public static void setSkipLocationCheck(boolean paramBoolean) {
        sSkipLocationCheck = paramBoolean;
    }

    public static boolean getSkipLocationCheck() {
        return sSkipLocationCheck;
    }

    /**
     * Null context or empty key gives false, below API 23 true; a known key needs every permission
     * of its group, read and write alike for contacts, call log and calendar. Unknown keys fall
     * out of the switch and return true, and the two installed-apps keys demand the permission
     * only where isInstallAppPermissionSupported holds.
     */
    public static boolean checkPermissionGroup(Context paramContext, String permissionGroup) {
        if ((paramContext == null) || (TextUtils.isEmpty(permissionGroup))) {
            return false;
        }
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        switch (permissionGroup) {
            case "contact":
            case "contactFA":
                if (paramContext.checkSelfPermission(READ_CONTACTS_PERMISSION) != 0 || paramContext.checkSelfPermission(WRITE_CONTACTS_PERMISSION) != 0) {
                    return false;
                }
                break;
            case "calllog":
                if (paramContext.checkSelfPermission(READ_CALL_LOG_PERMISSION) != 0 || paramContext.checkSelfPermission(WRITE_CALL_LOG_PERMISSION) != 0) {
                    return false;
                }
                break;

            case "calendar":
                if (paramContext.checkSelfPermission(READ_CALENDAR_PERMISSION) != 0 || paramContext.checkSelfPermission(WRITE_CALENDAR_PERMISSION) != 0) {
                    return false;
                }
                break;
            case "sms":
            case "chatSms":
                if (paramContext.checkSelfPermission(READ_SMS_PERMISSION) != 0) {
                    return false;
                }
                break;
            case "app":
                if (isInstallAppPermissionSupported(paramContext) && paramContext.checkSelfPermission(INSTALL_APP_PERMISSION) != 0) {
                    return false;
                }
                break;

            case "wechat_record":
                if (isInstallAppPermissionSupported(paramContext) && paramContext.checkSelfPermission(INSTALL_APP_PERMISSION) != 0) {
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * False on a null context, when this package lacks INSTALL_PACKAGES, or on API 28 or higher;
     * otherwise installed packages are listed with their signatures and the answer is true only
     * when exactly three come back.
     */
    public static boolean isOldPhone(Context paramContext) {
        boolean bool = false;
        if ((paramContext == null) || (!isHwDevice(paramContext)) || (Build.VERSION.SDK_INT >= 28)) {
            return bool;
        }
        PackageManager pm = paramContext.getApplicationContext().getPackageManager();
        if (pm == null) {
            Logger2.info(TAG, "onClickOldPhone end query, packageManager is null");
            return false;
        }
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
        Logger2.infoValues(TAG, "onClickOldPhone end query, number of apps: ", packages.size());
        if (packages.size() != 3) {
            return false;
        }
        return true;
    }

    /**
     * Below API 23 reports true without asking; otherwise true when the gps or the network
     * provider is enabled, and false when no LocationManager is available or the context is null.
     */
    public static boolean isLocationEnabled(Context paramContext) {
        if (paramContext == null) {
            return false;
        }
        boolean isLocationEnabled = false;
        if (Build.VERSION.SDK_INT < 23) {
            isLocationEnabled = true;
        } else {
            LocationManager locationManager = (LocationManager) paramContext.getSystemService("location");
            if (locationManager == null) {
                return false;
            }
            boolean gpsEnabled = locationManager.isProviderEnabled("gps");
            boolean networkLocationEnabled = locationManager.isProviderEnabled("network");
            if (gpsEnabled || networkLocationEnabled) {
                isLocationEnabled = true;
            }
        }
        Logger2.infoValues(TAG, "Check location mode enable:", isLocationEnabled, "in M version.");
        return isLocationEnabled;
    }

    /**
     * Checks the write-settings app op for the calling uid, falls back to the WRITE_SETTINGS
     * permission when the op is in its default mode, and opens the screen where the user can grant
     * it.
     */
    public static class WriteSettingsUtils
    {

        public static final String[] WRITE_SETTINGS_PERMISSIONS = {"android.permission.WRITE_SETTINGS"};

        public WriteSettingsUtils()
        {
        }

        /**
         * Binder.getCallingUid() is the remote caller's uid during an IPC call and this process's
         * own uid otherwise, so outside a binder call the app checks itself; below API 23 the
         * answer is true.
         */
        public static boolean canWriteSettings(Context context)
        {
            if (android.os.Build.VERSION.SDK_INT >= 23)
            {
                int callingUid = Binder.getCallingUid();
                return checkWriteSettingsAccess(context, callingUid, getPackageNameForUid(context, callingUid));
            } else
            {
                return true;
            }
        }

        /**
         * Several packages can share a uid and only the first is used; null comes back when the
         * uid has none, which checkAppOpOrPermission turns into false.
         */
        public static String getPackageNameForUid(Context context, int uid)
        {
            String packageNames[] = context.getPackageManager().getPackagesForUid(uid);
            if (packageNames == null)
            {
                return null;
            } else
            {
                return packageNames[0];
            }
        }

        /**
         * A null package or missing AppOpsManager gives false. checkOpNoThrow reports a denial as
         * a mode instead of throwing; mode 0 (MODE_ALLOWED) returns true at once, and any mode
         * other than 0 and 3 returns false.
         */
        public static boolean checkAppOpOrPermission(Context context, int uid, String packageName, int appOp, String permissions[])
        {
            if (packageName == null)
            {
                return false;
            }
            AppOpsManager appOpsManager = (AppOpsManager)context.getSystemService("appops");
            if (appOpsManager == null)
            {
                return false;
            }
            int mode = appOpsManager.checkOpNoThrow(appOp, uid, packageName);
            switch (mode)
            {
            default:
                return false;

            case 3:
                // Default mode: fall back to the listed permissions
                for (String permission : permissions)
                {
                    // checkCallingOrSelfPermission passes if either the IPC caller or this app
                    // holds the permission, so one granted entry is enough, while an empty array
                    // gives false.
                    if (context.checkCallingOrSelfPermission(permission) == 0)
                    {
                        return true;
                    }
                }
                return false;

            case 0:
                return true;
            }
        }

        public static boolean checkWriteSettingsAccess(Context context, int uid, String packageName)
        {
            return checkAppOpOrPermission(context, uid, packageName, 23, WRITE_SETTINGS_PERMISSIONS);
        }

        /**
         * Does nothing on a null context or below API 23; otherwise opens the
         * manage-write-settings screen for this app's own package and only logs when no activity
         * handles the intent.
         */
        public static void openWriteSettingsScreen(Context context)
        {
            if (context == null || android.os.Build.VERSION.SDK_INT < 23)
            {
                return;
            }
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse((new StringBuilder("package:")).append(context.getPackageName()).toString()));
            try
            {
                context.startActivity(intent);
            }
            catch (ActivityNotFoundException activitynotfoundexception)
            {
                Logger2.error("RuntimePermissionUtils", "jumpToSettingAct");
            }
        }
    }

    /**
     * Changes what checkDefaultPermissions, hasPermissions and requestAllPermissions demand from
     * the next check on; the recorded list is not rebuilt here.
     */
    public static void setRequestType(int requestType) {
        setDefaultRequestType(requestType);
    }

    /**
     * The special permission of the clone: changing system settings, which the hotspot needs.
     */
    public static class Special {
        /**
         * Asks Settings.System.canWrite for this context directly, unlike
         * WriteSettingsUtils.canWriteSettings, which goes through the app op and the calling uid.
         */
        public static boolean isGranted(Context context) {
            return Settings.System.canWrite(context);
        }
    }

    /**
     * Runtime check of one permission (PERMISSION_GRANTED or PERMISSION_DENIED; -1 for bad input).
     *
     * @param context    the context
     * @param permission the permission name
     * @return the check result
     */
    public static int checkSelfPermission(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            return -1;
        }
        return PermissionCompat.checkSelfPermission(context, permission);
    }

    /**
     * Whether every blocking permission of the current request type is granted.
     *
     * @param context the context
     * @return true when granted
     */
    public static boolean hasPermissions(Context context) {
        // Refills sUngrantedPermissions as a side effect, so getUngrantedPermissions afterwards
        // lists what this check found missing.
        return checkDefaultPermissions(context);
    }

    /**
     * Same as {@link #hasPermissions(Context)}.
     */
    public static boolean isPermissionsGranted(Context context) {
        return checkDefaultPermissions(context);
    }

    /**
     * Marks whether a permission request (dialog or settings page) is in progress; while it is,
     * callers do not prompt again.
     *
     * @param checking whether the check is in progress
     */
    public static void setCheckingPermission(boolean checking) {
        setSettingsPending(checking);
    }

    /**
     * Write-settings access checks, under the name the receiver screens use.
     */
    public static class SettingsChecker extends WriteSettingsUtils {
    }
}
