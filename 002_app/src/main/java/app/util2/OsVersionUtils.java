/*
 * Reads OS version data from two sources: system properties that describe this device, and the
 * "deviceInfo" preference store, which this class only reads, holding values kept for the old and
 * new phone. getEmuiVersion and getEmuiVersionCode parse the same build property, both taking the
 * text after its first underscore. The first returns that text as is; the second turns a
 * three-part dotted version into major*10+minor. getOsShowVersionName chooses between that text
 * and getPlatformVersion, based on BackupUtils.isHarmonyOs, and puts an OS type label in front.
 * Failures are logged and fall back to an empty string or 0 instead of throwing.
 */
package app.util2;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.backup.service.utils.BackupUtils;

import app.log.Logger2;
import app.prefs.NamedPrefs;
import app.resources.BackupAppManager;
import app.system.SystemProperties2;

public class OsVersionUtils {
    private static final String TAG = "OsVersionUtils";

    /**
     * Name of the preference store that every reader below uses; each read builds a fresh
     * NamedPrefs over it. The o_os, n_os, n_ark, n_ark_version and n_ark_min_version keys all live
     * inside it.
     */
    private static final String KEY_DEVICE_OS_INFO = "deviceInfo";

    private static final String KEY_OLD_PHONE_OS_VERSION = "o_os";

    private static final String KEY_NEW_PHONE_OS_VERSION = "n_os";

    private static final String KEY_NEW_DEVICE_ARK_SUPPORT = "n_ark";

    private static final String KEY_NEW_DEVICE_ARK_VERSION = "n_ark_version";

    private static final String KEY_NEW_DEVICE_ARK_MIN_VERSION = "n_ark_min_version";

    private static final String OS_TYPE_EMUI = "EMUI ";

    private static final String OS_TYPE_HARMONYOS = "HarmonyOS ";

    /**
     * getEmuiVersionCode returns this when the property is missing or "0", lacks a dot, has a part
     * count other than three, or fails to parse.
     */
    private static final int ERROR_VERSION_CODE = 0;

    /**
     * 属性为阿拉伯数字
     */
    private static final int ID_ZERO = 0;

    /**
     * ro.config.marketing_name  手机市场名称
     */
    private static final String MARKETING_PROP = "ro.config.marketing_name";

    /**
     * Build property read by both getEmuiVersion and getEmuiVersionCode; only the part after its
     * first underscore is used.
     */
    private static final String SUPPORTED_PROP = "ro.build.version.emui";

    /**
     * 20 for EMUI2.*
     * 30 for EMUI3.*
     * 40 for EMUI4.*
     * 50 for EMUI5.*
     * calculate according EMUI version
     */
    private static final int EMUI_TEN_MULTIPLE = 10;

    private static final String EMPTY_STRING = "";

    private static final int FLAG_ONE = 1;

    /**
     * Default for property and preference reads. getEmuiVersionCode treats it as "no version", and
     * the phone OS getters parse it to 0.
     */
    private static final String DEFAULT_BUILD_VERSION = "0";

    private static final String FLAG_UNDERSCORE = "_";

    /**
     * Returns the build property's text after the first underscore, so a hypothetical "abc_9.1.0"
     * gives "9.1.0". A value with no underscore, including the default "0", leaves the result
     * empty, as do a null context and an unsupported device.
     */
    public static String getEmuiVersion(Context context) {
        if (context == null) {
            return EMPTY_STRING;
        }
        if (!BackupUtils.isSupportedDevice(context)) {
            return EMPTY_STRING;
        }
        String emuiVersion = EMPTY_STRING;
        try {
            String emuiVersionCodeValue = SystemProperties2.getProperty(SUPPORTED_PROP, DEFAULT_BUILD_VERSION);
            Logger2.info(TAG, "emuiVersionCodeValue: ", emuiVersionCodeValue);
            if (TextUtils.isEmpty(emuiVersionCodeValue)) {
                return EMPTY_STRING;
            }

            // indexOf finds the first underscore, so "a_b_9.1" yields "b_9.1"; adding FLAG_ONE
            // skips the underscore itself.
            if (emuiVersionCodeValue.contains(FLAG_UNDERSCORE)) {
                emuiVersion = emuiVersionCodeValue.substring(emuiVersionCodeValue.indexOf(FLAG_UNDERSCORE) + FLAG_ONE);
            }
            Logger2.info(TAG, "getEmuiVersion: ", emuiVersion);
        } catch (StringIndexOutOfBoundsException ignored) {
            Logger2.error(TAG, "getEmuiVersion NumberFormatException");
        } catch (Exception ignored) {
            Logger2.error(TAG, "getEmuiVersion Exception");
        }

        return emuiVersion;
    }

