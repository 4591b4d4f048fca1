/*
 * Holds the static registries the clone service looks modules up in: owning package, provider uri,
 * shown name, backup parameter, packages to keep closed and icon package. It also holds module
 * sets that pick a transfer path. The static block fills the maps once at class load. The uri map
 * is derived from the package map, so a module added there also gets a uri. Most getters hand out
 * the stored collections themselves, and several getters return the same map under different
 * names. getMoreModuleNames and getOtherModuleNames return fresh copies.
 */
package com.huawei.android.backup.service.utils;

import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shared registries of the clone service: which module is served by which package or provider,
 * which modules take which transfer path, and facts about this phone. All state is static.
 */
public class BackupConstant {
    /**
     * Prefix of every uri in MODULE_URI_MAP and EXTRA_URI_MAP.
     */
    private static final String AUTHORITY_PREFIX = "content://";

    /** module name -> package that owns the module's data */
    private static final HashMap<String, String> MODULE_PACKAGE_MAP = new LinkedHashMap<>();

    /** module name -> provider uri that answers the module's backup calls */
    private static final HashMap<String, String> MODULE_URI_MAP = new LinkedHashMap<>();

    /** module name -> shown name; replaced by the owning app's label once it is loaded */
    private static final Map<String, String> MODULE_DISPLAY_NAMES = new HashMap<>();

    /** module name -> parameter string handed to the module's provider on backup */
    private static final HashMap<String, String> BACKUP_PARAMETERS = new HashMap<>();

    /** module name -> packages that must stay closed while the module is restored */
    private static final Map<String, String[]> LOCKED_MODULE_MAP = new HashMap<>();

    /** module name -> icon package for app-data modules */
    private static final Map<String, String> APP_ICON_MAP = new HashMap<>();

    /** extra uris of the maker's own apps, by short key */
    private static final HashMap<String, String> EXTRA_URI_MAP = new HashMap<>();

    /** modules that are sent as they are, without compression */
    private static final Map<String, String> NO_COMPRESS_MODULE_MAP = new HashMap<>();

    /**
     * Insertion order is kept, so getOtherModuleNames lists these after MORE_MODULES in this
     * order. Names already in MORE_MODULES, such as weather, Memo and alarm, keep their earlier
     * place there.
     */
    private static final Set<String> GENERIC_MODULES = new LinkedHashSet<>(Arrays.asList(
        "weather", "alarm", "clock", "Memo", "notepad", "bookmark", "email", "phoneManager", "harassment",
        "smartcare", "camera", "fmradio", "baiduInput", "wallpaper", "systemUI", "desktopSystemUI"));

    /**
     * Ordered as well; getMoreModuleNames copies it in this order, and getOtherModuleNames starts
     * from it.
     */
    private static final Set<String> MORE_MODULES = new LinkedHashSet<>(Arrays.asList(
        "calendar", "Memo", "soundrecorder", "callRecorder", "alarm", "weather", "wifiConfig", "setting",
        "HWlanucher", "bookmark", "email", "phoneManager"));

    private static final Set<String> NOTIFY_MODULES = new HashSet<>(Arrays.asList(
        "setting", "wifiConfig", "HWlanucher", "desktopSystemUI", "systemUI", "baiduInput"));

    private static final Set<String> STRING_ABILITY_MODULES = new HashSet<>(Arrays.asList(
        "galleryData", "setting", "HWlanucher", "Memo"));

    private static final Set<String> SDK_LIMITED_MODULES = new HashSet<>(Arrays.asList(
        "setting", "wifiConfig", "HWlanucher", "desktopSystemUI", "systemUI", "calendar"));

    /**
     * The only collection here wrapped as unmodifiable, so adding to the list from
     * getTarModuleList throws UnsupportedOperationException.
     */
    private static final List<String> TAR_MODULES = Collections.unmodifiableList(Arrays.asList(
        "galleryData", "HWlanucher", "desktopMyFile", "wechat_record", "CloneLogs"));

