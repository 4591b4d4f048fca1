/*
 * Controls Wi-Fi, the hotspot and the clone network for the process through a lazily created
 * singleton. Static fields hold the saved Wi-Fi state, the saved scan interval and the
 * connect-stopped flag; the instance holds the hotspot and connect flags of the current session. A
 * session first calls prepare or prepareAp, which save the Wi-Fi state once, and then
 * setWifiApEnabled or connectWifiHost. restoreWifi, reached from start or called directly, undoes
 * it all. Waits poll every 100 ms on the caller's thread.
 */
package app.hotspot;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;

import app.device.FlaggedText;
import app.device.WifiUnit;
import app.log.Logger2;
import app.nearby.WlanPlusUtil;
import app.prefs.NamedPrefs;
import app.system.WifiReflect;
import appcontext.AppContext;
import device.wifi.ConnectDataCache;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The app's Wi-Fi and hotspot manager. The new phone opens the clone hotspot through it (the old
 * way, without the nearby adapter), the old phone joins that hotspot, and both save the Wi-Fi state
 * they found at the start and put it back when the clone ends.
 */
public class WifiHotspotManager {
    private static final String TAG = "WifiHotspotManager";

    /**
     * Background scans slow a transfer down; while connected, the framework scan interval is set
     * to this many milliseconds.
     */
    private static final long TRANSFER_SCAN_INTERVAL_MS = 10 * 60 * 1000L;
    private static final String SCAN_INTERVAL_KEY = "wifi_framework_scan_interval_ms";
    /**
     * Polling step of every wait: Wi-Fi is awaited up to 100 × 100 ms = 10 s and the hotspot up to
     * 150 × 100 ms = 15 s.
     */
    private static final int WAIT_STEP_MS = 100;
    private static final int WAIT_WIFI_STEPS = 100;
    private static final int WAIT_AP_STEPS = 150;

    /**
     * Countries whose rules keep a phone's hotspot off 5 GHz.
     */
    private static final List<String> NO_5G_AP_COUNTRIES = Arrays.asList("ID", "RU", "BY", "KZ", "UZ");

    /**
     * Created by the first getInstance under the class lock, then kept for the life of the
     * process.
     */
    private static WifiHotspotManager instance;

    /**
     * Static and volatile so a stop made from any thread or instance is seen by a join running on
     * another thread.
     */
    private static volatile boolean connectStopped = false;
    /**
     * Null means nothing is saved; extendWifiScanPeriod fills it only once, so repeated calls keep
     * the value from before the transfer.
     */
    private static Long savedScanInterval = null;

    /**
     * Wi-Fi state saved by saveWifiState: whether Wi-Fi was on and which network it used.
     */
    private static Boolean savedWifiEnabled = null;
    /**
     * -1 means there is no network to rejoin, and restoreLastWifi then does nothing.
     */
    private static int savedNetworkId = -1;

    public Context context;
    public WifiManager wifiManager;

    /**
     * Volatile so a flag set on one thread is seen on another.
     */
    private volatile boolean apOpen = false;
    private volatile boolean wifiOpened = false;
    private volatile boolean connectEnabled = true;
    private int apConnectionSize = 0;

