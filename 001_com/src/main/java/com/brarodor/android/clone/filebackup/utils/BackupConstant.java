/*
 * Holds process-wide static lookup tables for the backup module and answers device questions from
 * Android system properties. A static initializer fills two maps when the class loads. One maps
 * backup store handler keys to handler class names. The other maps data category keys to the
 * packages that own that data. The device checks reread properties on every call. LocalPhoneInfo
 * reads its values once and derives SDK bands and the IS_S7 flag from them.
 */
package com.brarodor.android.clone.filebackup.utils;

import android.os.SystemProperties;

import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteClientCallback;

import java.util.HashMap;

public class BackupConstant {

    public static final HashMap registry = new HashMap();
    public static final HashMap handlerClassNames = new HashMap();
    public static final HashMap appsByCategory = new HashMap();
    public static final HashMap pendingRegistry = new HashMap();
    public static final HashMap cacheRegistry = new HashMap();

    static {
        // Stores the fully qualified names from getName, so the map holds strings, not Class
        // objects.
        handlerClassNames.put("storHandlerForData",
                com.brarodor.android.clone.filebackup.store.SqlStoreHandler.class.getName());
        handlerClassNames.put("storHandlerForInfo",
                com.brarodor.android.clone.filebackup.store.XmlStoreHandler.class.getName());
        // Each category maps to an array of package names, and a category may list more than one
        // package. Different keys can share a package: contact and contact_net do here, and
        // notepad and Memo do below.
        appsByCategory.put("contact", new String[] {
            "com.android.providers.contacts"
        });
        appsByCategory.put("contact_net", new String[] {
            "com.android.providers.contacts"
        });
        appsByCategory.put("alarm", new String[] {
                "com.android.deskclock", "com.android.alarmclock"
        });
        appsByCategory.put("bookmark", new String[] {
                "com.android.browser", "com.huawei.android.browser"
        });
        appsByCategory.put("email", new String[] {
            "com.android.email"
        });
        appsByCategory.put("calendar", new String[] {
            "com.android.providers.calendar"
        });
        appsByCategory.put("notepad", new String[] {
            "com.example.android.notepad"
        });
        appsByCategory.put("weather", new String[] {
            "com.huawei.android.totemweather"
        });
        appsByCategory.put("phoneManager", new String[] {
            "com.huawei.systemmanager"
        });
        appsByCategory.put("wifiConfig", new String[] {
            "com.android.settings"
        });
        appsByCategory.put("HWlanucher", new String[] {
            "com.huawei.android.launcher"
        });
        appsByCategory.put("Memo", new String[] {
            "com.example.android.notepad"
        });
    }

    private static final String[] knownPackages = new String[] {
            "com.android.alarmclock",
            "com.android.deskclock",
            "com.example.android.notepad",
            "com.brarodor.android.clone",
            "com.brarodor.android.clone.filebackup",
            "com.huawei.message",
            "com.huawei.android.dsm.notepad",
            "com.huawei.android.launcher",
            "com.huawei.android.myemail",
            "com.huawei.android.myrichpad",
            "com.huawei.android.pushagent",
            "com.huawei.android.remotecontrol",
            "com.huawei.android.richpad",
            "com.huawei.android.totemweather",
            "com.huawei.cloudplus.unientry",
            "com.huawei.accountagent",
            "com.huawei.android.ds",
            "com.huawei.hisuite",
            "com.huawei.hwid",
            "com.huawei.KoBackup",
            "com.huawei.KoBackup.CMCC",
            "com.huawei.launcher3",
            "com.huawei.launcher3d",
            "com.huawei.systemmanager",
            "com.huawei.appmarket",
            "com.google.android.gms"
    };

    /**
     * Runs the three tablet checks in order and reports a phone only when none of them matches.
     * The first match ends the chain, so a device that matches more than one is logged under the
     * first. Each call rereads properties and writes one info line.
     */
    public static boolean isPhoneDevice() {
        if (isS7Pro()) {
            BackupLog.logInfo("BackupConstant", "Device: S7Pro.");
            return false;
        } else if (isS7Tablet()) {
            BackupLog.logInfo("BackupConstant", "Device: S7Tablet.");
            return false;
        } else if (isS7Slim()) {
            BackupLog.logInfo("BackupConstant", "Device: S7Slim.");
            return false;
        } else {
            BackupLog.logInfo("BackupConstant", "Device: Phone.");
            return true;
        }
    }