    /** modules whose backup goes through the maker's own backup store */
    private static final Set<String> BACKUP_STORE_MODULES = new HashSet<>(Arrays.asList(
        "contact", "sms", "calllog", "calendar", "chatSms", "Memo", "alarm", "weather", "wifiConfig",
        "setting", "HWlanucher", "desktopMyFile", "phoneManager", "harassment", "galleryData", "soundrecorder",
        "callRecorder"));

    static {
        // Order matters: the loop below walks this LinkedHashMap to fill MODULE_URI_MAP in the
        // same order. Several modules share one package, e.g. contact and calllog.
        MODULE_PACKAGE_MAP.put("contact", "com.android.providers.contacts");
        MODULE_PACKAGE_MAP.put("calllog", "com.android.providers.contacts");
        MODULE_PACKAGE_MAP.put("sms", "com.android.providers.telephony");
        MODULE_PACKAGE_MAP.put("chatSms", "com.android.mms");
        MODULE_PACKAGE_MAP.put("calendar", "com.android.providers.calendar");
        MODULE_PACKAGE_MAP.put("calendarSetting", "com.android.calendar");
        MODULE_PACKAGE_MAP.put("alarm", "com.android.deskclock");
        MODULE_PACKAGE_MAP.put("clock", "com.android.deskclock");
        MODULE_PACKAGE_MAP.put("Memo", "com.example.android.notepad");
        MODULE_PACKAGE_MAP.put("notepad", "com.example.android.notepad");
        MODULE_PACKAGE_MAP.put("weather", "com.huawei.android.totemweather");
        MODULE_PACKAGE_MAP.put("wifiConfig", "com.android.settings");
        MODULE_PACKAGE_MAP.put("setting", "com.android.providers.settings");
        MODULE_PACKAGE_MAP.put("HWlanucher", "com.huawei.android.launcher");
        MODULE_PACKAGE_MAP.put("desktopMyFile", "com.huawei.android.launcher");
        MODULE_PACKAGE_MAP.put("desktopSystemUI", "com.android.systemui");
        MODULE_PACKAGE_MAP.put("systemUI", "com.android.systemui");
        MODULE_PACKAGE_MAP.put("bookmark", "com.android.browser");
        MODULE_PACKAGE_MAP.put("email", "com.android.email");
        MODULE_PACKAGE_MAP.put("phoneManager", "com.huawei.systemmanager");
        MODULE_PACKAGE_MAP.put("harassment", "com.huawei.systemmanager");
        MODULE_PACKAGE_MAP.put("smartcare", "com.huawei.hwsmartcare");
        MODULE_PACKAGE_MAP.put("camera", "com.huawei.camera");
        MODULE_PACKAGE_MAP.put("fmradio", "com.huawei.android.FMRadio");
        MODULE_PACKAGE_MAP.put("soundrecorder", "com.android.soundrecorder");
        MODULE_PACKAGE_MAP.put("callRecorder", "com.android.soundrecorder");
        MODULE_PACKAGE_MAP.put("galleryData", "com.huawei.photos");
        MODULE_PACKAGE_MAP.put("baiduInput", "com.baidu.input_huawei");
        MODULE_PACKAGE_MAP.put("wallpaper", "com.android.wallpaper");

        for (Map.Entry<String, String> entry : MODULE_PACKAGE_MAP.entrySet()) {
            String module = entry.getKey();
            // Plain Android providers are reached under their own authorities (the call log at
            // its calls table, the only path it answers); the others under "<package>.backup".
            String authority;
            if ("contact".equals(module)) {
                authority = "com.android.contacts";
            } else if ("calllog".equals(module)) {
                authority = "call_log/calls";
            } else if ("sms".equals(module)) {
                authority = "sms";
            } else if ("calendar".equals(module)) {
                authority = "com.android.calendar";
            } else if ("setting".equals(module)) {
                authority = "settings";
            } else {
                authority = entry.getValue() + ".backup";
            }
            MODULE_URI_MAP.put(module, AUTHORITY_PREFIX + authority);
        }

        // Only ten modules get a fallback name here; any module not listed has no entry in this
        // map.
        MODULE_DISPLAY_NAMES.put("alarm", "Clock");
        MODULE_DISPLAY_NAMES.put("weather", "Weather");
        MODULE_DISPLAY_NAMES.put("Memo", "Notepad");
        MODULE_DISPLAY_NAMES.put("bookmark", "Browser");
        MODULE_DISPLAY_NAMES.put("email", "Email");
        MODULE_DISPLAY_NAMES.put("phoneManager", "Phone Manager");
        MODULE_DISPLAY_NAMES.put("soundrecorder", "Recorder");
        MODULE_DISPLAY_NAMES.put("fmradio", "FM Radio");
        MODULE_DISPLAY_NAMES.put("camera", "Camera");
        MODULE_DISPLAY_NAMES.put("baiduInput", "Input method");

        // Four modules get a parameter string; a lookup for any other module gives null.
        BACKUP_PARAMETERS.put("galleryData", "gallery_backup_parameter");
        BACKUP_PARAMETERS.put("setting", "settings_backup_parameter");
        BACKUP_PARAMETERS.put("HWlanucher", "launcher_backup_parameter");
        BACKUP_PARAMETERS.put("Memo", "notepad_backup_parameter");

        // Each array holds every package to keep closed for its module; galleryData lists two.
        LOCKED_MODULE_MAP.put("HWlanucher", new String[] {"com.huawei.android.launcher"});
        LOCKED_MODULE_MAP.put("galleryData", new String[] {"com.huawei.photos", "com.android.gallery3d"});
        LOCKED_MODULE_MAP.put("Memo", new String[] {"com.example.android.notepad"});
        LOCKED_MODULE_MAP.put("alarm", new String[] {"com.android.deskclock"});

        APP_ICON_MAP.put("wechat_record", "com.tencent.mm");
        APP_ICON_MAP.put("galleryData", "com.huawei.photos");

        // The baiduInput entry copies the uri built by the loop above, so it must stay after that
        // loop; placed before it, get would return null.
        EXTRA_URI_MAP.put("aod", AUTHORITY_PREFIX + "com.huawei.aod.backup");
        EXTRA_URI_MAP.put("baiduInput", MODULE_URI_MAP.get("baiduInput"));

        // Keys equal their values, so only membership carries information here.
        NO_COMPRESS_MODULE_MAP.put("photo", "photo");
        NO_COMPRESS_MODULE_MAP.put("video", "video");
        NO_COMPRESS_MODULE_MAP.put("photo_sd", "photo_sd");
        NO_COMPRESS_MODULE_MAP.put("video_sd", "video_sd");
    }

