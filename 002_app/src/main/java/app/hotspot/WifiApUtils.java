/*
 * Reads and changes the device's hotspot setup: hidden apBand and apChannel fields of a
 * WifiConfiguration through reflection, brand and API-level checks for band restrictions, a
 * clone-SSID test, and hotspot on/off switching. saveApInfo and restoreApInfo are a pair sharing
 * the "ap_info" preference store. Save records the max connection count, SSID, key and band.
 * Restore writes these back, resets the channel to 0 and closes a running hotspot. SSID, key and
 * band only come back if save ran earlier and left its keys.
 */
package app.hotspot;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.log.Logger2;
import prefs.PrefsStore;
import prefs.DevicePrefs;
import device.DeviceFlags;
import app.system.WifiReflect;

import java.lang.reflect.Field;

/**
 * Wi-Fi热点工具类
 */
public class WifiApUtils {

    /**
     * <获取手机当前的 Ap 频段>
     */
    public static int getApBand(WifiConfiguration wifiConfiguration) {
        // Looks the field up on the object's runtime class with getDeclaredField, which does not
        // search superclasses; any failure is logged and falls through to the return of 0.
        try {
            Field mApBand = wifiConfiguration.getClass().getDeclaredField("apBand");
            mApBand.setAccessible(true);
            return (int) mApBand.get(wifiConfiguration);
        } catch (NoSuchFieldException e) {
            Logger2.error("WifiUtils", "getApBand: NoSuchFieldException.");
        } catch (IllegalAccessException e) {
            Logger2.error("WifiUtils", "getApBand: IllegalAccessException.");
        } catch (Exception e) {
            Logger2.error("WifiUtils", "getApBand: Exception.");
        }
        // 0 is also the value setApBand treats as 2.4G, so to callers such as saveApInfo, which
        // stores it, a failed read looks the same as a 2.4G band.
        return 0;
    }

    /**
     * <获取 Ap 的 channel 值>
     */
    public static int getApChannel(WifiConfiguration wifiConfiguration) {
        // Same reflective read as getApBand, but a failure falls through to -1 instead of 0.
        try {
            Field mApChannel = wifiConfiguration.getClass().getDeclaredField("apChannel");
            mApChannel.setAccessible(true);
            return (int) mApChannel.get(wifiConfiguration);
        } catch (NoSuchFieldException e) {
            Logger2.error("WifiUtils", "getApChannel: NoSuchFieldException.");
        } catch (IllegalAccessException e) {
            Logger2.error("WifiUtils", "getApChannel: IllegalAccessException.");
        } catch (Exception e) {
            Logger2.error("WifiUtils", "getApChannel: Exception.");
        }
        return -1;
    }