    public static boolean isS7Pro() {
        // Returns true only when ro.product.name equals MediaPad and ro.product.board is one of
        // five listed boards, both compared without case. A missing property reads as an empty
        // string, which matches neither.
        String board = SystemProperties.get("ro.product.board", "");
        String manufacturer = SystemProperties.get("ro.product.name", "");

        if ("MediaPad".equalsIgnoreCase(manufacturer)) {
            if ("hws7300w".equalsIgnoreCase(board)
                    || "hws7300t".equalsIgnoreCase(board)
                    || "hws7300c".equalsIgnoreCase(board)
                    || "hws7300u".equalsIgnoreCase(board)
                    || "hws7300".equalsIgnoreCase(board)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isS7Tablet() {
        // The default used when ro.product.model is unset is itself a matching value, so an unset
        // model makes this return true.
        String productModel = SystemProperties.get("ro.product.model", "Ideos S7");
        if ("Ideos S7".equalsIgnoreCase(productModel) || "S7".equalsIgnoreCase(productModel)) {
            BackupLog.logError("Ideos S7", "productModel:" + productModel);
            return true;
        }
        return false;
    }

    public static boolean isS7Slim() {
        // Needs a case-insensitive match on the whole model string. A model of plain Ideos S7 does
        // not match here, though it does match isS7Tablet.
        String productModel = SystemProperties.get("ro.product.model", "Ideos S7");
        if ("Ideos S7 slim".equalsIgnoreCase(productModel)) {
            BackupLog.logError("Ideos S7 slim", "productModel:" + productModel);
            return true;
        }
        return false;
    }

    /**
     * Each field is read once, when this nested class is initialized, so later property changes
     * are not seen for the rest of the process.
     */
    public static class LocalPhoneInfo {
        public static final String productModel = SystemProperties.get("ro.product.model");
        public static final String productBrand = SystemProperties.get("ro.product.brand");
        public static final String productManufacturer = SystemProperties.get("ro.product.manufacturer");
        public static final String boardPlatform = SystemProperties.get("ro.board.platform");
        public static final int versionSdk = Integer.valueOf(SystemProperties.get("ro.build.version.sdk"));
        public static final String versionRelease = SystemProperties.get("ro.build.version.release");
        public static final String displayId = SystemProperties.get("ro.build.display.id");
        /**
         * The bands split on SDK level: 10 or lower sets IS_G_VERSION, 14 or higher sets
         * IS_I_VERSION, and 19 or higher also sets IS_K_VERSION.
         */
        public static final boolean IS_G_VERSION = (versionSdk <= 10) ? true : false;
        public static final boolean IS_I_VERSION = (versionSdk >= 14) ? true : false;
        public static final boolean IS_K_VERSION = (versionSdk >= 19) ? true : false;
        /**
         * True only for SDK levels 11 through 13. For example, level 12 is neither at most 10 nor
         * at least 14.
         */
        public static final boolean IS_H_VERSION = (!IS_G_VERSION && !IS_I_VERSION) ? true : false;
        /**
         * Calls isPhoneDevice once, during class initialization, so the device check and its log
         * line run the first time LocalPhoneInfo is used.
         */
        public static final boolean IS_S7 = !BackupConstant.isPhoneDevice();
        public static final boolean IS_K3V3_KIRIN_92X = hasKirinModel();

        /**
         * Substring test on the model, so the fragment can appear anywhere in it; a model string
         * ending in MT7 also matches.
         */
        private static boolean hasKirinModel() {
            return productModel.contains("MT7") || productModel.contains("H60")
                    || productModel.contains("PE");
        }

    }

    /**
     * Plain mutable holder pairing a remote client callback with a string.
     */
    public static class MsgData {
        public IRemoteClientCallback msgCb;
        public String obj;
    }
}