    /**
     * Facts about this phone, read once.
     */
    public static class LocalPhoneInfo {
        /**
         * A null brand becomes "", so callers can compare it without a null check.
         */
        public static final String PRODUCT_BRAND = Build.BRAND == null ? "" : Build.BRAND;

        /**
         * Read once when the nested class is first used, like the other fields here.
         */
        public static final int VERSION_SDK = Build.VERSION.SDK_INT;

        /** a build whose brand was customised for an operator */
        public static final boolean IS_BRAND_CUST =
            !TextUtils.isEmpty(SystemProperties.get("ro.product.custom.brand", ""));
    }

    /**
     * Message payload that names the package or module a message is about.
     */
    public static class MsgData {
        public String obj;

        public MsgData(String obj) {
            this.obj = obj;
        }
    }

    /**
     * Module sets that decide how an interrupted transfer is resumed.
     */
    public static class BackupObject {
        /**
         * Membership is tested by the exact, case-sensitive module name, e.g. Memo and not memo.
         */
        private static final Set<String> NEED_BREAKPOINT_CONTINUE = new HashSet<>(Arrays.asList(
            "photo", "video", "audio", "doc", "photo_sd", "video_sd", "audio_sd", "doc_sd", "other",
            "wechat_record", "galleryData"));

        /**
         * calendar sits in this set and in NEED_SUCCESS, so a caller that checks both sees it in
         * each.
         */
        private static final Set<String> NEED_BREAKPOINT_MORE = new HashSet<>(Arrays.asList(
            "soundrecorder", "callRecorder", "Memo", "calendar"));

        private static final Set<String> NEED_SUCCESS = new HashSet<>(Arrays.asList(
            "contact", "sms", "calllog", "chatSms", "calendar"));