    public static int getEmuiVersionCode() {
        if (!BackupUtils.isSupportedDevice(BackupAppManager.getInstance().getApplication())) {
            return ERROR_VERSION_CODE;
        }
        int versionCode = ERROR_VERSION_CODE;
        try {
            String emuiVersionCodeValue = SystemProperties2.getProperty(SUPPORTED_PROP, DEFAULT_BUILD_VERSION);
            Logger2.info(TAG, "emuiVersionCodeValue: ", emuiVersionCodeValue);
            // Unlike getEmuiVersion, this rejects the default "0" before any parsing.
            if (TextUtils.isEmpty(emuiVersionCodeValue) || DEFAULT_BUILD_VERSION.equals(emuiVersionCodeValue)) {
                return ERROR_VERSION_CODE;
            }
            if (emuiVersionCodeValue.contains(FLAG_UNDERSCORE)) {
                emuiVersionCodeValue = emuiVersionCodeValue.substring(emuiVersionCodeValue.indexOf(FLAG_UNDERSCORE) + FLAG_ONE);
            }
            Logger2.info(TAG, "getEmuiVersionCode: ", emuiVersionCodeValue);
            if (emuiVersionCodeValue.contains(".")) {
                // The dot is escaped because split takes a regular expression, where an unescaped
                // "." would match every character.
                String[] emuiNum = emuiVersionCodeValue.split("\\.");
                if (emuiNum.length == 3) {
                    versionCode = Integer.parseInt(emuiNum[0]) * EMUI_TEN_MULTIPLE + Integer.parseInt(emuiNum[1]);
                } else {
                    Logger2.info(TAG, "emuiNum length: ", emuiNum.length);
                }
            } else {
                Logger2.debug(TAG, "emuiVersion not contains point");
            }
        } catch (NumberFormatException ex) {
            Logger2.warn(TAG, "getEmuiVersionCode NumberFormatException: ", ex.getMessage());
        } catch (Exception ignored) {
            Logger2.error(TAG, "getEmuiVersionCode Exception");
        }

        return versionCode;
    }

    /**
     * Normally returns the platform version property. It is replaced by the ninth field of the
     * settings list only when the hide flag is true and that property holds semicolons. With eight
     * or fewer fields, such as "a;b", the platform version is still used.
     */
    public static String getPlatformVersion() {
        final String hideOsVersionProp = "ro.build.hide";
        final String hideSettingsVersionProp = "ro.build.hide.settings";
        final String  displayVersionProp = "hw_sc.build.platform.version";
        boolean hideOsVersion = SystemProperties2.getBoolean(hideOsVersionProp, false);
        String hideVersionSetting = SystemProperties2.getProperty(hideSettingsVersionProp);
        String platformVersion = SystemProperties2.getProperty(displayVersionProp);
        if (!hideOsVersion) {
            return platformVersion;
        }
        if (!hideVersionSetting.contains(";")) {
            return platformVersion;
        }
        String[] displayVersion = hideVersionSetting.split(";");
        return displayVersion.length > 8 ? displayVersion[8] : platformVersion;
    }

    /**
     * Each call opens a new NamedPrefs wrapper on the deviceInfo store and returns whatever was
     * stored under the min-version key; no default is passed here.
     */
    public static long getNewDeviceArkMinVersion() {
        long version = new NamedPrefs(BackupAppManager.getInstance().getApplication(), KEY_DEVICE_OS_INFO).getLong(KEY_NEW_DEVICE_ARK_MIN_VERSION);
        Logger2.info(TAG, "getNewDeviceArkMinVersion: ", version);
        return version;
    }

    public static long getNewDeviceArkVersion() {
        long version = new NamedPrefs(BackupAppManager.getInstance().getApplication(), KEY_DEVICE_OS_INFO).getLong(KEY_NEW_DEVICE_ARK_VERSION);
        Logger2.info(TAG, "getNewDeviceArkVersion: ", version);
        return version;
    }

