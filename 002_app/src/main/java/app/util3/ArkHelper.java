/*
 * Queries an optional platform runtime through reflection and decides whether an installed app of
 * that runtime can be restored on a target device. Each class is loaded by name and instantiated
 * on first use, then kept in the static fields for later calls, so this code still loads where the
 * runtime is absent. Every reflective failure is logged and turned into 0 or false. parseVersion
 * turns version strings of four dot-separated numbers into comparable longs. isArkRestoreSupported
 * checks an app's declared version from its manifest metadata against an inclusive range from
 * minimum to current.
 */
package app.util3;

import app.util2.OsVersionUtils;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.json2.BundleUtils;
import app.log.Logger2;

/**
 * ArkHelper class(功能：适配版本号之间的大小判断等功能)
 */
public class ArkHelper {
    private static final String TAG = "ArkHelpUtil";

    /**
     * Reflectively created instances and their classes, filled lazily by the methods below and
     * reused afterwards; null means not yet loaded or loading failed.
     */
    public static Object arkPlatform;

    public static Object arkPlatformVersion;

    public static Object arkApplicationInfo;

    public static Class<?> arkPlatformClass;

    public static Class<?> arkPlatformVersionClass;

    public static Class<?> arkApplicationInfoClass;

    /**
     * Returns the runtime's current bytecode version packed by parseVersion. It returns 0 when the
     * class or method is missing, the call fails, or the result is not a four-part string.
     */
    public static long getArkVersion() {
        long result = 0;
        try {
            if (arkPlatformVersionClass == null) {
                arkPlatformVersionClass = Class.forName("com.huawei.ark.os.ArkPlatformVersion");
            }
            if (arkPlatformVersion == null) {
                arkPlatformVersion = arkPlatformVersionClass.newInstance();
            }
            Method method = arkPlatformVersionClass.getMethod("getArkBCVersion");
            Object versionObj = method.invoke(arkPlatformVersion);
            String currentVersionString = "";
            // A non-String result leaves the string empty, which parseVersion maps to 0.
            if (versionObj instanceof String) {
                currentVersionString = (String) versionObj;
                Logger2.infoParts(TAG, "cur versionString = ", currentVersionString);
            }
            result = parseVersion(currentVersionString);
        } catch (ClassNotFoundException e) {
            Logger2.error(TAG, "getArkCurrentVersionOnce ClassNotFound");
        } catch (IllegalAccessException e) {
            Logger2.error(TAG, "getArkCurrentVersionOnce IllegalAccess");
        } catch (InstantiationException e) {
            Logger2.error(TAG, "getArkCurrentVersionOnce Instantiation");
        } catch (NoSuchMethodException e) {
            Logger2.error(TAG, "getArkCurrentVersionOnce NoSuchMethod");
        } catch (InvocationTargetException e) {
            Logger2.error(TAG, "getArkCurrentVersionOnce InvocationTarget");
        } catch (Exception e) {
            Logger2.error(TAG, "getArkCurrentVersionOnce unKnown exception");
        }
        return result;
    }

    /**
     * Same steps as getArkVersion but reads the minimum version; both share the cached class and
     * instance, so whichever runs first creates them.
     */
    public static long getArkMinVersion() {
        long result = 0;
        try {
            if (arkPlatformVersionClass == null) {
                arkPlatformVersionClass = Class.forName("com.huawei.ark.os.ArkPlatformVersion");
            }
            if (arkPlatformVersion == null) {
                arkPlatformVersion = arkPlatformVersionClass.newInstance();
            }
            Method method = arkPlatformVersionClass.getMethod("getArkBCMinVersion");
            Object versionObj = method.invoke(arkPlatformVersion);
            String currentVersionString = "";
            if (versionObj instanceof String) {
                currentVersionString = (String) versionObj;
                Logger2.infoParts(TAG, "min versionString = ", currentVersionString);
            }
            result = parseVersion(currentVersionString);
        } catch (ClassNotFoundException e) {
            Logger2.error(TAG, "getArkMinVersionOnce ClassNotFound");
        } catch (IllegalAccessException e) {
            Logger2.error(TAG, "getArkMinVersionOnce IllegalAccess");
        } catch (InstantiationException e) {
            Logger2.error(TAG, "getArkMinVersionOnce Instantiation");
        } catch (NoSuchMethodException e) {
            Logger2.error(TAG, "getArkMinVersionOnce NoSuchMethod");
        } catch (InvocationTargetException e) {
            Logger2.error(TAG, "getArkMinVersionOnce InvocationTarget");
        } catch (Exception e) {
            Logger2.error(TAG, "getArkMinVersionOnce unKnown exception");
        }
        return result;
    }