        /**
         * These getters return the stored sets themselves, so a change made by one caller is seen
         * by every later caller.
         */
        public static Set<String> getNeedBreakpointContinueSet() {
            return NEED_BREAKPOINT_CONTINUE;
        }

        public static Set<String> getNeedBreakpointMoreModulesSet() {
            return NEED_BREAKPOINT_MORE;
        }

        public static Set<String> getNeedSuccessModuleSet() {
            return NEED_SUCCESS;
        }
    }

    /**
     * Modules whose data is kept in the backup store (not sent as loose files).
     */
    public static Set<String> getBackupStoreModules() {
        return BACKUP_STORE_MODULES;
    }

    public static Map<String, String> getAppIconMap() {
        return APP_ICON_MAP;
    }

    /**
     * getBackupModuleUris, getModuleProviderUris, getUriMap and getCallUriMap all return this same
     * map, so an edit through one shows through all four.
     */
    public static HashMap<String, String> getBackupModuleUris() {
        return MODULE_URI_MAP;
    }

    public static HashMap<String, String> getModuleProviderUris() {
        return MODULE_URI_MAP;
    }

    public static HashMap<String, String> getUriMap() {
        return MODULE_URI_MAP;
    }

    public static HashMap<String, String> getCallUriMap() {
        return MODULE_URI_MAP;
    }

    public static HashMap<String, String> getBackupParameters() {
        return BACKUP_PARAMETERS;
    }

    /**
     * Returns EXTRA_URI_MAP, keyed by short names such as aod and baiduInput.
     */
    public static HashMap<String, String> getBraroDorExtraMap() {
        return EXTRA_URI_MAP;
    }

    public static Set<String> getGenericModuleNames() {
        return GENERIC_MODULES;
    }

    public static Map<String, String[]> getLockedModuleMap() {
        return LOCKED_MODULE_MAP;
    }

    public static Map<String, String> getModuleDisplayNames() {
        return MODULE_DISPLAY_NAMES;
    }

    /**
     * Three getters share MODULE_PACKAGE_MAP; BackupUtils.isModuleSupported reads it through this
     * one.
     */
    public static HashMap<String, String> getModulePackageMap() {
        return MODULE_PACKAGE_MAP;
    }

    public static HashMap<String, String> getModulePackageNames() {
        return MODULE_PACKAGE_MAP;
    }

    public static HashMap<String, String> getPackageNameMap() {
        return MODULE_PACKAGE_MAP;
    }

    public static Set<String> getMoreModuleNames() {
        // A copy in MORE_MODULES order, so callers may remove names without touching the registry.
        return new LinkedHashSet<>(MORE_MODULES);
    }

    /**
     * A fresh copy each call: callers remove the modules they show elsewhere.
     */
    public static Set<String> getOtherModuleNames() {
        // With the lists above the result holds the 12 MORE_MODULES names first. Then come the 10
        // GENERIC_MODULES names not yet present (clock, notepad, harassment, smartcare, camera,
        // fmradio, baiduInput, wallpaper, systemUI, desktopSystemUI), 22 names in all.
        Set<String> others = new LinkedHashSet<>(MORE_MODULES);
        others.addAll(GENERIC_MODULES);
        return others;
    }

    public static Map<String, String> getNoCompressModuleMap() {
        return NO_COMPRESS_MODULE_MAP;
    }

    public static Set<String> getNotifyModules() {
        return NOTIFY_MODULES;
    }

    public static Set<String> getSdkLimitedModules() {
        return SDK_LIMITED_MODULES;
    }

    public static Set<String> getStringAbilityModules() {
        return STRING_ABILITY_MODULES;
    }

    /**
     * Unmodifiable, unlike what the other getters return.
     */
    public static List<String> getTarModuleList() {
        return TAR_MODULES;
    }

    /**
     * Contacts (500), messages (501) and system data (502) are the system data types.
     */
    public static boolean isSystemDataType(int type) {
        // Only these three exact codes match; e.g. 503 or 0 gives false.
        return type == 500 || type == 501 || type == 502;
    }
}
