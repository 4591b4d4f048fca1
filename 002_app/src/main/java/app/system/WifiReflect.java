/*
 * Reaches non-public Wi-Fi and tethering APIs by reflection through WifiReflectHelper, turning
 * each ReflectException into a logged error and a fallback value. The five constants are resolved
 * once, when the class is initialized, by calling their getters. The instance helpers read or call
 * methods on a given WifiManager or ConnectivityManager and return false, 0 or null on failure,
 * while the setters only log. getCountryCode uses plain java.lang.reflect on a class looked up by
 * name and catches every Exception.
 */
package app.system;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import app.log.Logger2;

import java.lang.reflect.Method;

/**
 * wifi反射
 */
public class WifiReflect {
    /**
     * Evaluated once at class initialization, in declaration order; a failed lookup keeps its
     * getter's fallback for as long as the class stays loaded.
     */
    public static final int WIFI_AP_STATE_DISABLED = getWifiApStateDisabled();
    public static final int TETHERING_WIFI = getTetheringWifi();
    public static final int WIFI_AP_STATE_ENABLED = getWifiApStateEnabled();
    public static final int WPA2_PSK = getWpa2Psk();
    public static final int WIFI_AP_STATE_ENABLING = getWifiApStateEnabling();

    /**
     * 获取tetheringWifi值
     *
     * @return TETHERING_WIFI
     */
    public static int getTetheringWifi() {
        // Returns 0 when the TETHERING_WIFI field cannot be read.
        int tetheringWifi = 0;
        try {
            tetheringWifi = (int) WifiReflectHelper.forClass("android.net.ConnectivityManager").field("TETHERING_WIFI")
                .get();
        } catch (ReflectException exp) {
            Logger2.error("InnerReflectWifi", "err Reflect tetheringWifi value");
        }
        return tetheringWifi;
    }

    /**
     * 获取wifiApStateDisabled值
     *
     * @return WIFI_AP_STATE_DISABLED
     */
    public static int getWifiApStateDisabled() {
        // Returns 11 when the field cannot be read; the next two getters use the same pattern with
        // 13 and 12.
        int wifiApStateDisabled = 11;
        try {
            wifiApStateDisabled = (int) WifiReflectHelper.forClass("android.net.wifi.WifiManager")
                .field("WIFI_AP_STATE_DISABLED")
                .get();
        } catch (ReflectException exp) {
            Logger2.error("InnerReflectWifi", "err Reflect wifiApStateDisabled value");
        }
        return wifiApStateDisabled;
    }

    /**
     * 获取WIFI_AP_STATE_ENABLED值
     *
     * @return WIFI_AP_STATE_ENABLED
     */
    public static int getWifiApStateEnabled() {
        int wifiApStateEnabled = 13;
        try {
            wifiApStateEnabled = (int) WifiReflectHelper.forClass("android.net.wifi.WifiManager")
                .field("WIFI_AP_STATE_ENABLED")
                .get();
        } catch (ReflectException exp) {
            Logger2.error("InnerReflectWifi", "err Reflect WIFI_AP_STATE_ENABLED value");
        }
        return wifiApStateEnabled;
    }

    /**
     * 获取wifiApStateEnabling值
     *
     * @return WIFI_AP_STATE_ENABLING
     */
    public static int getWifiApStateEnabling() {
        int wifiApStateEnabling = 12;
        try {
            wifiApStateEnabling = (int) WifiReflectHelper.forClass("android.net.wifi.WifiManager")
                .field("WIFI_AP_STATE_ENABLING")
                .get();
        } catch (ReflectException exp) {
            Logger2.error("InnerReflectWifi", "err Reflect wifiApStateEnabling value");
        }
        return wifiApStateEnabling;
    }

    /**
     * 获取wpa2Psk值
     *
     * @return Wpa2Psk
     */
    public static int getWpa2Psk() {
        int wpa2Psk = 4;
        try {
            // KeyMgmt is a nested class, so its binary name joins it to WifiConfiguration with $
            // rather than a dot.
            wpa2Psk = (int) WifiReflectHelper.forClass("android.net.wifi.WifiConfiguration$KeyMgmt")
                .field("WPA2_PSK")
                .get();
        } catch (ReflectException exp) {
            Logger2.error("InnerReflectWifi", "err Reflect wpa2Psk value");
        }
        return wpa2Psk;
    }

