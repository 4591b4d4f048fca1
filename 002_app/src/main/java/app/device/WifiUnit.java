/*
 * Drives the Wi‑Fi radio as a client joining a peer hotspot and as the host of a
 * password-protected soft AP, blocking the caller until each state change is seen or a retry
 * budget runs out. connectWifiHost turns Wi‑Fi on, scans into scanMatchResults, joins by
 * WifiNetworkSpecifier or by addNetwork, then waits for a DHCP gateway and binds the process to
 * it. switchEncryptedWifiAp builds a one-client AP configuration, starts it and polls the AP
 * state, and closeWifiApHost restores the saved client limit. The shared instance's forceStop flag
 * and monitor let the stop methods end these waits early.
 */
package app.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.net.wifi.WifiConfiguration.Status;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.WindowManager;

import com.huawei.android.net.wifi.WifiManagerEx;

import app.system.WifiReflect;
import channel.ChannelRegistry;
import nearby.common.EventBus;
import nearby.common.NearbyLog;
import platform.ChannelUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Contains WLAN functions.
 */
public class WifiUnit {

    private static final String TAG = "WIFIUnit";

    /**
     * Extra milliseconds added to the AP open wait when a bandwidth is requested;
     * waitForWifiApOpened turns 60000 into 600 extra 100 ms checks.
     */
    static final int MORE_TIME_WAIT_FOR_WIFI_AP = 60000;

    /**
     * Soft-AP state codes compared against WifiManager.getWifiApState(): 11 disabled, 12 enabling,
     * 13 enabled.
     */
    private static final int WIFI_AP_STATE_DISABLED = 11;

    private static final int WIFI_AP_STATE_ENABLED = 13;

    private static final int WIFI_AP_STATE_ENABLING = 12;

    /**
     * Fallback position of WPA2_PSK in WifiConfiguration.KeyMgmt.strings, used by
     * getWpa2KeyMgmtIndex when the name is not found there.
     */
    private static final int WPA2_KEYMGMT_INDEX = 4;

    private static final int DELY_TIME_FOR_CONNECT_NETWORK = 800;

    private static final int DELY_100MS = 100;

    /**
     * Polling budgets are a count times a sleep: 60 gateway checks at 50 ms give about 3 s, 300
     * callback checks at 200 ms about 60 s, and 13 connect checks at 500 ms about 6.5 s.
     */
    private static final int GET_IP_CHECK_TIMES = 60;

    private static final int GET_IP_SLEEP_MS = 50;

    private static final int BIND_NETWORK_CHECK_TIMES = 60;

    private static final int CONNECT_WIFI_CHECK_TIMES = 13;

    /**
     * Scan budget of 4 scan requests, each followed by up to 35 result checks 100 ms apart, about
     * 14 s in total before scanForHotspot gives up.
     */
    private static final int SCAN_CHECK_TIMES = 35;

    private static final int WAIT_CALLBACK_MAX_TIME = 300;

    private static final int WAIT_CALLBACK_DELY_MS = 200;

    private static final int WIFI_SCAN_TIMES = 4;

    private static final int WAIT_CONNECT_WIFI_DELY_MS = 500;

    /**
     * 40 checks at DELY_TIME_MS (500 ms) give about 20 s for Wi‑Fi or the AP to turn off or on;
     * 200 AP-open checks at 100 ms also give about 20 s.
     */
    private static final int LOOP_WAIT_WIFI_AP_CLOSE_TIME = 40;

    private static final int WAIT_WIFI_STATE_CHECK_TIMES = 40;

    private static final int WAIT_WIFI_AP_OPEN_CHECK_TIMES = 200;

    private static final int DEFAULT_MAX_CONNECTIONS = 8;

    private static final int DELY_TIME_MS = 500;

    /**
     * Divisor that turns extra AP wait milliseconds into a count of 100 ms checks.
     */
    private static final int CONVERT_TIME_UNIT = 100;

    /**
     * True from API 29 on; it gates the specifier-based connect path and the skipped addNetwork
     * call.
     */
    private static final boolean IS_Q_VERSION = Build.VERSION.SDK_INT > 28;

    /**
     * Bandwidth value that routes startEncryptedWifiAp to startSoftApHw and that, together with 8,
     * makes reduceFemTxPower lower transmit power.
     */
    private static final int WIFI_MAX_BANDWIDTH_5G = 16;

    private static final int DELY_AFTER_AP_START = 1000;

    /**
     * Created eagerly when the class loads, so the constructor's context and WifiManager lookups
     * run at that point.
     */
    public static WifiUnit instance = new WifiUnit();

    /**
     * Candidate scan results for the target SSID, best same-band signal first; matchScanResults
     * only appends, so connectWifiHost clears it before each scan.
     */
    public final LinkedList<ScanResult> scanMatchResults = new LinkedList<>();

    public Context context;

    /**
     * Set by the specifier network callback and polled by waitForNetworkRequestCallback, which
     * resets it to false after a successful wait.
     */
    public boolean networkAvailable;

    public boolean connectFlag;

    public WifiManager wifiManager;

    /**
     * Callback for the current specifier request; replaced by initNetworkCallback on each connect
     * and unregistered by releaseNetworkCallback.
     */
    public ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Used to resume network after Wi‐Fi hotspot closing.
     */
    public static Boolean wifiStateInitialOn = null;

    /**
     * Whether switchEncryptedWifiAp last opened the AP successfully; cleared when it closes the
     * AP.
     */
    public boolean hotspotOpened = false;

    /**
     * Configuration written back to the AP by closeWifiApHost before tethering stops.
     */
    public WifiConfiguration backupApConfig;

    /**
     * Last scan result whose SSID matched; it supplies the BSSID pinned in connectWithSpecifier
     * and is cleared by releaseNetworkCallback.
     */
    public ScanResult matchedScanResult = null;

    /**
     * Abort flag read by the scan and wait loops; volatile so that loops sleeping with
     * Thread.sleep still see a write made on another thread.
     */
    public volatile boolean forceStop = false;

    /**
     * Client limit recorded before the AP is limited to one client, written back to wifi_ap_maxscb
     * by closeWifiApHost.
     */
    public static int maxConnections = DEFAULT_MAX_CONNECTIONS;

    /**
     * Fetches the application context through WifiUtil and the WifiManager from it; most members
     * rely on these two fields being non-null.
     */
    public WifiUnit() {
        networkCallback = null;
        networkAvailable = false;
        connectFlag = false;
        context = WifiUtil.getAppContext();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Unbinds the process from any network it is bound to, and does nothing when no binding
     * exists; called before a new specifier request and after a failed one.
     */
    public static void clearBoundNetwork(Context context) { // process bind Q version
        ConnectivityManager manager
            = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager.getBoundNetworkForProcess() != null) {
            NearbyLog.info(TAG, "clearBoundNetwork");
            manager.bindProcessToNetwork(null);
        }
    }

    public static WifiUnit getInstance() {
        return instance;
    }

    /**
     * Strict bounds: 2412 MHz counts as 2.4 GHz, while 2400, 2500 and 5 GHz values such as 5180 do
     * not, and callers treat every value outside this range as 5 GHz.
     */
    public static final boolean is24GHzFrequency(int freq) {
        return freq > 2400 && freq < 2500;
    }

    /**
     * Rejects a configuration without an SSID or pre-shared key, both of which
     * connectWithSpecifier dereferences; a missing matched BSSID is only logged and does not
     * reject.
     */
    public final boolean isInvalidConfig(WifiConfiguration config) {
        if (config.SSID == null) {
            NearbyLog.info(TAG, "new phone hotspot SSID is null");
            return true;
        }
        if (matchedScanResult == null || matchedScanResult.BSSID == null) {
            NearbyLog.info(TAG, "new phone hotspot scan result is null");
        }
        if (config.preSharedKey == null) {
            NearbyLog.info(TAG, "new phone hotspot preShareKey is null");
            return true;
        }
        return false;
    }

    /**
     * Compares SSIDs with all double quotes stripped, so "AP" with quotes matches AP. Returns
     * false when the network is not both connected and available, including while it is still
     * connecting, or when the current connection info has no SSID.
     */
    public final boolean isConnectedToSsid(String connectSsid, NetworkInfo wifi) {
        NearbyLog.debug(TAG, "check isConnect wifi start " + EventBus.maskSsid(connectSsid));
        if (wifi == null || connectSsid == null) {
            NearbyLog.info(TAG, "check isConnect wifi,the mWifi is null");
            return false;
        }

        NearbyLog.info(TAG, "getState = " + wifi.getState() + " : isConnected = " + wifi.isConnected()
            + " : isAvailable = " + wifi.isAvailable());
        if (wifi.isConnected() && wifi.isAvailable()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String nowConnectedSsid = wifiInfo == null ? null : wifiInfo.getSSID(); // now SSID

            NearbyLog.info(TAG, "check the connected wifi ssid : " + EventBus.maskSsid(nowConnectedSsid));
            if (nowConnectedSsid != null) {
                String needConnSsid = connectSsid.replace("\"", "");
                nowConnectedSsid = nowConnectedSsid.replace("\"", "");
                boolean needConnSsidEquals = needConnSsid.equals(nowConnectedSsid);
                NearbyLog.info(TAG, "check isConnect wifi end,result:" + needConnSsidEquals);
                return needConnSsidEquals;
            }
        } else if (wifi.getState() == NetworkInfo.State.CONNECTING) {
            NearbyLog.info(TAG, "check isConnect wifi, wifi isConnecting!");
        }

        NearbyLog.info(TAG, "check isConnect wifi end,connect result false");
        return false;
    }