    public static long parseVersion(String versionString) {
        long result;
        try {
            if (TextUtils.isEmpty(versionString)) {
                return 0;
            }
            // split takes a regex, so the dot is escaped; a doubled dot, as in 1..2.3, leaves an
            // empty part that fails Long.parseLong and returns 0 through the catch.
            String splitArray[] = versionString.split("\\.");
            if (splitArray.length != 4) {
                Logger2.infoParts(TAG, "version split is error, ", versionString);
                return 0;
            }
            long[] numArray = new long[splitArray.length];
            for (int index = 0; index < splitArray.length; index++) {
                numArray[index] = Long.parseLong(splitArray[index]);
            }
            // The packed values keep version order only while the last three parts stay below 256,
            // since a larger part spills into the next field.
            result = (numArray[0] << 24)
                + (numArray[1] << 16) + (numArray[2] << 8) + numArray[3];
        } catch (NumberFormatException e) {
            Logger2.error(TAG, "getVersion NumberFormatException");
            result = 0;
        } catch (Exception e) {
            Logger2.error(TAG, "getVersion Exception");
            result = 0;
        }
        return result;
    }

    /**
     * 判断是否为新方舟 app
     *
     * @param context context
     * @param pkgName pkgName
     * @return 是否是新方舟app
     */
    public static boolean isArkApp(Context context, String pkgName) {
        if (context == null || pkgName == null) {
            return false;
        }
        try {
            if (arkApplicationInfoClass == null) {
                arkApplicationInfoClass = Class.forName("com.huawei.ark.app.ArkApplicationInfo");
            }
            if (arkApplicationInfo == null) {
                arkApplicationInfo = arkApplicationInfoClass.newInstance();
            }
            // The method is looked up on each call; only the class and instance are cached.
            Method method = arkApplicationInfoClass.getMethod("getPackageMode", Context.class, String.class);
            Object pkg = method.invoke(arkApplicationInfo, context, pkgName);
            if (pkg == null) {
                return false;
            }
            // Comparing the toString of the result works whether the mode comes back as a String
            // or as some other object.
            if ("OHOS_ARK".equals(pkg.toString())) {
                Logger2.info(TAG, "OHOS_ARK");
                return true;
            }
        } catch (NoSuchMethodException e) {
            Logger2.error(TAG, "isArkApp NoSuchMethod");
        } catch (InvocationTargetException e) {
            Logger2.error(TAG, "isArkApp InvocationTarget");
        } catch (IllegalAccessException e) {
            Logger2.error(TAG, "isArkApp IllegalAccess");
        } catch (InstantiationException e) {
            Logger2.error(TAG, "isArkApp Instantiation");
        } catch (ClassNotFoundException e) {
            Logger2.error(TAG, "isArkApp ClassNotFound");
        } catch (Exception e) {
            Logger2.error(TAG, "isArkApp unKnown exception");
        }
        return false;
    }