    /**
     * 获取IS_DUAL_BAND_SUPPORTED值
     *
     * @param wifi WifiManger
     * @return IS_DUAL_BAND_SUPPORTED
     */
    public static boolean isDualBandSupported(WifiManager wifi) {
        boolean isDualBandSupported = false;
        try {
            // Returns false on reflection failure, which callers cannot tell apart from a real
            // lack of dual-band support.
            isDualBandSupported = (boolean) WifiReflectHelper.of(wifi).method("isDualBandSupported").get();
        } catch (ReflectException exp) {
            Logger2.error("InnerReflectWifi", "err Reflect isDualBandSupported value");
        }
        return isDualBandSupported;
    }

    /**
     * 设置AcceptUnvalidated值
     *
     * @param cm                connectivityManager
     * @param network           Network
     * @param accept            accept
     * @param alwaysPromptForUi alwaysPromptForUi
     */
    public static void setAcceptUnvalidated(ConnectivityManager cm, Network network, boolean accept,
                                            boolean alwaysPromptForUi) {
        try {
            // Arguments are passed in the order network, accept, alwaysPromptForUi; a failure is
            // logged and otherwise ignored.
            WifiReflectHelper.of(cm).invoke("setAcceptUnvalidated", network, accept, alwaysPromptForUi);
        } catch (ReflectException exp) {
            Logger2.error("InnerReflectWifi", "err Reflect setAcceptUnvalidated");
        }
    }

    /**
     * 获取wifi state 值
     *
     * @param wifi WifiManger
     * @return WifiApState
     */
    public static int getWifiApState(WifiManager wifi) {
        // Returns 0 on failure, which differs from the fallbacks 11, 12 and 13 of the AP state
        // constants above.
        int wifiApState = 0;
        try {
            wifiApState = (int) WifiReflectHelper.of(wifi).method("getWifiApState").get();
        } catch (ReflectException exp) {
            Logger2.error("InnerReflectWifi", "err Reflect getWifiApState");
        }
        return wifiApState;
    }

    /**
     * 获取wifi ap config 值
     *
     * @param wifi WifiManger
     * @return WifiApConfiguration
     */
    public static WifiConfiguration getWifiApConfiguration(WifiManager wifi) {
        // Returns null on failure, so callers must check the result before using it.
        WifiConfiguration wifiApConfiguration = null;
        try {
            wifiApConfiguration = (WifiConfiguration) WifiReflectHelper.of(wifi)
                .method("getWifiApConfiguration")
                .get();
        } catch (ReflectException exp) {
            Logger2.error("InnerReflectWifi", "err Reflect getWifiApConfiguration value");
        }
        return wifiApConfiguration;
    }

    /**
     * 设置wifi ap config
     *
     * @param wifi WifiManger
     * @param config WifiConfiguration
     */
    public static void setWifiApConfiguration(WifiManager wifi, WifiConfiguration config) {
        try {
            // The one-argument call goes through invokeSingle, while the two- and three-argument
            // calls use invoke.
            WifiReflectHelper.of(wifi).invokeSingle("setWifiApConfiguration", config);
        } catch (ReflectException exp) {
            Logger2.error("InnerReflectWifi", "err Reflect setWifiApConfiguration value");
        }
    }

    /**
     * setWifiApEnabled
     *
     * @param wifi WifiManger
     * @param config WifiConfiguration
     * @param enabled enabled
     */
    public static void setWifiApEnabled(WifiManager wifi, WifiConfiguration config, boolean enabled) {
        try {
            // Enabling and disabling both go through this one call, with enabled picking the
            // direction.
            WifiReflectHelper.of(wifi).invoke("setWifiApEnabled", config, enabled);
        } catch (ReflectException exp) {
            Logger2.error("InnerReflectWifi", "err Reflect setWifiApEnabled");
        }
    }

    /**
     * 获取country code
     *
     * @return country code
     */
    public static String getCountryCode() {
        try {
            // The class is found by name at runtime, so on a device without it the
            // ClassNotFoundException lands in the generic catch.
            Class wmeClass = Class.forName("com.huawei.android.net.wifi.WifiManagerEx");
            Method method = wmeClass.getDeclaredMethod("getCountryCode");
            // invoke(null) calls getCountryCode as a static method; a result that is not a String
            // falls through to the empty-string return.
            Object countryCodeObj = method.invoke(null);
            if (countryCodeObj instanceof String) {
                String countryCode = (String) countryCodeObj;
                Logger2.infoArgs("InnerReflectWifi", "get country ", countryCode);
                return countryCode;
            }
        } catch (SecurityException exp) {
            // SecurityException单独捕获，不抛出异常。
            Logger2.error("InnerReflectWifi", "getCountryCode failed SecurityException");
        } catch (Exception exp) {
            // Only the exception's class is logged, not its message.
            Logger2.errorArgs("InnerReflectWifi", "getCountryCode failed Exception ", exp.getClass());
        }
        return "";
    }
}