    /**
     * Uses the first Wi‑Fi NetworkInfo found, connected or not, and leaves the actual check to
     * isConnectedToSsid.
     */
    public final boolean isConnectedTo(String connectSsid) {
        NearbyLog.info(TAG, "isConnected" + connectSsid);
        ConnectivityManager manager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = findWifiNetworkInfo(manager);
        if (wifi == null) {
            NearbyLog.info(TAG, "networkInfo is null");
            return false;
        }

        return isConnectedToSsid(connectSsid, wifi);
    }

    /**
     * According to existing information, finds configuration in local physical machine.
     */
    public WifiConfiguration findExistingConfig(String ssidSpecial) {
        // Matches the stored SSID exactly, so the argument must carry the same surrounding quotes
        // as the saved configuration; returns the first match, or null when none exists or the
        // list is unavailable.
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        if (existingConfigs == null) {
            return null;
        }
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID != null && existingConfig.SSID.equals(ssidSpecial)) {
                NearbyLog.info(TAG, "existingConfig SSID:" + EventBus.maskSsid(existingConfig.SSID));
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * Reports true only when the INSTALL_PACKAGES permission is granted to this package, and false
     * when context is null or the permission is absent.
     */
    public boolean isHuaweiDevice() {
        boolean hw = false;
        if (context == null) {
            NearbyLog.error(TAG, "Context is null");
            return hw;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            int permission = packageManager.checkPermission(
                "android.permission.INSTALL_PACKAGES", context.getPackageName());
            if (permission == PackageManager.PERMISSION_GRANTED) {
                hw = true;
                NearbyLog.info(TAG, "It's HwDevice.");
            }
        } catch (WindowManager.BadTokenException e) {
            NearbyLog.error(TAG, "It's not HwDevice.");
        }

        return hw;
    }

    /**
     * True only when a matched result with a non-empty BSSID exists and either filtered candidates
     * exist or the matched SSID equals the configuration SSID with its quotes removed.
     */
    public final boolean hasMatchingBssid(WifiConfiguration config) {
        return matchedScanResult != null && !TextUtils.isEmpty(matchedScanResult.BSSID)
            && (!scanMatchResults.isEmpty() || (!TextUtils.isEmpty(config.SSID)
            && matchedScanResult.SSID.equals(config.SSID.replaceAll("\"", ""))));
    }

    /**
     * Connects on API 29+ by requesting a Wi‑Fi network described by SSID, optional BSSID and WPA2
     * passphrase, with the internet capability removed so a local hotspot qualifies. Quotes are
     * stripped because the specifier takes raw strings while the WifiConfiguration fields carry
     * them. The callback is built first; after an 800 ms pause any old process binding is cleared,
     * the request is made and the thread blocks in waitForNetworkRequestCallback for up to about
     * 60 s.
     */
    public final boolean connectWithSpecifier(WifiConfiguration config) {
        NearbyLog.info(TAG, "isAddNetworkAndConnectedSuccess");

        if (isInvalidConfig(config)) {
            return false;
        }

        WifiNetworkSpecifier.Builder wifiNetworkSpecifierBuilder = new WifiNetworkSpecifier.Builder();
        wifiNetworkSpecifierBuilder.setSsid(config.SSID.replaceAll("\"", ""));

        // The BSSID is pinned only when hasMatchingBssid holds; otherwise any access point with
        // the SSID can satisfy the request.
        if (hasMatchingBssid(config)) {
            wifiNetworkSpecifierBuilder.setBssid(MacAddress.fromString(matchedScanResult.BSSID));
        }

        wifiNetworkSpecifierBuilder.setWpa2Passphrase(config.preSharedKey.replaceAll("\"", ""));
        NearbyLog.info(TAG, "specifier build complete");

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        builder.setNetworkSpecifier(wifiNetworkSpecifierBuilder.build());
        NetworkRequest request = builder.build();
        NearbyLog.info(TAG, "request to string " + request);

        Context wifiContext = context;
        ConnectivityManager manager
            = (ConnectivityManager) wifiContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Registers nothing yet; it only replaces networkCallback so that requestNetwork below
        // receives a fresh instance.
        initNetworkCallback(manager);
        try {
            Thread.sleep(DELY_TIME_FOR_CONNECT_NETWORK);
        } catch (InterruptedException e) {
            NearbyLog.error(TAG, "requestNetwork delay error");
        }

        clearBoundNetwork(wifiContext);
        manager.requestNetwork(request, networkCallback);
        NearbyLog.info(TAG, "requestNetwork");

        boolean status = waitForNetworkRequestCallback(wifiContext);
        NearbyLog.info(TAG, "isAddNetworkSuccess status: " + status);
        return status;
    }

    /**
     * Specifier path applies on API 29+ unless isHuaweiDevice or WifiUtil.isRestrictedBrand is
     * true; isHuaweiDevice queries the package manager on every call.
     */
    public final boolean needsSpecifierConnect() {
        return IS_Q_VERSION && !isHuaweiDevice() && !WifiUtil.isRestrictedBrand();
    }

    /**
     * API 29+ with WifiUtil.isRestrictedBrand true; this selects connectWithLegacyApi in
     * addNetworkAndConnect.
     */
    public final boolean isHuaweiQ() {
        return IS_Q_VERSION && WifiUtil.isRestrictedBrand();
    }

    public final boolean isWifiApEnabled() {
        return WIFI_AP_STATE_ENABLED == wifiManager.getWifiApState();
    }

    /**
     * Returns null when the band cannot be determined and true for any frequency outside the 2.4
     * GHz range. Above API 21 the connection's own frequency is used; otherwise the SSID, reported
     * with surrounding quotes, is trimmed by one character on each side and matched against scan
     * results, so "AP" with quotes becomes AP.
     */
    public Boolean isWifiBand5G() {
        WifiInfo currentConnectionInfo = wifiManager.getConnectionInfo();
        int freq = -1;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            freq = currentConnectionInfo.getFrequency();
        } else {
            String currentSsid = currentConnectionInfo.getSSID();
            if (currentSsid != null && currentSsid.length() > 2) {
                String ssidToMatch = currentSsid.substring(1, currentSsid.length() - 1);
                List<ScanResult> scanResults = wifiManager.getScanResults();
                for (ScanResult result : scanResults) {
                    if (result.SSID != null && result.SSID.equals(ssidToMatch)) {
                        freq = result.frequency;
                        break;
                    }
                }
            }
        }

        Boolean isBand5G = null;
        if (freq != -1) {
            isBand5G = !is24GHzFrequency(freq);
        }
        NearbyLog.debug(TAG, "isWifiBand5G=" + isBand5G);
        return isBand5G;
    }