    /**
     * is ark supported
     *
     * @return ark support
     */
    public static boolean isArkSupported() {
        try {
            if (arkPlatformClass == null) {
                arkPlatformClass = Class.forName("com.huawei.ark.os.ArkPlatform");
            }
            if (arkPlatform == null) {
                arkPlatform = arkPlatformClass.newInstance();
            }
            Method method = arkPlatformClass.getMethod("isArkRuntimeSupported");
            Object isSupport = method.invoke(arkPlatform);
            if (isSupport instanceof Boolean) {
                Logger2.infoParts(TAG, "isArkSupported = ", isSupport.toString());
                return (Boolean) isSupport;
            }
        } catch (ClassNotFoundException e) {
            Logger2.error(TAG, "isArkSupported NotFound");
        } catch (IllegalAccessException e) {
            Logger2.error(TAG, "isArkSupported IllegalAccess");
        } catch (InvocationTargetException e) {
            Logger2.error(TAG, "isArkSupported InvocationTarget");
        } catch (InstantiationException e) {
            Logger2.error(TAG, "isArkSupported Instantiation");
        } catch (NoSuchMethodException e) {
            Logger2.error(TAG, "isArkSupported NoSuchMethod");
        } catch (Exception e) {
            Logger2.error(TAG, "isArkSupported unKnown exception");
        }
        return false;
    }

    /**
     * is support ark app restore
     * 判断方舟应用版本是否在支持范围内：
     * 对比新设备 ark version 版本号位于 【新设备的 min version, 新设备的 cur version 】之间的 (min <= app <= cur) 全区间
     *
     * @param context               context
     * @param pkgName               app packName
     * @param newDeviceArkVersion   newDeviceArkVersion
     * @param newDeviceArkMinVersion newDeviceArkMinVersion
     * @return 是否支持 ark app 恢复
     */
    public static boolean isArkRestoreSupported(Context context, String pkgName, long newDeviceArkVersion,
        long newDeviceArkMinVersion) {
        if (context == null || pkgName == null) {
            return false;
        }
        if (!isArkApp(context, pkgName)) {
            Logger2.info(TAG, "isSupportArkAppRestore is not ark app");
            return false;
        }
        ApplicationInfo appInfo = null;
        try {
            // Metadata is only filled in when GET_META_DATA is requested; without it the check
            // below sees null and returns false.
            appInfo = context.getPackageManager().getApplicationInfo(pkgName,
                PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error(TAG, "isSetArkModuleDisable appInfo is null");
        }
        if (appInfo != null && appInfo.metaData != null) {
            Bundle bundle = appInfo.metaData;
            if (!"ark".equals(BundleUtils.getString(bundle, "ohos.ark.flag"))) {
                return false;
            }
            String beforeArkVersion = BundleUtils.getString(appInfo.metaData, "ohos.ark.bc.version");
            // A missing or malformed version parses to 0, which passes only when the minimum is
            // also 0.
            long afterArkVersion = parseVersion(beforeArkVersion);
            Logger2.infoParts(TAG, "ark version before :", beforeArkVersion,
                " after: ", afterArkVersion, " newDeviceArkVersion :", newDeviceArkVersion,
                " newDeviceArkMinVersion: ", newDeviceArkMinVersion);
            return afterArkVersion <= newDeviceArkVersion && afterArkVersion >= newDeviceArkMinVersion;
        }
        Logger2.info(TAG, "appInfo or appInfo metaData is null");
        return false;
    }

    /** Ark apps restore only to a new phone whose ark version takes them. */
    public static boolean isVersionLimitedApp(Context context, String pkgName) {
        return isArkApp(context, pkgName);
    }

    /**
     * Delegates to isArkRestoreSupported, with remoteApiVersion as the upper bound and the minimum
     * version from OsVersionUtils as the lower bound.
     */
    public static boolean isVersionSupported(Context context, String pkgName, long remoteOsVersion, long remoteApiVersion) {
        return isArkRestoreSupported(context, pkgName, remoteApiVersion, OsVersionUtils.getNewDeviceArkMinVersion());
    }
}