    public WifiHotspotManager() {
        context = AppContext.getContext();
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiHotspotManager getInstance() {
        if (instance == null) {
            instance = new WifiHotspotManager();
        }
        return instance;
    }

    /**
     * Unbinds the process from the clone network, so traffic goes through the default network
     * again.
     */
    public static void clearBoundWifiNetwork(Context context) {
        if (context == null) {
            return;
        }
        ConnectivityManager manager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The binding is cleared only when one exists, so a second call does nothing.
        if (manager != null && manager.getBoundNetworkForProcess() != null) {
            Logger2.info(TAG, "clearBoundWifiNetwork");
            manager.bindProcessToNetwork(null);
        }
    }

    /**
     * True when the hotspot takes any device, not only the ones the user allowed.
     */
    public static boolean isAllDevicesAllowed(Context context) {
        // Before Android R the user-control setting does not exist, so all devices count as
        // allowed; a missing configuration or permission gives the same answer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || context == null) {
            return true;
        }
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            SoftApConfiguration config = manager.getSoftApConfiguration();
            return config == null || !config.isClientControlByUserEnabled();
        } catch (SecurityException e) {
            Logger2.error(TAG, "isAllDevicesAllowed no permission");
            return true;
        }
    }

    /**
     * Lets any device join the hotspot, so the old phone is not blocked as a new device.
     */
    public static void enableAllDevicesConnection(Context context) {
        // Without Android R or a context nothing changes; a missing permission is only logged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || context == null) {
            return;
        }
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            SoftApConfiguration config = manager.getSoftApConfiguration();
            // The configuration is rewritten only when user control is on, and the builder carries
            // every other setting over.
            if (config != null && config.isClientControlByUserEnabled()) {
                boolean result = manager.setSoftApConfiguration(
                    new SoftApConfiguration.Builder(config).setClientControlByUserEnabled(false).build());
                Logger2.infoArgs(TAG, "enableAllDevicesConnection ", result);
            }
        } catch (SecurityException e) {
            Logger2.error(TAG, "enableAllDevicesConnection no permission");
        }
    }

    /**
     * Stretches the framework's background scan interval for the transfer; resetWifiScanTime puts
     * the saved value back.
     */
    public static synchronized void extendWifiScanPeriod() {
        Context context = AppContext.getContext();
        try {
            // The value from before the transfer is kept; -1 marks that the setting had no value.
            if (savedScanInterval == null) {
                savedScanInterval = Settings.Global.getLong(context.getContentResolver(), SCAN_INTERVAL_KEY, -1L);
            }
            // Written on every call, so the transfer value is applied again even when the original
            // is already saved.
            Settings.Global.putLong(context.getContentResolver(), SCAN_INTERVAL_KEY, TRANSFER_SCAN_INTERVAL_MS);
        } catch (SecurityException e) {
            Logger2.error(TAG, "extendWifiScanPeriod no permission");
        }
    }

    public static synchronized void resetWifiScanTime() {
        if (savedScanInterval == null) {
            return;
        }
        Context context = AppContext.getContext();
        try {
            // A negative saved value means the setting was absent, so it is cleared instead of
            // being set to -1.
            if (savedScanInterval < 0) {
                Settings.Global.putString(context.getContentResolver(), SCAN_INTERVAL_KEY, null);
            } else {
                Settings.Global.putLong(context.getContentResolver(), SCAN_INTERVAL_KEY, savedScanInterval);
            }
        } catch (SecurityException e) {
            Logger2.error(TAG, "resetWifiScanTime no permission");
        }
        // Cleared even after a failed write, so the next transfer saves the value afresh.
        savedScanInterval = null;
    }

    /**
     * This phone's IPv4 address on a Wi-Fi or hotspot interface, else on any other interface but
     * loopback; null when it has none.
     */
    public static String getLocalIpAddress() {
        String other = null;
        try {
            // Example: with a mobile interface listed before wlan0, the wlan0 address is returned;
            // with no wlan, ap or swlan interface, the first other IPv4 address found is returned.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!(address instanceof Inet4Address)) {
                        continue;
                    }
                    String name = networkInterface.getName();
                    if (name.startsWith("wlan") || name.startsWith("ap") || name.startsWith("swlan")) {
                        return address.getHostAddress();
                    }
                    if (other == null) {
                        other = address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            Logger2.error(TAG, "getLocalIpAddress failed");
        }
        return other;
    }

    /**
     * A clone hotspot's SSID: "name%code%CloudClone" style, ending in CloudClone, SpaceClone or
     * SubClone. Surrounding quotes are ignored.
     */
    public static boolean isCloneSsid(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        // Example: "\"name%x%SubClone\"" loses its quotes and matches, while "HomeCloudClone"
        // fails for lack of a %.
        String bare = ssid.replace("\"", "");
        return bare.contains("%")
            && (bare.endsWith("CloudClone") || bare.endsWith("SpaceClone") || bare.endsWith("SubClone"));
    }

    /**
     * True when this phone has Wi-Fi and no policy keeps the app off it.
     */
    public static boolean isCloneWifiAvailable() {
        return isSupported() && !MobileDataUtil.isWifiRestricted();
    }

    /**
     * A Huawei old phone (type 1) first tells its bands over Bluetooth; every other type gets the
     * hotspot at once.
     */
    public static boolean isDirectOpenType(int hotspotType) {
        return hotspotType != 1;
    }

    public static boolean isSupported() {
        Context context = AppContext.getContext();
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }

    /**
     * Puts the network back as it was before the clone: the clone network is forgotten and
     * unbound, Wi-Fi goes back on or off, the earlier network is rejoined and WLAN+ restored.
     */
    public static void restoreWifi() {
        WifiHotspotManager manager = getInstance();
        Logger2.info(TAG, "restoreWifi");
        // The cached product key serves as the clone SSID; it is forgotten only when it has the
        // clone form, so a key of any other form leaves the saved networks alone.
        String cloneSsid = ConnectDataCache.getInstance().getProductKey();
        if (isCloneSsid(cloneSsid)) {
            manager.forgetNetwork(cloneSsid);
        }
        clearBoundWifiNetwork(manager.context);
        resetWifiScanTime();
        // Wi-Fi state is restored before the rejoin, because restoreLastWifi acts only while Wi-Fi
        // is on.
        manager.restoreWifiState();
        manager.restoreLastWifi();
        WlanPlusUtil.restoreWlanPlus(manager.context);
    }

    /**
     * Stopping also interrupts a join that is scanning or waiting for its address.
     */
    public static void setConnectStopped(boolean stopped) {
        connectStopped = stopped;
        if (stopped) {
            // A false argument only clears the flag and starts nothing.
            WifiUnit.getInstance().stopConnect();
        }
    }

    /**
     * On a single antenna product the transmit power is lowered once the link is up, so the
     * shared antenna keeps the link stable.
     */
    public static void setSingleAnt() {
        if (ConnectDataCache.getInstance().isSisoProduct()) {
            WifiManagerExUtil.reduceTxPower();
        }
    }

    /**
     * Runs when the app leaves: closes a hotspot the app opened and puts the network back.
     */
    public void start() {
        Logger2.info(TAG, "start restore network");
        // isWifiApActive also catches a hotspot that is still coming up or that apOpen does not
        // record.
        if (apOpen || isWifiApActive()) {
            stopHotspot();
        }
        restoreWifi();
        // resetState also clears connectStopped, so the next session can join again.
        resetState();
    }

    /**
     * Before the old phone joins the clone hotspot.
     */
    public void prepare() {
        // Clearing both flags here lets connectWifiHost run again after an earlier release.
        connectStopped = false;
        connectEnabled = true;
        saveWifiState();
        WlanPlusUtil.closeWlanPlus(context);
    }

    /**
     * Before the new phone opens the hotspot the old way.
     */
    public void prepareAp() {
        // Must run before setWifiApEnabled, whose closeWifi would otherwise be saved as Wi-Fi
        // having been off.
        saveWifiState();
        apOpen = false;
    }

    /**
     * Before the new phone opens the hotspot through the nearby adapter: the hotspot must not
     * share this phone's mobile data with the old phone.
     */
    public void prepareNearbyAp() {
        prepareAp();
        MobileDataUtil.closeMobileData(context);
    }

    /**
     * Opens the WPA2 hotspot (name and password as given) and waits for it, or closes it. Closing
     * with saveState puts Wi-Fi back as it was saved.
     */
    public boolean setWifiApEnabled(boolean enable, String ssid, String password, boolean saveState) {
        Logger2.infoArgs(TAG, "setWifiApEnabled ", enable);
        // On close, only an active hotspot is switched off and awaited, so closing a hotspot that
        // is already off reports true.
        if (!enable) {
            boolean isClosed = true;
            if (isWifiApActive()) {
                WifiApUtils.setWifiApEnabled(context, null, false);
                isClosed = waitForApState(WifiReflect.WIFI_AP_STATE_DISABLED);
            }
            apOpen = false;
            if (saveState) {
                restoreWifiState();
            }
            // Mobile data is restored on every close, whether or not a hotspot was running.
            MobileDataUtil.restoreMobileData(context);
            return isClosed;
        }
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        // Wi-Fi is switched off first; the saved state lets a later close or restoreWifi turn it
        // back on.
        closeWifi();
        WifiConfiguration config = buildApConfig(ssid, password);
        // The configuration is stored as the hotspot default and also passed to the enable call.
        WifiReflect.setWifiApConfiguration(wifiManager, config);
        WifiApUtils.setWifiApEnabled(context, config, true);
        // apOpen becomes true only if the hotspot reports enabled within the wait of about 15 s.
        apOpen = waitForApState(WifiReflect.WIFI_AP_STATE_ENABLED);
        return apOpen;
    }

    /**
     * The hotspot configuration: WPA2 with the password, or open without one.
     */
    public static WifiConfiguration buildApConfig(String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        if (TextUtils.isEmpty(password)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = password;
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedKeyManagement.set(WifiReflect.WPA2_PSK);
        }
        return config;
    }

    private boolean waitForApState(int state) {
        // Polls up to 150 times at 100 ms; an interrupt ends the wait early, and the final check
        // still reports the actual state.
        for (int i = 0; i < WAIT_AP_STEPS; i++) {
            if (WifiReflect.getWifiApState(wifiManager) == state) {
                return true;
            }
            if (!sleep()) {
                break;
            }
        }
        return WifiReflect.getWifiApState(wifiManager) == state;
    }

    private static boolean sleep() {
        try {
            Thread.sleep(WAIT_STEP_MS);
            return true;
        } catch (InterruptedException e) {
            // The interrupt flag is set again so that callers further up still see it.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * After the nearby adapter closed the hotspot.
     */
    public void stopNearbyAp() {
        apOpen = false;
    }

    public void stopHotspot() {
        setWifiApEnabled(false, null, null, false);
    }

    /**
     * Saves whether Wi-Fi is on and which network it uses; only the first call of a session
     * counts, until restoreWifiState. Whether it was on is kept as "wifi_state" of "deviceInfo",
     * which the old phone's screens read to put Wi-Fi back.
     */
    public synchronized void saveWifiState() {
        // A second prepare in the same session does not overwrite the state saved before the app
        // changed Wi-Fi.
        if (savedWifiEnabled != null) {
            return;
        }
        savedWifiEnabled = isWifiEnabledSafe();
        new NamedPrefs(context, "deviceInfo").putBoolean("wifi_state", savedWifiEnabled);
        // The network id is read only when Wi-Fi was on; otherwise it stays -1 and nothing is
        // rejoined.
        WifiInfo info = savedWifiEnabled ? wifiManager.getConnectionInfo() : null;
        savedNetworkId = info == null ? -1 : info.getNetworkId();
        Logger2.infoArgs(TAG, "saveWifiState ", savedWifiEnabled);
    }

    /**
     * Turns Wi-Fi back on or off as saved, then forgets the saved state.
     */
    public synchronized void restoreWifiState() {
        if (savedWifiEnabled == null) {
            return;
        }
        // Cleared before acting so that a repeated restore does nothing; savedNetworkId is kept
        // for restoreLastWifi.
        boolean wasEnabled = savedWifiEnabled;
        savedWifiEnabled = null;
        Logger2.infoArgs(TAG, "restoreWifiState ", wasEnabled);
        if (wasEnabled) {
            openWifi();
        } else if (isWifiEnabledSafe()) {
            closeWifi();
        }
        // Cleared even when openWifi has just set it, so isShowDialog again follows the real Wi-Fi
        // state.
        wifiOpened = false;
    }

    /**
     * Rejoins the network Wi-Fi used when the state was saved.
     */
    public void restoreLastWifi() {
        // Passing true asks Wi-Fi to connect to this network in preference to the others;
        // savedNetworkId is left as it is.
        if (savedNetworkId != -1 && isWifiEnabledSafe()) {
            boolean result = wifiManager.enableNetwork(savedNetworkId, true);
            Logger2.infoArgs(TAG, "restoreLastWifi ", result);
        }
    }

    /**
     * Lets Wi-Fi join the saved networks again after leaving the clone hotspot.
     */
    public void enableOtherConnections() {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return;
        }
        for (WifiConfiguration config : configs) {
            // Clone networks stay as they are; false enables each other network without forcing a
            // connection to it.
            if (!isCloneSsid(config.SSID)) {
                wifiManager.enableNetwork(config.networkId, false);
            }
        }
    }

    public void setApOpen(boolean apOpen) {
        this.apOpen = apOpen;
    }

    public boolean isApOpen() {
        return apOpen;
    }

    /**
     * Puts the hotspot settings saved by WifiApUtils.saveApInfo back.
     */
    public void resetApConfig() {
        WifiApUtils.restoreApInfo(context);
    }

    public boolean isApEnabled() {
        return isWifiApEnabled();
    }

    public boolean isWifiApEnabled() {
        return WifiReflect.getWifiApState(wifiManager) == WifiReflect.WIFI_AP_STATE_ENABLED;
    }

    /**
     * True while the hotspot is on or coming up.
     */
    public boolean isWifiApActive() {
        int state = WifiReflect.getWifiApState(wifiManager);
        // Enabling counts too, so a hotspot that is still coming up gets closed or awaited instead
        // of ignored.
        return state == WifiReflect.WIFI_AP_STATE_ENABLED || state == WifiReflect.WIFI_AP_STATE_ENABLING;
    }

    /**
     * 5 GHz cannot be used for the hotspot: the country forbids it or the radio lacks it.
     */
    public boolean isInBlockList() {
        // The country is checked first; the radio is queried only when the country allows 5 GHz.
        return isInCountryList() || !wifiManager.is5GHzBandSupported();
    }

    public boolean isInCountryList() {
        // Falls back to the locale's country when the radio reports none; upper-casing makes the
        // comparison ignore case.
        String country = WifiReflect.getCountryCode();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return NO_5G_AP_COUNTRIES.contains(country.toUpperCase(Locale.ROOT));
    }

    /**
     * The user chose "iPhone 5 or later" (type 3) for the old phone.
     */
    public boolean isIphone5OrLater() {
        return ConnectDataCache.getInstance().getOldPhoneType() == 3;
    }

    /**
     * True when Wi-Fi is connected to the given network; quotes do not matter.
     */
    public boolean isWifiConnected(String ssid) {
        if (TextUtils.isEmpty(ssid) || !isWifiEnabledSafe()) {
            return false;
        }
        ConnectivityManager manager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        // Any connected Wi-Fi transport passes this loop and the SSID comparison then decides, so
        // a quoted "X" matches a current SSID of X.
        for (Network network : manager.getAllNetworks()) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            NetworkInfo info = manager.getNetworkInfo(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                && info != null && info.isConnected()) {
                isConnected = true;
                break;
            }
        }
        return isConnected && ssid.replace("\"", "").equals(getCurrentSsid());
    }

    /**
     * Joins the hotspot. The message of the result is the hotspot's address on success and null
     * on failure; success tells whether another try may find the hotspot (false once stopped).
     */
    public DataResult connectWifiHost(String ssid, String password) {
        // Either flag refuses at once with success false, telling the caller not to try again.
        if (connectStopped || !connectEnabled) {
            Logger2.info(TAG, "connect stopped");
            return new DataResult(false, null);
        }
        FlaggedText result = WifiUnit.getInstance().connectWifiHost(ssid, password, false);
        // connectStopped is read again after the join, so a stop during the join turns even a
        // working result into no retry.
        return new DataResult(result.enabled && !connectStopped, result.getText());
    }

    /**
     * Joins an open hotspot.
     */
    public DataResult connectWifi(String ssid) {
        return connectWifiHost(ssid, null);
    }

    /**
     * This phone's address on the Wi-Fi network, else on any interface.
     */
    public String getIpAddress() {
        WifiInfo info = wifiManager.getConnectionInfo();
        // WifiInfo gives 0 when there is no address, and the method then falls through to scanning
        // the interfaces.
        if (info != null && info.getIpAddress() != 0) {
            return Formatter.formatIpAddress(info.getIpAddress());
        }
        return getLocalIpAddress();
    }

    /**
     * Only an app with the network settings permission may join a network the legacy way on Q
     * and later.
     */
    public boolean isNetworkSettingsAllowed() {
        return context.checkSelfPermission("android.permission.NETWORK_SETTINGS") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Removes every saved configuration of the network.
     */
    public void forgetNetwork(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        WifiUnit.getInstance().forgetNetworkConnect(ssid.replace("\"", ""));
    }

    /**
     * The link speed in Mbps, 0 when not connected.
     */
    public int getConnectedLinkSpeed() {
        WifiInfo info = wifiManager.getConnectionInfo();
        // Negative speeds, which WifiInfo reports when the speed is unknown, are clamped to 0.
        int speed = info == null ? 0 : Math.max(info.getLinkSpeed(), 0);
        Logger2.infoArgs(TAG, "link speed ", speed);
        return speed;
    }

    public boolean isWifiEnabledSafe() {
        try {
            return wifiManager != null && wifiManager.isWifiEnabled();
        } catch (RuntimeException e) {
            Logger2.error(TAG, "isWifiEnabled failed");
            return false;
        }
    }

    /**
     * The SSID Wi-Fi is connected to, without quotes; null when unknown.
     */
    public String getCurrentSsid() {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            return null;
        }
        String ssid = info.getSSID();
        // The framework's placeholder for an unknown SSID is treated like no SSID.
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return null;
        }
        return ssid.replace("\"", "");
    }

    public String getSsid() {
        return getCurrentSsid();
    }

    /**
     * Keeps the clone network although it has no internet access.
     */
    public void setWifiAcceptUnvalidated() {
        ConnectivityManager manager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : manager.getAllNetworks()) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                // Every Wi-Fi network is marked, because this loop does not tell the clone network
                // apart from the others.
                WifiReflect.setAcceptUnvalidated(manager, network, true, false);
            }
        }
    }

    /**
     * Stops the clone work: a join in progress ends and the process is unbound from the clone
     * network.
     */
    public void release() {
        // Stopping first interrupts a join in progress before its network callback is released and
        // the process unbound.
        setConnectStopped(true);
        WifiUnit.getInstance().releaseNetworkCallback();
        clearBoundWifiNetwork(context);
    }

    /**
     * Forgets the flags of a session.
     */
    public void resetState() {
        // connectStopped is static, so resetting it here also clears a stop made through the
        // static setter.
        apOpen = false;
        wifiOpened = false;
        connectStopped = false;
        connectEnabled = true;
    }

    public void setConnectEnabled(boolean enabled) {
        connectEnabled = enabled;
    }

    public boolean isWifiEnabled() {
        return isWifiEnabledSafe();
    }

    /**
     * Turns Wi-Fi on (closing this phone's hotspot first) and waits for it; true when it is on.
     */
    public boolean openWifi() {
        // If Wi-Fi is already on, this returns true at once and leaves wifiOpened unchanged.
        if (isWifiEnabledSafe()) {
            return true;
        }
        if (isWifiApActive()) {
            stopHotspot();
        }
        if (!wifiManager.setWifiEnabled(true)) {
            Logger2.error(TAG, "openWifi failed");
            return false;
        }
        // Waits up to 100 polls of 100 ms, about 10 s; an interrupt stops the wait, and the result
        // then reflects the state at that moment.
        for (int i = 0; i < WAIT_WIFI_STEPS && !isWifiEnabledSafe(); i++) {
            if (!sleep()) {
                break;
            }
        }
        // wifiOpened records that the app itself turned Wi-Fi on, which keeps isShowDialog false.
        wifiOpened = isWifiEnabledSafe();
        return wifiOpened;
    }

    public void closeWifi() {
        if (isWifiEnabledSafe()) {
            wifiManager.setWifiEnabled(false);
        }
    }

    public void setWifiOpened(boolean opened) {
        wifiOpened = opened;
    }

    /**
     * True while Wi-Fi is off and the app has not turned it on, so the user is asked to.
     */
    public boolean isShowDialog() {
        // Example: with Wi-Fi off and never opened by the app this gives true; after a successful
        // openWifi it gives false.
        return !wifiOpened && !isWifiEnabledSafe();
    }

    /**
     * Records how many devices use this phone's hotspot before Wi-Fi is turned on for a scan.
     */
    public void recordApConnectionSize() {
        List<String> stations = WifiUnit.getInstance().getLinkedStaList();
        // A null station list counts as zero devices.
        apConnectionSize = stations == null ? 0 : stations.size();
        Logger2.infoArgs(TAG, "ap connection size ", apConnectionSize);
    }

    public boolean isWifiP2pSupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT);
    }
}