    /**
     * Checks if the Wi‐Fi chip supports 5G.
     *
     * @return "true" if the Wi‐Fi chip supports 5G and "false" if not
     */
    public boolean isDualBandSupported() {
        boolean supported = false;
        if (wifiManager == null) {
            return supported;
        }
        // API 30+ has a public query; older levels combine a reflective check with
        // is5GHzBandSupported, which is consulted only above API 21 and while Wi‑Fi is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 判断是否支持5G
            supported = wifiManager.is5GHzBandSupported();
            NearbyLog.info(TAG, "R isWifiDualBandSupported is5GHzBandSupported=" + supported);
        } else {
            supported = WifiReflect.isDualBandSupported(wifiManager);
            NearbyLog.info(TAG, "isWifiDualBandSupported isDualBandSupported=" + supported);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                && wifiManager.isWifiEnabled()) {
                boolean is5GHzBandSupported = wifiManager.is5GHzBandSupported();
                supported = supported || is5GHzBandSupported;
                NearbyLog.error(TAG, "isWifiDualBandSupported " + supported
                    + ", is5GHzBandSupported " + is5GHzBandSupported);
            }
        }

        // When ChannelUtils.supportsDualBand returns false the platform answer stands; otherwise a
        // vendor 5 GHz channel list is fetched, and a null or empty list turns a true answer into
        // false. Reflection failures keep the earlier answer.
        if (!ChannelUtils.supportsDualBand(context)) {
            return supported;
        }

        try {
            Class<?> wifiManagerClass = Class.forName("com.huawei.android.net.wifi.WifiManagerCommonEx");
            Method wifiManagerMethod = wifiManagerClass.getMethod("getChannelListFor5G");
            int[] channelList = (int[]) wifiManagerMethod.invoke(null);
            if ((channelList == null || channelList.length == 0) && supported) {
                NearbyLog.error(TAG, "isDualBandSupported and getChannelListFor5G is not match");
                supported = false;
            }
        } catch (ClassNotFoundException | IllegalAccessException
            | NoSuchMethodException | InvocationTargetException e) {
            NearbyLog.error(TAG, "get channelList failed," + e.getLocalizedMessage());
        }
        return supported;
    }

    public final boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * Appends to scanMatchResults each result whose SSID, once quoted, equals specialSsid, keeping
     * the strongest same-band one in front. For a 5 GHz AP and results 2437 MHz/-50, 5180/-60 and
     * 5745/-55, the first is dropped, 5180 goes in, then 5745 is stronger and goes in front,
     * giving [5745, 5180]. maxLevel restarts at each call. matchedScanResult ends as the last SSID
     * match, even one dropped by band.
     */
    public final boolean matchScanResults(List<ScanResult> scanResults, String specialSsid, boolean isApBand5G) {
        if (scanResults == null) {
            return false;
        }

        int maxLevel = Integer.MIN_VALUE;
        for (ScanResult result : scanResults) {
            String ssidStr = "\"" + result.SSID + "\"";
            if (ssidStr.equals(specialSsid)) {
                matchedScanResult = result;
                long timeStamp = result.timestamp;
                NearbyLog.info(TAG,  "ssid match success: " + EventBus.maskSsid(specialSsid)
                    + " frequency=" + result.frequency + " isApBand5G=" + isApBand5G
                    + " bSsid=" + EventBus.maskBssid(result.BSSID) + " timestamp=" + timeStamp
                    + " level=" + result.level);
                // 过滤不同频段下的SSID
                boolean isScanResultBand5G = (!is24GHzFrequency(result.frequency));
                // Drops only 2.4 GHz results for a 5 GHz AP; a 5 GHz result for a 2.4 GHz AP is
                // kept and appended at the back.
                if (isScanResultBand5G != isApBand5G && !isScanResultBand5G) {
                    continue;
                }
                // 进一步优选频段下同名SSID中信号最优者
                if (result.level > maxLevel && isScanResultBand5G == isApBand5G) {
                    scanMatchResults.addFirst(result);
                    maxLevel = result.level;
                } else {
                    scanMatchResults.addLast(result);
                }
            }
        }
        // Counts every entry in the list, including entries left by an earlier call.
        return !scanMatchResults.isEmpty();
    }

    /**
     * Closes any hotspot first, then enables Wi‑Fi and blocks up to about 20 s for
     * WIFI_STATE_ENABLED. It returns true even when enabling fails or times out.
     */
    public final boolean openWifi() {
        NearbyLog.debug(TAG, "begain openWifi");
        closeWifiApHost(); // must close hotspot

        if (!wifiManager.isWifiEnabled()) {
            NearbyLog.info(TAG, "openWifi,isWifiEnabled:false");
            if (wifiManager.setWifiEnabled(true)) {
                NearbyLog.info(TAG, "openWifi,setWifiEnabled:success");
                waitForWifiOpened();
            } else {
                NearbyLog.info(TAG, "openWifi,setWifiEnabled:fail");
            }
        } else {
            NearbyLog.info(TAG, "openWifi,isWifiEnabled:true");
        }

        NearbyLog.info(TAG, "finish openWifi");
        return true;
    }

    /**
     * Reads the vendor AP bandwidth reflectively and, when it is 8 or 16, asks the same class to
     * reduce transmit power; missing classes or methods are only logged.
     */
    public final void reduceFemTxPower() {
        try {
            Class<?> wifiManagerClass = Class.forName("com.huawei.android.net.wifi.WifiManagerEx");
            Method wifiManagerMethodApBandwidth = wifiManagerClass.getMethod("getApBandwidth");
            int apBandwidth = (int) wifiManagerMethodApBandwidth.invoke(null);
            NearbyLog.debug(TAG, "Wifi bandwidth is " + apBandwidth);
            boolean condition = apBandwidth == 8 || apBandwidth == WIFI_MAX_BANDWIDTH_5G;
            if (condition) {
                Method wifiManagerMethodReduceTx = wifiManagerClass.getMethod("reduceTxPower",
                    Boolean.TYPE);
                boolean result = (boolean) wifiManagerMethodReduceTx.invoke(null, true);
                if (!result) {
                    NearbyLog.error(TAG, "reduce FEM TX power, failed");
                } else {
                    NearbyLog.debug(TAG, "reduce FEM TX power, successed");
                }
            }
        } catch (NoSuchMethodException e) {
            NearbyLog.error(TAG, "NoSuchMethodException, failed " + e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            NearbyLog.error(TAG, "IllegalAccessException, failed " + e.getLocalizedMessage());
        } catch (InvocationTargetException e) {
            NearbyLog.error(TAG, "InvocationTargetException, failed " + e.getLocalizedMessage());
        } catch (ClassNotFoundException e) {
            NearbyLog.error(TAG, "ClassNotFoundException, failed " + e.getLocalizedMessage());
        }
    }

    /**
     * Unregisters the specifier callback and unbinds the process. The callback may already have
     * unregistered itself in onLost or onUnavailable, which makes unregisterNetworkCallback throw
     * IllegalArgumentException; that case is logged and ignored. The field keeps its reference
     * afterwards.
     */
    public final void releaseNetworkCallback() { // release
        if (networkCallback != null) {
            matchedScanResult = null;
            Context wifiContext = context;
            ConnectivityManager manager
                = (ConnectivityManager) wifiContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                manager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException e) {
                NearbyLog.warn(TAG, "networkCallback already unregistered");
            }
            manager.bindProcessToNetwork(null);
            NearbyLog.info(TAG, "unregisterNetworkCallback");
        }
    }

    /**
     * Disables the network before removing it; only the removal result is returned.
     */
    public final boolean removeNetworkConfig(int netId) {
        boolean statusDisable = wifiManager.disableNetwork(netId);
        boolean statusRemove = wifiManager.removeNetwork(netId);
        NearbyLog.info(TAG, "disableNetwork " + statusDisable + " remove wifiConfig result : " + statusRemove);

        return statusRemove;
    }

    /**
     * Records whether Wi‑Fi was on before the first hotspot start; once the static field is set,
     * later calls return early, so a second start cannot overwrite the first recorded state.
     */
    public void saveWifiState() {
        if (wifiStateInitialOn != null) {
            return;
        }
        wifiStateInitialOn = isWifiEnabled();
        NearbyLog.info(TAG, "saveWifiState: " + wifiStateInitialOn);
    }

    /**
     * Sets the apBand field reflectively (1 for 5 GHz, 0 otherwise) and, only for a positive
     * bandwidth, the apBandwidth field; each failure is logged and the remaining steps still run.
     */
    public final void setApBandAndWidth(WifiConfiguration newConfig, boolean isApBand5G, int mApBandWidth) {
        try {
            Field apBandField = newConfig.getClass().getDeclaredField("apBand");
            apBandField.setAccessible(true);
            apBandField.set(newConfig, isApBand5G ? 1 : 0);
        } catch (NoSuchFieldException | IllegalAccessException
            | IllegalArgumentException  | SecurityException e) {
            NearbyLog.error(TAG, "WifiConfiguration apBand set ERROR:" + e.getLocalizedMessage());
        }
        if (mApBandWidth <= 0) {
            return;
        }
        try {
            Field field = newConfig.getClass().getDeclaredField("apBandwidth");
            field.set(newConfig, mApBandWidth);
            NearbyLog.debug(TAG, "set apBandwidth is " + mApBandWidth);
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            NearbyLog.error(TAG, "WifiConfiguration apBandwidth set ERROR:" + e.getLocalizedMessage());
        }
    }

    /**
     * Returns early unless EventBus.isHuaweiRom reports true, then calls
     * setApIpv4AddressFixed(true) on the vendor connectivity manager singleton through reflection.
     * Every failure is logged and swallowed.
     */
    public final void fixApIpv4Address() {
        if (!EventBus.isHuaweiRom()) {
            return;
        }
        try {
            // Fixes the IPv4 address of the hotspot
            NearbyLog.info(TAG, "Start to setApIpv4AddressFixed...");
            Class<?> hwConnectivityExManagerClass
                = Class.forName("huawei.android.net.HwConnectivityExManager");
            Method getHwConnExMethod = hwConnectivityExManagerClass.getMethod("getDefault");
            Object hwConnectivityExManager = getHwConnExMethod.invoke(null);
            Method setApIpv4AddressFixedMethod = hwConnectivityExManagerClass
                .getMethod("setApIpv4AddressFixed", boolean.class);
            setApIpv4AddressFixedMethod.invoke(hwConnectivityExManager, true);
        } catch (NoSuchMethodException e) {
            NearbyLog.error(TAG, "NoSuchMethodException, info = " + e.getMessage());
        } catch (ClassNotFoundException e) {
            NearbyLog.error(TAG, "ClassNotFoundException, info = " + e.getMessage());
        } catch (InvocationTargetException e) {
            NearbyLog.error(TAG, "InvocationTargetException, info = " + e.getMessage());
        } catch (IllegalAccessException e) {
            NearbyLog.error(TAG, "IllegalAccessException, info = " + e.getMessage());
        } catch (Exception e) {
            NearbyLog.error(TAG, "Exception, info = " + e.getMessage());
        }
        NearbyLog.info(TAG, "setApIpv4AddressFixed end...");
    }

    /**
     * Writes the wifi_ap_maxscb secure setting. Writing secure settings needs
     * WRITE_SECURE_SETTINGS, so any failure is logged instead of thrown.
     */
    public final void setApMaxConnections(int maxConnectNum) {
        NearbyLog.debug(TAG, "set wifi_ap_maxscb to " + maxConnectNum);
        try {
            Settings.Secure.putInt(context.getContentResolver(), "wifi_ap_maxscb", maxConnectNum);
        } catch (Throwable e) {
            NearbyLog.error(TAG, "setMaxConnections Settings.Secure.putInt ERROR:" + e.getLocalizedMessage());
        }
    }

    /**
     * Builds a callback that binds the whole process to the network once it is available and sets
     * networkAvailable for waitForNetworkRequestCallback. On loss or unavailability it clears the
     * flag, unbinds and unregisters itself through the manager passed in here.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void initNetworkCallback(ConnectivityManager manager) {
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                manager.bindProcessToNetwork(network);
                NearbyLog.info(TAG, "Q connect clone ");
                networkAvailable = true;
            }

            @Override
            public void onLost(Network network) {
                networkAvailable = false;
                manager.bindProcessToNetwork(null);
                manager.unregisterNetworkCallback(this);
                NearbyLog.info(TAG, "Q connect onLost  ");
            }

            @Override
            public void onUnavailable() {
                networkAvailable = false;
                manager.bindProcessToNetwork(null);
                manager.unregisterNetworkCallback(this);
                NearbyLog.info(TAG, "Q connect onUnavailable ");
            }
        };
    }

    public void setHotspotOpened(boolean hotspotOpened) {
        this.hotspotOpened = hotspotOpened;
    }

    /**
     * Needs WRITE_SECURE_SETTINGS; without it nothing is written. A 5 GHz AP stores 0 in
     * wifi_ap_channel, and a 2.4 GHz AP stores 5 * nextInt(3) + 1, so 0, 1 or 2 become channels 1,
     * 6 or 11.
     */
    public final void setApChannel(boolean isApBand5G) {
        if (supportsApChannelSettings()) {
            SecureRandom random;
            try {
                random = SecureRandom.getInstance("SHA1PRNG");
            } catch (NoSuchAlgorithmException e) {
                random = new SecureRandom();
            }

            // one of the channels 1, 6 and 11
            int randomChannel = 5 * random.nextInt(3) + 1;
            int apChannel = isApBand5G ? 0 : randomChannel;
            Settings.Secure.putInt(context.getContentResolver(), "wifi_ap_channel", apChannel);
        }
    }

    /**
     * According to different Android versions, connects to hotspots.
     * @return Boolean "true" and "false"
     */
    public final boolean addNetworkAndConnect(WifiConfiguration wifiConfig, boolean isConnect) {
        // addNetwork is skipped on API 29+ both for the specifier path and when isHuaweiDevice is
        // true, leaving netId at -1; on other paths a negative id fails at once.
        int netId = -1;
        NearbyLog.debug(TAG, "start add network");
        if (needsSpecifierConnect()) {
            NearbyLog.info(TAG, "Q version no need execute addNetwork()");

        } else if (IS_Q_VERSION && isHuaweiDevice()) {
            NearbyLog.info(TAG, "Huawei Q version no need execute addNetwork()");
        } else {
            netId = wifiManager.addNetwork(wifiConfig);
            NearbyLog.info(TAG, "add network finish, result is: " + netId);
            if (netId < 0) {
                return false;
            }
        }
        // With isConnect false the method ends after adding. Otherwise the specifier request's
        // result is returned; the legacy enableNetwork path (isHuaweiQ) and the hidden
        // WifiManager.connect path report true without waiting, leaving confirmation to
        // waitForWifiConnected.
        if (!isConnect) {
            return true;
        }
        // according to different Android versions connect to hotspot
        if (needsSpecifierConnect()) {
            // connect to hotspot of Q Android version
            boolean status = connectWithSpecifier(wifiConfig);
            NearbyLog.info(TAG, "add network result in Q version: " + status);
            return status;
        } else if (isHuaweiQ()) {
            // use the legacy enableNetwork API
            connectWithLegacyApi(netId);
        } else {
            wifiManager.connect(wifiConfig, null);
        }
        return true;
    }

    /**
     * Only logs the tethering outcome; success of a start is detected by waitForWifiApOpened
     * polling the AP state.
     */
    public static class TetheringCallback extends ConnectivityManager.OnStartTetheringCallback {
        @Override
        public void onTetheringStarted() {
            NearbyLog.debug(TAG, "onTetheringStarted");
        }

        @Override
        public void onTetheringFailed() {
            NearbyLog.debug(TAG, "onTetheringFailed");
        }
    }

    /**
     * Above API 25 uses ConnectivityManager tethering, fixing the AP IPv4 address first when
     * starting; older levels toggle the AP through WifiReflect with the given configuration, or
     * with null when stopping.
     */
    public final void setTetheringEnabled(WifiConfiguration config, boolean enabled) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (enabled) {
                NearbyLog.debug(TAG, "startTethering");
                fixApIpv4Address();
                connectivity.startTethering(ConnectivityManager.TETHERING_WIFI, false, new TetheringCallback());
            } else {
                NearbyLog.debug(TAG, "stopTethering");
                connectivity.stopTethering(ConnectivityManager.TETHERING_WIFI);
            }
        } else {
            if (enabled) {
                WifiReflect.setWifiApEnabled(wifiManager, config, true);
            } else {
                WifiReflect.setWifiApEnabled(wifiManager, null, false);
            }

        }
    }

    /**
     * Checks the state of Wi‐Fi when the WLAN hotspot is closed.
     */
    public void checkWifiState() {
        // Only logs when no initial Wi‑Fi state was recorded; it changes no state.
        if (wifiStateInitialOn == null) {
            NearbyLog.info(TAG, "checkWifiState: mWifiStateInitialOn not initialize");
        }
    }

    /**
     * Starts the AP through the vendor startSoftApHw method. The context parameter is only
     * null-checked, and the invocation passes this instance's context. The boolean result is
     * logged, not returned, so callers learn the outcome from waitForWifiApOpened.
     */
    public final void startSoftApHw(Context context, WifiConfiguration netConfig) {
        if (context == null || netConfig == null) {
            NearbyLog.error(TAG, "context or netConfig is null");
            return;
        }
        try {
            Class<?> wifiManagerClass = Class.forName("com.huawei.android.net.wifi.WifiManagerEx");
            Method wifiManagerMethodApBandwidth = wifiManagerClass.getMethod("startSoftApHw", Context.class,
                WifiConfiguration.class);
            Object ret = wifiManagerMethodApBandwidth.invoke(null, this.context, netConfig);
            boolean result = ret instanceof Boolean ? (Boolean) ret : false;
            NearbyLog.info(TAG, "startSoftApHw, result is: " + result);
        } catch (ClassNotFoundException | NoSuchMethodException
            | IllegalAccessException | InvocationTargetException e) {
            NearbyLog.errorWithThrowable(TAG, "startSoftApHw method exception: ", e);
        } catch (Exception e) {
            NearbyLog.errorWithThrowable(TAG, "startSoftApHw method unknown exception: ", e);
        }
    }

    /**
     * Turns station Wi‑Fi and any running AP off, builds and stores the AP configuration, starts
     * the AP by startSoftApHw for bandwidth 16 or by tethering otherwise, then waits. Any positive
     * bandwidth adds 60 s to the wait; bandwidth 8 gives 200 + 600 = 800 checks.
     */
    public final boolean startEncryptedWifiAp(String ssid, String pwd, boolean isApBand5G,
                                         int mApBandWidth, int mApChannel) {
        NearbyLog.debug(TAG, "startEncryptedWifiAp start!");
        closeWifi();
        closeWifiApHost();
        WifiConfiguration wifiConfig = createApConfig(ssid, pwd, isApBand5G, mApBandWidth, mApChannel);
        // Any throwable from storing the configuration is logged and the start continues.
        try {
            wifiManager.setWifiApConfiguration(wifiConfig);
        } catch (Throwable e) {
            NearbyLog.error(TAG, "WifiManager setWifiApConfiguration ERROR:" + e.getLocalizedMessage());
        }

        if (mApBandWidth == WIFI_MAX_BANDWIDTH_5G) {
            startSoftApHw(context, wifiConfig);
        } else {
            setTetheringEnabled(wifiConfig, true);
        }

        wifiManager.saveConfiguration();
        boolean result = waitForWifiApOpened((mApBandWidth > 0) ? MORE_TIME_WAIT_FOR_WIFI_AP : 0);
        NearbyLog.info(TAG, "startEncryptedWifiAp end!start result:" + result);
        return result;
    }

    /**
     * Closes Wi‐Fi.
     */
    public final void closeWifi() {
        // Disables Wi‑Fi and waits up to about 20 s for WIFI_STATE_DISABLED; does nothing when
        // Wi‑Fi is already off.
        NearbyLog.debug(TAG, "closeWifi start!");
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
            waitForWifiClosed();
        }
        NearbyLog.info(TAG, "closeWifi complete!");
    }

    /**
     * According to the specified SSID, obtains the HotSpot information synchronously.
     *
     * @param specialSsid SSID
     */
    public final synchronized void scanForHotspot(String specialSsid, boolean isApBand5G) {
        // Synchronized so that this.wait releases the monitor and stopConnect or a disconnect can
        // wake it. Each of up to 4 rounds requests a scan and checks results every 100 ms up to 35
        // times, returning on the first match, on forceStop, or when Wi‑Fi turns off. A failed
        // startScan still falls through to reading cached results. A timeout throws nothing;
        // callers see an empty scanMatchResults.
        int intRetryTimes = 0;
        long startTime = System.currentTimeMillis();
        while (intRetryTimes < WIFI_SCAN_TIMES) {
            boolean isSuccess = wifiManager.startScan();
            NearbyLog.debug(TAG, "scan retry times: " + (intRetryTimes + 1) + " ret=" + isSuccess);
            for (int i = 0;  i < SCAN_CHECK_TIMES; i++) {
                List<ScanResult> scanResults = getScanResults();
                if (matchScanResults(scanResults, specialSsid, isApBand5G)) {
                    NearbyLog.debug(TAG, "start finish, cost is "
                        + (System.currentTimeMillis() - startTime) + "ms");
                    return;
                }

                if (forceStop || !wifiManager.isWifiEnabled()) {
                    NearbyLog.warn(TAG, "startScan force stop!");
                    return;
                }
                try {
                    this.wait(DELY_100MS);
                } catch (InterruptedException e) {
                    NearbyLog.error(TAG, "thread sleep fail");
                }
            }
            // After a round without a match, the visible SSIDs are logged through
            // EventBus.maskSsid before the next scan request.
            List<String> ssidStrings = new ArrayList<>();
            for (ScanResult s : getScanResults()) {
                ssidStrings.add(EventBus.maskSsid(s.SSID));
            }
            NearbyLog.info(TAG, "scan wifi ssids value is: " + ssidStrings.toString());
            intRetryTimes++;
        }
        NearbyLog.warn(TAG, "scan wifi hotspot timeout!");
    }

    /**
     * Closes the WLAN hotspot.
     */
    public final boolean closeWifiApHost() {
        // Returns true at once when the AP is neither enabled nor enabling. Otherwise it restores
        // the saved client limit and AP configuration before stopping tethering, and reports
        // whether the disabled state appeared within about 20 s; any throwable leaves the result
        // false.
        NearbyLog.debug(TAG, "closeWifiApHost start");
        boolean closeSuccess = true;
        if (WIFI_AP_STATE_ENABLED == wifiManager.getWifiApState()
            || WIFI_AP_STATE_ENABLING == wifiManager.getWifiApState()) {
            closeSuccess = false;
            try {
                setApMaxConnections(maxConnections);
                wifiManager.setWifiApConfiguration(backupApConfig);
                setTetheringEnabled(null, false);
                closeSuccess = waitForWifiApClosed();
            } catch (Throwable e) {
                NearbyLog.error(TAG, "WifiManager setWifiApConfiguration ERROR:" + e.getLocalizedMessage());
            }
        }

        NearbyLog.info(TAG, "closeWifiApHost end,close success:" + closeSuccess);
        return closeSuccess;
    }

    /**
     * Uses this API to stop connecting to the hotspot.
     */
    public synchronized void stopConnect() {
        // Sets forceStop and wakes threads parked in this.wait on this monitor; loops that use
        // Thread.sleep notice the flag at their next check.
        NearbyLog.info(TAG, "stopConnect for connect abort");
        forceStop = true;
        notifyAll();
    }

    /**
     * Synchronously connects to the WLAN hotspot.
     *
     * @param ssid      SSID
     * @param pwd       User password
     * @param is5gWifi  Indicates whether the 5G hotspot is connected
     *
     * @return the connect result with the gateway IP address
     */
    public final FlaggedText connectWifiHost(String ssid, String pwd, boolean is5gWifi) {
        // Clears the flag left by a previous abort before anything waits on it.
        forceStop = false;
        NearbyLog.debug(TAG, "time test --- connect to wifi begin");
        openWifi();
        String actSsid = "\"" + ssid + "\"";
        // Cleared here because matchScanResults only appends.
        scanMatchResults.clear();

        FlaggedText ret = new FlaggedText(true, null);
        scanForHotspot(actSsid, is5gWifi);
        // A scan without matches is only logged; the connect still proceeds.
        if (scanMatchResults.isEmpty()) {
            NearbyLog.error(TAG, "scan match result false");
        }

        NearbyLog.info(TAG, "connectWifiHostAndReturnHostIP start: " + EventBus.maskSsid(actSsid));
        WifiConfiguration config = null;

        // find ssid in the local configuration list
        WifiConfiguration tempConfig = findExistingConfig(actSsid);
        String targetSsid = actSsid;
        // When already on the target SSID, the join is skipped and only the gateway wait runs.
        if (!isConnectedTo(targetSsid)) {
            if (tempConfig != null) {
                NearbyLog.info(TAG, "delete exist Config SSID");
                forgetNetworkConnect(actSsid);
            } else {
                NearbyLog.info(TAG, "not exist Config SSID");
            }
            // A null or empty password gives an open configuration; any other password gives a WPA
            // PSK configuration.
            if (pwd == null || "".equals(pwd)) {
                config = createWifiConfig(actSsid, null, CipherType.WIFICIPHER_NOPASS);
            } else {
                config = createWifiConfig(actSsid, pwd, CipherType.WIFICIPHER_WPA);
            }
            // The strongest same-band candidate is pinned only when more than one candidate
            // exists; with a single one the BSSID stays unset.
            if (scanMatchResults.size() > 1) {
                NearbyLog.info(TAG, "connectWifiHostAndReturnHostIP scanMatchResult.getFirst().BSSID=" + EventBus.maskBssid(scanMatchResults.getFirst().BSSID));
                config.BSSID = scanMatchResults.getFirst().BSSID;
            }
            boolean isAddSuccess = addNetworkAndConnect(config, true);
            if (!isAddSuccess) {
                // On the specifier path a failed request is final; otherwise Wi‑Fi is cycled off
                // and on and the add-and-connect is tried once more.
                if (needsSpecifierConnect()) {
                    NearbyLog.info(TAG, "add network, no need to restart");
                } else {
                    NearbyLog.info(TAG, "restart Net work");
                    closeWifi();
                    openWifi();
                    isAddSuccess = addNetworkAndConnect(config, true);
                }
            }
            // Failures return the initial result, whose text is null, so callers can tell success
            // by a non-null gateway address.
            if (config != null && isAddSuccess) {
                if (waitForWifiConnected(targetSsid)) {
                    NearbyLog.info(TAG, "connectWifiHostAndReturnHostIP success! " + isWifiBand5G());
                } else {
                    NearbyLog.error(TAG, "connectWifiHostAndReturnHostIP fail! " + isWifiBand5G());
                    return ret;
                }
            } else {
                NearbyLog.error(TAG, "connectWifiHostAndReturnHostIP fail! " + isWifiBand5G());
                return ret;
            }
        }

        NearbyLog.debug(TAG, "time test --- connect to wifi end");
        // The gateway must look like a dotted IPv4 address; on success the process is also bound
        // to a Wi‑Fi network inside waitForIpv4Address.
        if (!waitForIpv4Address()) { // 睡眠等待IP成功
            NearbyLog.error(TAG, "connectWifiHostAndReturnHostIp success but getIP fail!");
            return ret;
        }

        // Get the IP address of the local hotspot.
        return new FlaggedText(true, getGatewayIp());
    }

    /**
     * Uses this API to stop enabling WifiAp.
     */
    public synchronized void stopEnableWifiAp() {
        // Same signal as stopConnect, used to end waitForWifiApOpened early.
        NearbyLog.info(TAG, "stopEnableWifiAp for enable WifiAp timeout");
        forceStop = true;
        notifyAll();
    }

    public final WifiConfiguration createApConfig(String ssid, String pwd, boolean isApBand5G,
                                             int mApBandWidth, int mApChannel) {
        // Order matters: the current wifi_ap_maxscb value is stored in maxConnections before the
        // setting is overwritten with 1, so closeWifiApHost can put it back. A second call before
        // closing would store 1 instead.
        setApChannel(isApBand5G);
        // Remembers the current maximum so that it can be restored when the hotspot closes.
        setMaxConnections(getMaxConnections());

        // Sets the maximum number of connections supported by the local hotspot to 1
        setApMaxConnections(1);

        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        // A null password gives an open AP with an empty WEP key; otherwise the AP uses a PSK with
        // the key management bit from getWpa2KeyMgmtIndex.
        if (pwd == null) {
            config.wepKeys[0] = "";
            config.allowedKeyManagement.set(KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        } else {
            config.preSharedKey = pwd;
            config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
            config.allowedKeyManagement.set(getWpa2KeyMgmtIndex());
        }
        config.status = WifiConfiguration.Status.ENABLED;

        setApBandAndWidth(config, isApBand5G, mApBandWidth);

        // Above API 23 the public apBand field is set directly as well. For a 5 GHz AP on API 23+
        // the channel is the caller's positive value, else pickRandomChannel, which yields 0 when
        // no channel is available.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            config.apBand = isApBand5G ? 1 : 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isApBand5G) {
            if (mApChannel > 0) {
                config.apChannel = mApChannel;
            } else {
                config.apChannel = pickRandomChannel();
            }
        }
        return config;
    }

    /**
     * A granted WRITE_SECURE_SETTINGS permission, checked through WifiUtil.hasPermission, is the
     * only test.
     */
    public final boolean supportsApChannelSettings() {
        NearbyLog.info(TAG, "check supprotApChannelSettings start!");
        boolean didAllow = WifiUtil.hasPermission(context, "android.permission.WRITE_SECURE_SETTINGS");
        NearbyLog.info(TAG, "check supprotApChannelSettings end,result: " + didAllow);
        return didAllow;
    }

    /**
     * Builds a client configuration from a quoted SSID. On API 29+ with isHuaweiDevice true it
     * reflectively marks the network as not expecting internet access. A saved network with the
     * same SSID is removed first, so only the new one is added afterwards. WPA wraps the password
     * in quotes, as WifiConfiguration expects for a text passphrase, and allows TKIP and CCMP.
     * WIFICIPHER_INVALID reaches the default branch and yields null.
     */
    public final WifiConfiguration createWifiConfig(String ssid, String passwd, CipherType type) {
        NearbyLog.debug(TAG, "createWifiConf start!");
        WifiConfiguration cfg = new WifiConfiguration();
        cfg.allowedAuthAlgorithms.clear();
        cfg.allowedGroupCiphers.clear();
        cfg.allowedKeyManagement.clear();
        cfg.allowedPairwiseCiphers.clear();
        cfg.allowedProtocols.clear();

        cfg.SSID = ssid; // SSID marks with quotation marks, for example, "SSID".
        if (IS_Q_VERSION && isHuaweiDevice()) {
            Class<?> wifiConfigurationClass = WifiConfiguration.class;
            try {
                Field fieldNoInternetAccessExpected = wifiConfigurationClass.getDeclaredField("noInternetAccessExpected");
                fieldNoInternetAccessExpected.set(cfg, true);
            } catch (NoSuchFieldException e) {
                NearbyLog.error(TAG, "NoSuchFiled:noInternetAccessExpected!");
            } catch (IllegalAccessException e) {
                NearbyLog.error(TAG, "IllegalAccessException:noInternetAccessExpected!");
            }
        }

        WifiConfiguration tempConfig = findExistingConfig(ssid);
        if (tempConfig != null) {
            wifiManager.removeNetwork(tempConfig.networkId);
        }
        switch (type) {
            case WIFICIPHER_NOPASS:
                cfg.wepKeys[0] = "";
                cfg.allowedKeyManagement.set(KeyMgmt.NONE);
                cfg.status = WifiConfiguration.Status.ENABLED;
                break;
            case WIFICIPHER_WEP:
                cfg.wepKeys[0] = passwd;
                cfg.status = WifiConfiguration.Status.ENABLED;
                cfg.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
                cfg.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
                cfg.allowedKeyManagement.set(KeyMgmt.NONE);
                cfg.wepTxKeyIndex = 0;
                break;
            case WIFICIPHER_WPA:
                cfg.preSharedKey = "\"" + passwd + "\"";
                cfg.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
                cfg.allowedGroupCiphers.set(GroupCipher.TKIP);
                cfg.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
                cfg.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
                cfg.allowedGroupCiphers.set(GroupCipher.CCMP);
                cfg.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
                cfg.status = Status.ENABLED;
                break;
            default:
                return null;
        }
        NearbyLog.info(TAG, "createWifiConf end!");
        return cfg;
    }

    /**
     * Synchronously enables the WLAN hotspot.
     *
     * @param on       Switch on/off
     * @param ssid     SSID
     * @param pwd      User password
     * @param isApBand5G  Indicates whether the 5G hotspot is enabled.
     *
     * @return Boolean Switch on/off result
     */
    public synchronized boolean switchEncryptedWifiAp(boolean on, String ssid, String pwd,
                                               boolean isApBand5G, int mApBandWidth, int mApChannel) {
        // Turning on clears forceStop, rejects a null SSID, records the initial Wi‑Fi state once
        // and opens the AP. Turning off first sets forceStop and wakes waiters, which can reach an
        // opening in progress because waitForWifiApOpened releases this monitor in this.wait, then
        // closes the AP; only after a successful close are the hotspot flag cleared and mobile
        // data restored through MobileDataUtil.
        boolean isSuccess = true;
        if (on) {
            forceStop = false;
            if (ssid == null) {
                return false;
            }
            saveWifiState();
            isSuccess = startEncryptedWifiAp(ssid, pwd, isApBand5G, mApBandWidth, mApChannel);
            if (isSuccess) {
                setHotspotOpened(true);
            }
        } else {
            forceStop = true;
            notifyAll();
            isSuccess = closeWifiApHost();
            if (isSuccess) {
                this.checkWifiState();
                setHotspotOpened(false);
                MobileDataUtil.restoreMobileData(context);
            }
        }
        return isSuccess;
    }

    /**
     * Disconnects Wi‐Fi from the WLAN hotspot.
     *
     * @param connectSsid WLAN hotspot SSID
     * @param isNeedClose Indicates whether to close the WLAN hotspot.
     */
    public synchronized void disconnectFromWifi(String connectSsid, boolean isNeedClose) {
        // Aborts any pending scan or connect wait, removes the saved configuration for the SSID
        // and turns Wi‑Fi off when isNeedClose is true. The SSID is passed unquoted because
        // forgetNetworkConnect adds the quotes.
        NearbyLog.info(TAG, "disconnectFromWifi ssid=" + EventBus.maskSsid(connectSsid)
            + " isNeedClose=" + isNeedClose);
        forceStop = true;
        notifyAll();
        forgetNetworkConnect(connectSsid);
        if (isNeedClose) {
            closeWifi();
        }
    }

    /**
     * enableNetwork with true disables the other saved networks so this one is selected, then the
     * configuration list is persisted; both results are only logged.
     */
    public final void connectWithLegacyApi(int netId) {
        NearbyLog.info(TAG, "use old wifi connect api");
        boolean status = wifiManager.enableNetwork(netId, true); // without request, use enable network
        if (!status) {
            NearbyLog.info(TAG, "enableNetwork return false");
        }
        status = wifiManager.saveConfiguration(); // save network
        if (!status) {
            NearbyLog.info(TAG, "saveConfiguration return false");
        }
    }

    /**
     * Disconnects Wi‐Fi from the WLAN hotspot and clears the Wi‐Fi configurations.
     *
     * @param connectSsid WLAN hotspot SSID
     */
    public synchronized void forgetFromWifi(String connectSsid) {
        // Like disconnectFromWifi, but drops the current association instead of turning Wi‑Fi off,
        // and only while Wi‑Fi is on.
        NearbyLog.info(TAG, "forgetFromWifi ssid=" + EventBus.maskSsid(connectSsid));
        forceStop = true;
        notifyAll();
        forgetNetworkConnect(connectSsid);
        if (wifiManager.isWifiEnabled()) {
            wifiManager.disconnect();
        }

    }

    public final boolean waitForIpv4Address() {
        String ipAddress = null;
        boolean getIpSuccess = false;
        ConnectivityManager manager = null;
        Pattern ipPattern = Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}"
            + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
        ipAddress = getGatewayIp();
        int countIpWaitTime = 0;
        // waiting for each group data to acquire IP
        while (true) {
            if (ipAddress != null && ipPattern.matcher(ipAddress).matches()) {
                getIpSuccess = true;
                break;
            }
            if (countIpWaitTime++ >= GET_IP_CHECK_TIMES) {
                NearbyLog.info(TAG, "get ipv4 timeout!");
                break;
            }
            try {
                // wait for about 3s
                NearbyLog.info(TAG, "hi i am waiting ipv4 address!");
                // every loop sleep for 50ms
                Thread.sleep(GET_IP_SLEEP_MS);
            } catch (InterruptedException e) {
                NearbyLog.error(TAG, "wait ipv4 thread sleep fail");
                break;
            }
            ipAddress = getGatewayIp();
        }
        if (getIpSuccess) {
            NearbyLog.info(TAG, "has connected! send bind net request!");
            Context wifiContext = context;
            manager
                = (ConnectivityManager) wifiContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            new NetworkBinder(manager, true).bindToWifiNetwork().isBindSuccess();
        }
        NearbyLog.info(TAG, "waitIp4Address()");
        return getIpSuccess;
    }

    /**
     * Expects an unquoted SSID and adds the quotes that stored configurations use. Every saved
     * configuration with that SSID is disabled and removed, not just the first; a null SSID or an
     * unavailable list does nothing.
     */
    public final void forgetNetworkConnect(String connectSsid) {
        if (null == connectSsid) {
            return;
        }
        String actSsid = "\"" + connectSsid + "\"";
        NearbyLog.info(TAG, "forgetNetworkConnect start,SSID:" + EventBus.maskSsid(actSsid));
        // all network ids
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        int netId = -1;
        if (existingConfigs != null) {
            int configSize = existingConfigs.size();
            for (int index = 0; index < configSize; index++) {
                // find ssid in the list, ssid marks with quotation marks, for example, "SSID"
                if (actSsid.equals(existingConfigs.get(index).SSID)) {
                    netId = existingConfigs.get(index).networkId;
                    if (-1 != netId) {
                        removeNetworkConfig(netId);
                    }
                }
            }
            // netId holds the last match's id, so the error is logged only when no configuration
            // with a valid id matched.
            if (-1 == netId) {
                NearbyLog.error(TAG, "forgetNetworkConnect end,not geted SSID:" + EventBus.maskSsid(actSsid));
            }
        }
    }

    /**
     * Sleeps before each check, so even an AP that is already off costs 500 ms; gives up after 40
     * checks, about 20 s, and does not look at forceStop.
     */
    public final boolean waitForWifiApClosed() {
        NearbyLog.info(TAG, "waitingForWifiApClosed close start!");
        boolean success = false;
        int waitedTime = 0;
        while (!success) {
            if (waitedTime++ >= LOOP_WAIT_WIFI_AP_CLOSE_TIME) {
                NearbyLog.error(TAG, "waitingForWifiApClosed timeout!!");
                break;
            }
            try {
                Thread.sleep(DELY_TIME_MS);
            } catch (InterruptedException e) {
                NearbyLog.errorWithThrowable(TAG, "waitingForWifiApClosed error", e);
                break;
            }
            if (WIFI_AP_STATE_DISABLED == wifiManager.getWifiApState()) {
                success = true;
            }
        }
        NearbyLog.info(TAG, "waitingForWifiApClosed close complete!");
        return success;
    }

    /**
     * Returns 0 when ChannelRegistry offers no channel. Channel 165 is dropped only when another
     * choice remains, so {165} alone yields 165 while {36, 40, 165} yields 36 or 40 with equal
     * odds. The set is copied in ascending order into an array for an indexed random pick, and the
     * set obtained from the registry is modified in place.
     */
    public final synchronized int pickRandomChannel() {
        TreeSet<Integer> availableChannels = ChannelRegistry.getAvailableChannels();
        // When the availableChannel collection is empty, execute the following logic.
        if (availableChannels.isEmpty()) {
            NearbyLog.debug(TAG, "availableChannels is empty.");
            return 0;
        }
        Random r = new Random();
        // When availableChannel includes 165 channel, delete 165 channel.
        if (availableChannels.size() >= 2 && availableChannels.contains(165)) {
            NearbyLog.debug(TAG, "availableChannels to remove.");
            availableChannels.remove(165);
        }
        // After deleting 165 channel, the availableChannel collection is still empty and we will execute the following logic.
        if (availableChannels.isEmpty()) {
            NearbyLog.debug(TAG, "availableChannels is empty after remove.");
            return 0;
        }
        int index = 0;
        int[] channels = new int[availableChannels.size()];
        for (int channel : availableChannels) {
            channels[index] = channel;
            index++;
        }
        return channels[r.nextInt(availableChannels.size())];
    }

    /**
     * Checks the AP state every 100 ms with this.wait, so the stop methods can wake it. The budget
     * is 200 checks plus extraWaitTime / 100, so 60000 ms adds 600 checks for about 80 s in all.
     * forceStop is tested before each wait and once more after the AP reports enabled; otherwise
     * it waits another second and lowers transmit power. A stop arriving after the AP is enabled
     * still returns true.
     */
    public final synchronized boolean waitForWifiApOpened(int extraWaitTime) {
        NearbyLog.info(TAG, "waitingForWifiApOpened open start!");
        int waitedTime = 0;
        boolean isOpenSuccessfully = false;
        int intCheckTimes = WAIT_WIFI_AP_OPEN_CHECK_TIMES;
        if (extraWaitTime > 0) {
            intCheckTimes += extraWaitTime / CONVERT_TIME_UNIT;
            NearbyLog.info(TAG, "extra wait time is " + extraWaitTime);
        }
        while (!isOpenSuccessfully) {
            if (waitedTime++ >= intCheckTimes) {
                NearbyLog.error(TAG, "waitingForWifiApOpened timeout!! can not enable ap!");
                break;
            }
            if (forceStop) {
                NearbyLog.warn(TAG, "waitingForWifiApOpened: force stop!");
                break;
            }
            try {
                this.wait(DELY_100MS);
                if (WIFI_AP_STATE_ENABLED == wifiManager.getWifiApState()) {
                    isOpenSuccessfully = true;
                    if (forceStop) {
                        NearbyLog.warn(TAG, "waitingForWifiApOpened: force stop2!");
                        break;
                    }
                    this.wait(DELY_AFTER_AP_START);
                    reduceFemTxPower();
                }
            } catch (InterruptedException e) {
                NearbyLog.errorWithThrowable(TAG, "waitingForWifiApOpened error", e);
                break;
            }
        }

        NearbyLog.info(TAG, "waitingForWifiApOpened open complete!result:" + isOpenSuccessfully);
        return isOpenSuccessfully;
    }

    /**
     * Obtains the hotspot list of the mobile phone that is enabled for the current connection.
     * @return List list
     */
    public List<String> getLinkedStaList() {
        // Returns null when the AP is off or the vendor call fails; NoClassDefFoundError is an
        // Error rather than an Exception, so it needs its own catch for when the vendor class is
        // absent at runtime.
        if (!isWifiApEnabled()) {
            return null;
        }
        List<String> linkedStaList = null;
        try {
            linkedStaList = WifiManagerEx.getApLinkedStaList(wifiManager);
        } catch (Exception e) {
            NearbyLog.error(TAG, "WifiManagerEx.getApLinkedStaList is not implemented ERROR:" + e.getLocalizedMessage());
        } catch (NoClassDefFoundError e) {
            NearbyLog.error(TAG, "WifiManagerEx.getApLinkedStaList NoClassDefFoundError");
        }
        return linkedStaList;
    }

    /**
     * Same pattern as waitForWifiApClosed but against the station Wi‑Fi state; the result is only
     * logged.
     */
    public final void waitForWifiClosed() {
        NearbyLog.debug(TAG, "waitingForWifiClosed close start!");
        boolean isClosed = false;
        int waitedTime = 0;
        while (!isClosed) {
            if (waitedTime++ >= WAIT_WIFI_STATE_CHECK_TIMES) {
                NearbyLog.error(TAG, "waitingForWifiClosed timeout!!");
                break;
            }
            try {
                Thread.sleep(DELY_TIME_MS);
            } catch (InterruptedException e) {
                NearbyLog.errorWithThrowable(TAG, "waitingForWifiClosed error", e);
                break;
            }
            if (WifiManager.WIFI_STATE_DISABLED == wifiManager.getWifiState()) {
                isClosed = true;
            }
        }
        NearbyLog.info(TAG, "waitingForWifiClosed close complete!result:" + isClosed);
    }

    /**
     * Returns null when the station list is unavailable; entries without an IP field are skipped,
     * so the list can be empty.
     */
    public List<String> getLinkedStaIps() {
        List<String> linkedStaList = getLinkedStaList();
        if (linkedStaList == null) {
            return null;
        }
        List<String> ipList = new ArrayList<>();
        for (String linkedStaInfo : linkedStaList) {
            String linkedIp = extractIp(linkedStaInfo);
            if (linkedIp != null) {
                ipList.add(linkedIp);
            }
        }
        return ipList;
    }

    public static String extractIp(String linkedStaInfo) {
        if (linkedStaInfo == null) {
            return null;
        }

        String ret = null;
        String[] fields = linkedStaInfo.split(" ");
        for (int index = 0; index < fields.length; index++) {
            if (fields[index] == null) {
                continue;
            }
            if (fields[index].startsWith("IP=")) {
                ret = fields[index].substring(3);
            }
        }
        return ret;
    }

    /**
     * On the specifier path connectWithSpecifier has already confirmed the connection, so it
     * returns true at once. Otherwise it records the Wi‑Fi extra info seen before, then checks
     * every 500 ms up to 13 times (about 6.5 s), stopping on success, on forceStop, or when a
     * connected Wi‑Fi network reports extra info different from the earlier value, meaning another
     * network was joined.
     */
    public final synchronized boolean waitForWifiConnected(String connectSsid) {
        NearbyLog.debug(TAG, "waitingForWifiConneted connect start! ");

        boolean isConnected = false;
        if (needsSpecifierConnect()) {
            NearbyLog.info(TAG, "waitingForWifiConnected, this is Q version");
            return true;
        }

        ConnectivityManager manager
            = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        networkInfo = findWifiNetworkInfo(manager);
        String beforeSsid = "";
        if (networkInfo != null && networkInfo.getExtraInfo() != null) {
            beforeSsid = networkInfo.getExtraInfo();
        }
        NearbyLog.info(TAG, "saved beforeSsid is: " + EventBus.maskSsid(beforeSsid));
        int waitedTime = 0;
        int intCheckTimes = CONNECT_WIFI_CHECK_TIMES;
        while (true) {
            if (waitedTime++ >= intCheckTimes) {
                NearbyLog.error(TAG, "waitingForWifiConneted timeout!!");
                break;
            }
            if (forceStop) {
                NearbyLog.warn(TAG, "waitingForWifiConneted: force stop!");
                break;
            }

            try {
                this.wait(WAIT_CONNECT_WIFI_DELY_MS);
            } catch (InterruptedException e) {
                NearbyLog.errorWithThrowable(TAG, "waitingForWifiConneted error", e);
                break;
            }
            networkInfo = findConnectedWifiInfo(manager);

            if (isConnectedToSsid(connectSsid, networkInfo)) {
                isConnected = true;
                NearbyLog.info(TAG, "is Connect");
                break;
            }

            // Keep waiting while there is no connected Wi‑Fi, it is still connecting, or its extra
            // info is missing or unchanged from before the attempt.
            if (networkInfo == null || networkInfo.getState() == NetworkInfo.State.CONNECTING
                || networkInfo.getExtraInfo() == null || beforeSsid.equals(networkInfo.getExtraInfo())) {
                continue;
            }

            NearbyLog.warn(TAG, "wait to conn " + EventBus.maskSsid(connectSsid)
                + " but conn to " + EventBus.maskSsid(networkInfo.getExtraInfo()));
            break;
        }

        NearbyLog.info(TAG, "waitingForWifiConneted connect end!connected:" + isConnected);
        return isConnected;
    }

    /**
     * Unlike findWifiNetworkInfo, skips Wi‑Fi networks that are not connected and returns the
     * first connected one, or null.
     */
    public final NetworkInfo findConnectedWifiInfo(ConnectivityManager manager) { // find clone connected
        NetworkInfo networkInfo;
        Network[] networks = manager.getAllNetworks();
        for (Network network : networks) {
            networkInfo = manager.getNetworkInfo(network);
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                NearbyLog.info(TAG, "get clone wifi networkInfo:" + networkInfo);
                if (networkInfo.isConnected()) {
                    return networkInfo;
                }
            }
        }

        return null;
    }

    /**
     * Waits for WIFI_STATE_ENABLED in up to 40 checks 500 ms apart; the outcome is only logged, so
     * openWifi continues either way.
     */
    public final void waitForWifiOpened() {
        NearbyLog.info(TAG, "waitingForWifiOpened open start!");
        boolean isOpened = false;
        int waitedTime = 0;
        while (!isOpened) {
            if (waitedTime++ >= WAIT_WIFI_STATE_CHECK_TIMES) {
                NearbyLog.error(TAG, "waitingForWifiOpened timeout!!");
                break;
            }
            try {
                Thread.sleep(DELY_TIME_MS);
            } catch (InterruptedException e) {
                NearbyLog.errorWithThrowable(TAG, "waitingForWifiOpened error", e);
                break;
            }
            if (WifiManager.WIFI_STATE_ENABLED == wifiManager.getWifiState()) {
                isOpened = true;
            }
        }
        NearbyLog.info(TAG, "waitingForWifiOpened open complete!result:" + isOpened);
    }

    /**
     * Obtains the IP address of the local hotspot.
     * @return String The IP address of the local hotspot.
     */
    public String getGatewayIp() {
        // formatIpAddress reads the int low byte first, so a gateway of 0x0101A8C0 becomes
        // 192.168.1.1. Missing DHCP info or an all-zero gateway, as seen before DHCP finishes,
        // returns null.
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo == null) {
            return null;
        }
        String ipAddress = Formatter.formatIpAddress(dhcpInfo.gateway);
        if ("0.0.0.0".equals(ipAddress)) {
            return null;
        }
        return ipAddress;
    }

    /**
     * Obtains the IP address of the local hotspot.
     * @return String IP address
     */
    public final String getIpAddress() {
        NearbyLog.debug(TAG, "open wifiApHost getIpAddress start");
        String ipAddress = null;
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo != null) {
            ipAddress = Formatter.formatIpAddress(dhcpInfo.ipAddress);
        }

        NearbyLog.debug(TAG, "open wifiApHost getIpAddress end");
        return ipAddress;
    }

    // Obtain the maximum number of connections supported by your device hotspot
    public final int getMaxConnections() {
        // Falls back to 8 when the setting is absent.
        int curMaxConnections = Settings.Secure.getInt(context.getContentResolver(), "wifi_ap_maxscb", DEFAULT_MAX_CONNECTIONS);
        NearbyLog.debug(TAG, "get wifi_ap_maxscb is " + curMaxConnections);
        return curMaxConnections;
    }

    /**
     * Returns the first Wi‑Fi NetworkInfo in getAllNetworks order regardless of its state, or
     * null.
     */
    public final NetworkInfo findWifiNetworkInfo(ConnectivityManager manager) {
        for (Network network : manager.getAllNetworks()) {
            NetworkInfo networkInfo = manager.getNetworkInfo(network);
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                NearbyLog.info(TAG, "get clone wifi networkInfo:" + networkInfo);
                return networkInfo;
            }
        }
        return null;
    }

    /**
     * Never returns null, so callers can iterate the result directly.
     */
    public final List<ScanResult> getScanResults() {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults == null) {
            return new ArrayList<>(0);
        }
        return scanResults;
    }

    /**
     * Looks up WPA2_PSK by name in KeyMgmt.strings, whose positions are the bit indexes used by
     * allowedKeyManagement; falls back to 4 when the name is absent and warns when the found index
     * differs from 4.
     */
    public final int getWpa2KeyMgmtIndex() {
        String[] keyMngmts = WifiConfiguration.KeyMgmt.strings;
        int wpa2Index = Arrays.asList(keyMngmts).indexOf("WPA2_PSK");
        if (wpa2Index == -1) {
            NearbyLog.warn(TAG, "wpa2 not found");
            wpa2Index = WPA2_KEYMGMT_INDEX;
        }
        if (wpa2Index != WPA2_KEYMGMT_INDEX) {
            NearbyLog.warn(TAG, "wpa2 index is not the stander index, get: " + wpa2Index);
        }
        return wpa2Index;
    }

    /**
     * Sleeps 200 ms and then checks networkAvailable, up to 300 times (about 60 s), stopping early
     * on forceStop. On success the flag is reset to false so the next request starts clean; on
     * timeout, abort or interrupt the process binding is cleared and the callback released. The
     * context argument is used only for clearing the binding.
     */
    public final boolean waitForNetworkRequestCallback(Context context) {
        int tryCount = 0;
        boolean result = true;
        while (true) {
            if (tryCount++ < WAIT_CALLBACK_MAX_TIME && !forceStop) {
                try {
                    Thread.sleep(WAIT_CALLBACK_DELY_MS);
                } catch (InterruptedException e) {
                    result = false;
                    NearbyLog.error(TAG, "isAddNetworkSuccess thread sleep fail");
                    break;
                }

                if (networkAvailable) {
                    break;
                }
            } else {
                result = false;
                NearbyLog.warn(TAG, "wait network request callback timeout or abort: " + forceStop);
                break;
            }
        }
        if (!result) {
            clearBoundNetwork(context);
            releaseNetworkCallback();
        } else {
            networkAvailable = false;
        }
        return result;
    }

    /**
     * Returns true for band 1, false for any other value read, and null when the manager or AP
     * configuration cannot be read or the band stays -1. Above API 23 the reflective read is
     * replaced by the public apBand field.
     */
    public Boolean getApBand() {
        if (wifiManager == null)
            return null;
        // 读取WifiConfiguration的apBand配置
        WifiConfiguration wifiApConfiguration = null;

        try {
            wifiApConfiguration = wifiManager.getWifiApConfiguration();
        } catch (Throwable e) {
            NearbyLog.error(TAG, "WifiManager getWifiApConfiguration ERROR:" + e.getLocalizedMessage());
            return null;
        }

        int apBand = -1;
        try {
            Field apBandField = wifiApConfiguration.getClass().getDeclaredField("apBand");
            apBandField.setAccessible(true);
            apBand = (Integer) apBandField.get(wifiApConfiguration);
        } catch (Throwable e) {
            NearbyLog.error(TAG, "WifiConfiguration apBand get ERROR:" + e.getLocalizedMessage());
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            apBand = wifiApConfiguration.apBand;
        }

        if (apBand == -1)
            return null;

        return apBand == 1;
    }

    /**
     * Binds the whole process to a Wi‑Fi network that need not offer internet, using a one-shot
     * callback and polling for its result. bindEnabled false or an API level below 26 makes
     * bindToWifiNetwork a no-op that leaves bindSuccess false.
     */
    public class NetworkBinder {
        /**
         * Written by the callback thread and read by the polling thread, hence volatile.
         */
        public volatile boolean bindSuccess;

        public boolean bindEnabled;

        public ConnectivityManager connectivityManager;

        public NetworkBinder(ConnectivityManager manager, boolean bindNetwork) {
            this.connectivityManager = manager;
            this.bindEnabled = bindNetwork;
        }

        /**
         * Requests a Wi‑Fi network, binds the process in onAvailable and unregisters the callback
         * there. Polls bindSuccess every 50 ms up to 60 times (about 3 s); on timeout or interrupt
         * the callback is unregistered here instead. Returns this so the caller can chain
         * isBindSuccess.
         */
        public NetworkBinder bindToWifiNetwork() {
            bindSuccess = false;
            if (bindEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // only enable bind
                NearbyLog.info(TAG, "NetworkBind invoke");
                Context context = WifiUnit.this.context;
                ConnectivityManager manager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                NetworkRequest request = builder.build();

                ConnectivityManager.NetworkCallback networkCallback
                    = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        NearbyLog.info(TAG, "onAvailable, NetworkBind invoke onAvailable");
                        boolean result = manager.bindProcessToNetwork(network);
                        NearbyLog.info(TAG, "bindProcessToNetwork result is " + result);
                        manager.unregisterNetworkCallback(this);
                        bindSuccess = result;
                    }
                };
                connectivityManager.requestNetwork(request, networkCallback);

                int tryTime = 0;
                while (true) {
                    if (tryTime++ >= BIND_NETWORK_CHECK_TIMES) {
                        NearbyLog.info(TAG, "wait bind network callback timeout!");
                        bindSuccess = false;
                        break;
                    }
                    try {
                        Thread.sleep(GET_IP_SLEEP_MS);
                    } catch (InterruptedException e) {
                        NearbyLog.error(TAG, "wait bind network thread sleep fail");
                        bindSuccess = false;
                        break;
                    }
                    if (bindSuccess) {
                        break;
                    }
                }
                if (!bindSuccess) {
                    manager.unregisterNetworkCallback(networkCallback);
                    NearbyLog.warn(TAG, "bind network fail, unregisterNetworkCallback");
                }
            }
            return this;
        }

        public boolean isBindSuccess() {
            return bindSuccess;
        }
    }

    /**
     * Cipher type.
     */
    public enum CipherType {
        /**
         * WEP encryption type.
         */
        WIFICIPHER_WEP,

        /**
         * WPA encryption type.
         */
        WIFICIPHER_WPA,

        /**
         * No password.
         */
        WIFICIPHER_NOPASS,

        /**
         * Invalid encryption type.
         */
        WIFICIPHER_INVALID
    }

    /**
     * Stores the value in the static field that closeWifiApHost writes back; the field is shared
     * across all instances.
     */
    public static void setMaxConnections(int connectionNum) {
        maxConnections = connectionNum;
    }
}