    /**
     * 判断当前的热点是否是一个CloneAp
     *
     * @param context Context
     * @return true为clone spaceAP或cloudAP
     */
    public static boolean isCloneAp(Context context) {
        if (context == null) {
            return false;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration wifiConfig = WifiReflect.getWifiApConfiguration(wifiManager);
        if (wifiConfig == null) {
            Logger2.error("WifiUtils", "wifiConfig is null.");
            return false;
        }

        if (TextUtils.isEmpty(wifiConfig.SSID)) {
            Logger2.error("WifiUtils", "ap SSID is empty.");
            return false;
        }

        // Both the suffix and a % are required: "x%CloudClone" gives true while "xCloudClone"
        // gives false; an empty or null SSID has already returned false above.
        boolean result = (wifiConfig.SSID.endsWith("CloudClone")
                || wifiConfig.SSID.endsWith("SpaceClone"))
                && wifiConfig.SSID.contains("%");
        if (result) {
            Logger2.infoValues("WifiUtils", "isCloneAp SSID = ", Logger2.anonymize(wifiConfig.SSID));
        } else {
            Logger2.info("WifiUtils", " isCloneAp = false");
        }
        return result;
    }

    /**
     * <判断手机当前系统是否禁用频段>
     *
     * @return boolean
     */
    public static boolean isApBandRestricted() {
        // A null brand returns false; otherwise the result is true for two brand substrings at any
        // API level, or for the brands checked by the two helpers below only on API 33 and 34.
        String productBrand = Build.BRAND;
        if (productBrand == null) {
            return false;
        }
        return isXiaomiRestricted() || isVivoRestricted()
                || productBrand.contains("OnePlus")
                || productBrand.contains("SMARTISAN");
    }

    public static boolean isVivoRestricted() {
        // Substring match is case-sensitive and the range is inclusive: API 33 and 34 give true,
        // 32 and 35 give false.
        if (Build.BRAND.contains("vivo")) {
            // 13 : 33
            // 14 : 34
            return Build.VERSION.SDK_INT >= 33 && Build.VERSION.SDK_INT <= 34;
        }
        return false;
    }

    public static boolean isXiaomiRestricted() {
        // Same inclusive API 33 to 34 window as the helper above, keyed on a different brand
        // substring.
        if (Build.BRAND.contains("Xiaomi")) {
            // 13 : 33
            // 14 : 34
            return Build.VERSION.SDK_INT >= 33 && Build.VERSION.SDK_INT <= 34;
        }
        return false;
    }

    public static boolean isXiaomiDevice() {
        return Build.BRAND.contains("Xiaomi");
    }

    /**
     * <还原 Ap 相关信息>
     * 1.恢复最大连接数
     * 2.恢复 ssid和密码
     * 3.恢复ap band 信息
     * 4.恢复 apChannel 信息
     * 5.如果ap已经被开启，则关闭 ap
     *
     * @param context
     */
    public static void restoreApInfo(Context context) {
        if (context == null) {
            return;
        }
        Logger2.info("WifiUtils", "restore ap info start.");
        // Opens the store saveApInfo writes to; the SSID and band steps are skipped when their
        // keys are missing.
        PrefsStore store = new DevicePrefs(context, "ap_info");

        // 恢复最大连接数。
        int nowMaxConnNum = Settings.Secure.getInt(context.getContentResolver(), "wifi_ap_maxscb", 8);
        Logger2.infoValues("WifiUtils", "nowMaxConnNum = ", nowMaxConnNum);
        // Only a current limit of 1 is replaced: with a saved count of 6 the limit goes from 1 to
        // 6, with none saved it goes to 8; any other current value is left as it is.
        if (nowMaxConnNum == 1) {
            int oldConnectNum = store.getIntWithDefault("oldMaxConnectNum", 8);
            Settings.Secure.putInt(context.getContentResolver(), "wifi_ap_maxscb", oldConnectNum);
            Logger2.infoValues("WifiUtils", "restore MaxConnNum from 1 to ", oldConnectNum);
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration configuration = WifiReflect.getWifiApConfiguration(wifiManager);
        // Returning here leaves the connection count already restored but SSID, band, channel and
        // hotspot state unchanged.
        if (configuration == null) {
            Logger2.error("WifiUtils", "wifiConfig is null.");
            return;
        }

        // 如果存在旧的 ssid和密码配置，则恢复之前的 ssid和密码
        if (store.contains("oldSsid") && store.contains("oldPreSharedKey")) {
            configuration.SSID = store.getString("oldSsid");
            Logger2.infoValues("WifiUtils", "restore ssid to ", Logger2.anonymize(configuration.SSID));
            configuration.preSharedKey = store.getString("oldPreSharedKey");
        }

        // 恢复频段
        if (store.contains("oldApBand")) {
            int nowBand = getApBand(configuration);
            int oldBand = store.getInt("oldApBand");
            // setApBand ignores stored values other than 0 and 1, so such a saved band leaves the
            // current one in place.
            if (nowBand != oldBand) {
                setApBand(configuration, oldBand);
            }
            Logger2.infoValues("WifiUtils", "restore apBand from ", nowBand, " to ", oldBand);
        }

        // 将 channel恢复成0
        int nowChannel = getApChannel(configuration);
        Logger2.infoValues("WifiUtils", "restore apChannel from ", nowChannel, " to 0.");
        Settings.Secure.putInt(context.getContentResolver(),
                "wifi_ap_channel", 0);
        setApChannel(configuration, 0);

        // Until this write the steps above only change the local config object.
        WifiReflect.setWifiApConfiguration(wifiManager, configuration);

        // 检查到热点已打开或正在打开时主动关闭
        if (WifiReflect.getWifiApState(wifiManager) == WifiReflect.WIFI_AP_STATE_ENABLED
                || WifiReflect.getWifiApState(wifiManager) == WifiReflect.WIFI_AP_STATE_ENABLING) {
            Logger2.info("WifiUtils", "restore ap info complete, close ap.");
            setWifiApEnabled(context, null, false);
        }
        Logger2.info("WifiUtils", "restore ap info end.");
    }

    /**
     * <保存 Ap 相关信息>
     * 1.存储 Ap 的最大连接数
     * 2.存储 Ap 的ssid，密码
     * 3.存储 apBand 信息
     *
     * @param context
     */
    public static void saveApInfo(Context context) {
        if (context == null) {
            return;
        }
        Logger2.info("WifiUtils", "save ap info start.");
        try {
            PrefsStore store = new DevicePrefs(context, "ap_info");
            store.putString("saveTime", DeviceFlags.getCurrentTime());
            int oldMaxConn;
            // 保存 Ap 最大连接数
            if (!store.contains("oldMaxConnectNum")) {
                oldMaxConn = Settings.Secure.getInt(context.getContentResolver(), "wifi_ap_maxscb", 8);
                Logger2.infoValues("WifiUtils", "oldMaxConn = ", oldMaxConn);
                // Mapping: current 1 saves 8, current 5 saves 5, and 0 or negative saves nothing
                // and logs an error; with the setting absent the default 8 is read and saved.
                if (oldMaxConn == 1) {
                    store.putInt("oldMaxConnectNum", 8);
                } else if (oldMaxConn > 1) {
                    store.putInt("oldMaxConnectNum", oldMaxConn);
                } else {
                    Logger2.error("WifiUtils", "oldMaxConn is invalid.");
                }
            } else {
                Logger2.info("WifiUtils", "oldMaxConnectNum is already exist.");
            }

            // 保存 Ap 的 ssid 和密码
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiConfiguration wifiConfig = WifiReflect.getWifiApConfiguration(wifiManager);
            // Unlike the count, SSID, key and band are overwritten on every call; a null config
            // skips all three.
            if (wifiConfig != null) {
                // 保存旧的 ap 信息
                store.putString("oldSsid", wifiConfig.SSID);
                Logger2.infoValues("WifiUtils", "save ssid = ", Logger2.anonymize(wifiConfig.SSID));

                store.putString("oldPreSharedKey", wifiConfig.preSharedKey);

                // 保存原热点的频段
                int apBand = WifiApUtils.getApBand(wifiConfig);
                store.putInt("oldApBand", apBand);
                Logger2.infoValues("WifiUtils", "save apBand = ", apBand);
            }
        } catch (IllegalArgumentException e) {
            Logger2.error("WifiUtils", "saveOldApInfo: IllegalArgumentException");
        } catch (Exception e) {
            Logger2.error("WifiUtils", "saveOldApInfo: Exception");
        }
        Logger2.info("WifiUtils", "save ap info end.");
    }

    /**
     * <给 wifiConfiguration 设置 apband>
     *
     * @param wifiConfiguration wifiConfiguration 配置
     * @param apBand            频段 2.4G:0 5G:1
     */
    public static void setApBand(WifiConfiguration wifiConfiguration,
            int apBand) {
        // Only 0 (2.4G) and 1 (5G) pass; a value such as 2 or -1 is logged and the config is left
        // unchanged.
        if (apBand != 0 && apBand != 1) {
            Logger2.error("WifiUtils", "apBand is invalid.");
            return;
        }

        try {
            Field mApBand = wifiConfiguration.getClass().getDeclaredField("apBand");
            mApBand.setAccessible(true);
            mApBand.set(wifiConfiguration, apBand);
        } catch (NoSuchFieldException e) {
            Logger2.error("WifiUtils", "setApBand: NoSuchFieldException.");
        } catch (IllegalAccessException e) {
            Logger2.error("WifiUtils", "setApBand: IllegalAccessException.");
        } catch (Exception e) {
            Logger2.error("WifiUtils", "setApBand: Exception.");
        }
    }

    /**
     * <给 wifiConfiguration 设置 apChannel>
     */
    public static void setApChannel(WifiConfiguration wifiConfiguration, int channel) {
        try {
            Field mApChannel = wifiConfiguration.getClass().getDeclaredField("apChannel");
            mApChannel.setAccessible(true);
            mApChannel.set(wifiConfiguration, channel);
        } catch (NoSuchFieldException e) {
            Logger2.error("WifiUtils", "setApChannel: NoSuchFieldException.");
        } catch (IllegalAccessException e) {
            Logger2.error("WifiUtils", "setApChannel: IllegalAccessException.");
        } catch (Exception e) {
            Logger2.error("WifiUtils", "setApChannel: Exception.");
        }
    }

    /**
     * <热点开关控制>
     */
    public static void setWifiApEnabled(Context context, WifiConfiguration config, boolean enabled) {
        Logger2.debugValues("WifiUtils", "setWifiApEnabled = ", enabled);
        // Above API 24 (N) the hotspot goes through ConnectivityManager tethering and config is
        // ignored; at 24 or below WifiReflect is used, and config is only passed when enabling.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (enabled) {
                // false asks for no provisioning UI, and with the null callback the outcome is not
                // reported back here.
                cm.startTethering(ConnectivityManager.TETHERING_WIFI, false, null);
            } else {
                Logger2.debug("WifiUtils", "stopTethering");
                cm.stopTethering(ConnectivityManager.TETHERING_WIFI);
            }
        } else {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (enabled) {
                WifiReflect.setWifiApEnabled(wifiManager, config, true);
            } else {
                WifiReflect.setWifiApEnabled(wifiManager, null, false);
            }
        }
    }
}