    /**
     * Takes the integer part of the stored version string: "12.0.1" becomes "12" and then 12. A
     * missing key gives the default "0" and so 0. A value starting with a dot, such as ".5", cuts
     * to an empty string, fails to parse and also gives 0, as does any non-numeric text.
     */
    public static int getNewPhoneOsVersion() {
        String newDeviceVersion = new NamedPrefs(BackupAppManager.getInstance().getApplication(), KEY_DEVICE_OS_INFO)
            .getString(KEY_NEW_PHONE_OS_VERSION, DEFAULT_BUILD_VERSION);
        int newPhoneOsVersion = ID_ZERO;

        if (!TextUtils.isEmpty(newDeviceVersion)) {
            if (newDeviceVersion.contains(".")) {
                newDeviceVersion = newDeviceVersion.substring(ID_ZERO, newDeviceVersion.indexOf("."));
            }
            try {
                newPhoneOsVersion = Integer.parseInt(newDeviceVersion);
            } catch (NumberFormatException ex) {
                Logger2.warn(TAG, "showSystemCompatibleDialog NumberFormatException: ", ex.getMessage());
            }
            Logger2.info(TAG, " newPhoneVersion: ", newDeviceVersion, " newPhoneOsVersion: ", newPhoneOsVersion);
        }

        return newPhoneOsVersion;
    }

    /**
     * Same parsing as getNewPhoneOsVersion, applied to the o_os key.
     */
    public static int getOldPhoneOsVersion() {
        String oldPhoneVersion = new NamedPrefs(BackupAppManager.getInstance().getApplication(), KEY_DEVICE_OS_INFO)
            .getString(KEY_OLD_PHONE_OS_VERSION, DEFAULT_BUILD_VERSION);

        int oldPhoneOsVersion = ID_ZERO;
        if (!TextUtils.isEmpty(oldPhoneVersion)) {
            if (oldPhoneVersion.contains(".")) {
                oldPhoneVersion = oldPhoneVersion.substring(ID_ZERO, oldPhoneVersion.indexOf("."));
            }
            try {
                oldPhoneOsVersion = Integer.parseInt(oldPhoneVersion);
            } catch (NumberFormatException ex) {
                Logger2.warn(TAG, "showSystemCompatibleDialog NumberFormatException: ", ex.getMessage());
            }
            Logger2.info(TAG, "oldPhoneVersion: ", oldPhoneVersion, " oldPhoneOsVersion: ", oldPhoneOsVersion);
        }
        return oldPhoneOsVersion;
    }

    /**
     * Builds a label from a type prefix ending in a space, followed by a version:
     * getPlatformVersion when BackupUtils.isHarmonyOs is true, otherwise getEmuiVersion. Since
     * getEmuiVersion can return empty, the result can be just the prefix.
     */
    public static String getOsShowVersionName() {
        String osShowVersionName = EMPTY_STRING;
        Application application = BackupAppManager.getInstance().getApplication();
        if (application == null) {
            return osShowVersionName;
        }
        if (!BackupUtils.isSupportedDevice(application)) {
            return osShowVersionName;
        }

        if (BackupUtils.isHarmonyOs()) {
            osShowVersionName = OS_TYPE_HARMONYOS + getPlatformVersion();
        } else {
            osShowVersionName = OS_TYPE_EMUI + getEmuiVersion(application);
        }

        Logger2.info(TAG, "OsShowVersionName: ", osShowVersionName);
        return osShowVersionName;
    }

    /**
     * TextUtils.isEmpty also catches a null property value and returns the empty string in its
     * place, so callers never receive null here.
     */
    public static String getPhoneShowName() {
        String phoneShowName = SystemProperties2.getProperty(MARKETING_PROP, EMPTY_STRING);
        Logger2.info(TAG, "PhoneShowName: ", phoneShowName);
        return TextUtils.isEmpty(phoneShowName) ? EMPTY_STRING : phoneShowName;
    }

    /**
     * The explicit default makes this false when the n_ark key was never stored.
     */
    public static boolean isNewDeviceSupportArk() {
        boolean isSupportArk = new NamedPrefs(BackupAppManager.getInstance().getApplication(), KEY_DEVICE_OS_INFO)
            .getBoolean(KEY_NEW_DEVICE_ARK_SUPPORT, false);
        Logger2.info(TAG, "isNewDeviceSupportArk: ", isSupportArk);
        return isSupportArk;
    }

    /** The new phone's OS version, as it reported it. */
    public static long getRemoteOsVersion() {
        // The int from getNewPhoneOsVersion widens to long, so a missing or unparseable value
        // still reads as 0.
        return getNewPhoneOsVersion();
    }

    /** The new phone's ark API version, as it reported it. */
    public static long getRemoteApiVersion() {
        // Same stored value as getNewDeviceArkVersion, which also logs it.
        return getNewDeviceArkVersion();
    }

    /**
     * Checks for the key, not its value. This tells a never-stored n_os apart from a stored one
     * that getNewPhoneOsVersion also parses to 0.
     */
    public static boolean hasRemoteVersion() {
        return new NamedPrefs(BackupAppManager.getInstance().getApplication(), KEY_DEVICE_OS_INFO)
            .contains(KEY_NEW_PHONE_OS_VERSION);
    }
}
