/*
 * Static UI helpers: a time-stamp string, a Bundle-to-text encoding and its reverse parser,
 * IntentFilters for Wi-Fi and USB broadcasts, device-property and locale checks, a background
 * start of the hotspot manager, and a tethering-restriction check. The encoding puts the class
 * name before "<##>", joins key and value with "<=>", and separates pairs with "<#>". Several
 * methods at the end are only other names for these, so a change to a base method also changes its
 * aliases.
 */
package app.util;

import appcontext.AppContext;
import app.region.RegionUtils;
import android.os.UserManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.TextUtils;

import app.log.ConfigHelper;
import app.log.Logger2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import app.hotspot.WifiHotspotManager;

/**
 * UiBaseUtils
 */
public abstract class UiUtils {

    /**
     * formatCurrentTime
     *
     * @return formatpatten
     */
    public static String formatCurrentTime() {
        // Uses the current local time and the default locale. The pattern gives year-month-day and
        // hour:minute:second on a 24-hour clock.
        Calendar calendar = Calendar.getInstance();
        Date d = calendar.getTime();
        String date = "yyyy-MM-dd HH:mm:ss";
        // A new formatter is made on each call. No SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat(date);
        return sdf.format(d);
    }

    /**
     * bundleToString
     *
     * @param classname Bundle class name
     * @param bundle    Bundle
     * @return String
     */
    public static String bundleToString(String classname, Bundle bundle) {
        // Both a null bundle and a bundle with no keys give null rather than an empty string.
        if (bundle == null) {
            return null;
        }

        Set<String> keys = bundle.keySet();
        if (keys.isEmpty()) {
            return null;
        }

        StringBuilder resultBuilder = new StringBuilder(classname);
        resultBuilder.append("<##>");
        int i = 0;
        for (String key : keys) {
            Object obj = bundle.get(key);
            // Null values and values that print as empty are skipped, but the separator test below
            // still compares against the full key count.
            if (obj == null) {
                continue;
            }

            String value = String.valueOf(obj);
            if (TextUtils.isEmpty(value)) {
                continue;
            }

            resultBuilder.append(key);
            resultBuilder.append("<=>");
            resultBuilder.append(value);
            i++;

            // Example: keys a=1 and b=null give "Cls<##>a<=>1<#>". The separator is added after a
            // because 1 is less than 2, and then b is skipped. If every value is skipped, only
            // "Cls<##>" is returned.
            if (i < keys.size()) {
                resultBuilder.append("<#>");
            }
        }

        return resultBuilder.toString();
    }

    /**
     * 创建一个IntentFilter对象，该对象监听wifi状态
     *
     * @return 监听wifi状态的IntentFilter对象
     */
    public static IntentFilter createWifiFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        return filter;
    }

    /**
     * 创建一个IntentFilter对象，该对象监听usb状态
     *
     * @return 监听usb状态的IntentFilter对象
     */
    public static IntentFilter createUsbFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.hardware.usb.action.USB_STATE");
        filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        return filter;
    }

    /**
     * 判断当前是否处于active状态
     *
     * @return true表示active
     */
    public static boolean isStateActive() {
        // The state counts as active while ConfigHelper reports more than zero.
        return ConfigHelper.getActiveCount() > 0;
    }

    /**
     * 判断ro.config.hw_optb是否为156
     *
     * @return true表示是
     */
    public static boolean isHwOptbDevice() {
        // A missing property reads as the empty string, so the result is false.
        return "156".equals(SystemProperties.get("ro.config.hw_optb", ""));
    }

    /**
     * 判断是否为特殊区域
     *
     * @return hw_optb为156或系统语言为德语时返回true
     */
    public static boolean isSpecialRegion() {
        // True when the property check holds or the default locale's language code is "de".
        return isHwOptbDevice() || "de".equals(Locale.getDefault().getLanguage());
    }

    /**
     * parseBundle
     *
     * @param value String
     * @return Bundle
     */
    public static Bundle parseBundle(String value) {
        // Null or empty text gives null, not an empty Bundle.
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        Bundle result = new Bundle();
        // The separators contain no regex metacharacters, so split matches them literally.
        // Trailing empty pieces are dropped, so a trailing "<#>" adds no entry.
        String[] tempResults = value.split("<#>");
        for (String tmpResult : tempResults) {
            String[] pairs = tmpResult.split("<=>");
            // Only pieces with exactly one "<=>" and text on both sides are stored, and all values
            // are Strings. Text from bundleToString keeps its prefix in the first key:
            // "Cls<##>a<=>1" stores key "Cls<##>a". A piece like "a<=>" splits to one part and is
            // only logged.
            if (pairs.length == 2) {
                result.putString(pairs[0], pairs[1]);
            } else {
                Logger2.warn("UiBaseUtils",
                        "parseModuleAbilityStr:the ability info is abnormal, ",
                        "moduleAbilityInfo = ", value);
            }
        }
        return result;
    }

    /**
     * 在新线程中启动WifiHotspotManager
     */
    public static void startServiceThread() {
        // Each call starts a new, unnamed thread and keeps no handle to it, so start() runs off
        // the caller's thread and cannot be joined.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WifiHotspotManager.getInstance().start();
            }
        }).start();
    }

    /**
     * Gives exactly the same result as isHwOptbDevice.
     */
    public static boolean isChineseVersion() {
        return isHwOptbDevice();
    }

    /**
     * Chinese builds and regions call Wi-Fi "WLAN".
     */
    public static boolean useWlanName() {
        return isChineseVersion() || RegionUtils.isChinaRegion();
    }

    public static boolean shouldUseWlanName() {
        return useWlanName();
    }

    /**
     * The special regions get the alternate QR code format.
     */
    public static boolean useAlternateQrFormat() {
        // Gives exactly the same result as isSpecialRegion.
        return isSpecialRegion();
    }

    /**
     * The user may not set up tethering, which the clone's hotspot needs.
     */
    public static boolean isCloneBlocked() {
        // Without a context or a UserManager the method returns false, so the clone is treated as
        // not blocked.
        Context context = AppContext.getContext();
        UserManager manager = context == null ? null : context.getSystemService(UserManager.class);
        return manager != null && manager.hasUserRestriction(UserManager.DISALLOW_CONFIG_TETHERING);
    }

    /**
     * Each call builds a new filter, so callers do not share an instance.
     */
    public static IntentFilter getWifiFilter() {
        return createWifiFilter();
    }

    public static IntentFilter getUsbFilter() {
        return createUsbFilter();
    }

    /**
     * The ability text the other phone sent for one module, or null when it sent none.
     */
    public static String getModuleAbilityInfo(String moduleName, Bundle abilities) {
        // A null bundle gives null. Bundle.getString also gives null when the key is absent or
        // holds a non-String value.
        return abilities == null ? null : abilities.getString(moduleName);
    }
}
