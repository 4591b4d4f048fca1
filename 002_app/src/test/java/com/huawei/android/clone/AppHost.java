/*
 * Stands in for the Android system around the app in Robolectric tests. Shadow classes keep the
 * hotspot, network, USB tethering and package install state in static fields. The static helpers
 * change that state as a test goes on (a hotspot comes into range, the phone joins it, the cable
 * is pulled) and then run the main looper, so the app hears the broadcasts and callbacks that
 * follow. Screens made through start are recorded, so that destroyFinished, leaveAndReturn and
 * back can drive their lifecycle, and follow, followAny and the await helpers move along the
 * screens the app opens, answering permission requests on the way. Once wifiLink is called, every
 * new Socket goes through WifiLink, which paces writes and lets leaveHotspot or cablePulled abort
 * all open connections. The read-back helpers turn a screen into its visible texts, a drawn
 * picture or a QR code's text, and handCode writes the hotspot and QR text into files for the old
 * phone.
 */
package com.huawei.android.clone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManagerNative;
import android.app.Application;
import android.app.Dialog;
import android.app.IActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.res.Configuration;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.INetworkManagementEventObserver;
import android.net.InterfaceConfiguration;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.NetworkSpecifier;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.Handler;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.INetworkManagementService;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarodor.android.clone.R;
import com.huawei.android.clone.activity.receiver.ShowQRCodeActivity;
import com.huawei.android.clone.activity.sender.ChooseReceiveSendActivity;
import com.huawei.hms.hmsscankit.RemoteView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

/**
 * The host's part of Android around the migration app under Robolectric: the Application the
 * manifest names is Robolectric's application; screens are created as the launcher or a caller's
 * intent asks; a bound service is built from the intent that names it, onBind is called and its
 * binder is handed to the binding screen (Robolectric creates no bound service itself); the main
 * looper runs while the app's threads work; and what a screen shows is read back as its visible
 * texts.
 */
public final class AppHost {
    /**
     * Permission requests that allowPermissions has already answered. It is static and only grows,
     * so a request is answered once however often the polling loops look at the same screen.
     */
    private static final List<ShadowActivity.PermissionsRequest> ANSWERED = new ArrayList<>();
    /**
     * One BSSID serves both the scan result from hotspotInRange and the connection info that join
     * sets, so the joined network matches the scanned one.
     */
    private static final String HOTSPOT_BSSID = "02:00:00:00:00:01";
    /**
     * Controllers of every screen made through start, in start order. destroyFinished removes them
     * and leaveAndReturn looks screens up here, so a screen made any other way is reached by
     * neither.
     */
    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    private AppHost() {
    }

    /**
     * The system's activity manager as the app reaches it (hidden API): it answers the global
     * configuration, which Robolectric's empty stand-in leaves null; other calls answer nothing.
     */
    @Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
    public static class SystemActivityManager {
        @Implementation
        protected static IActivityManager getDefault() {
            // Each call builds a fresh proxy; the handler keeps no state, so every proxy answers
            // alike.
            return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                    new Class<?>[] {IActivityManager.class}, (proxy, method, args) -> {
                        // Answers a copy of the application's current configuration, so a caller
                        // that changes the returned object leaves the app's resources untouched.
                        if ("getConfiguration".equals(method.getName())) {
                            return new Configuration(application().getResources().getConfiguration());
                        }
                        // Every other method answers the zero value for boolean, int and long
                        // returns, and null for any other type, void included.
                        Class<?> type = method.getReturnType();
                        return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : type == long.class ? 0L : null;
                    });
        }
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Makes this device one of the app's maker, on which the app is built in: its system reports
     * its EMUI version (the app then offers both roles, new phone and old phone) and its marketing
     * name (a model whose USB link carries a whole migration), and its storage
     * (mounted and listed as its storage volume, as a phone's shared storage is) holds 128 GB with half
     * of it free.
     */
    public static void makerPhone() {
        ShadowBuild.setManufacturer("HUAWEI");
        // The maker properties are read through SystemProperties, so overriding them is what makes
        // the app see a maker phone; otherMakerPhone leaves them unset.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_14.0.0");
        ShadowSystemProperties.override("ro.config.marketing_name", "Maker Phone 14");
        // Registers 32 << 20 = 33,554,432 blocks in all and 16 << 20 = 16,777,216 free and
        // available, so exactly half reads as free; at Robolectric's 4096 bytes a block that is
        // 128 GiB in all.
        ShadowStatFs.registerStats("/", 32 << 20, 16 << 20, 16 << 20);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Lists a primary, mounted volume on the same directory that Environment reports as
        // external storage, so StorageManager lookups and Environment agree.
        shadowOf(application().getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", Environment.getExternalStorageDirectory(), "Internal storage", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        // Only when the JVM property app.debug is true does the PhoneClone log tag print verbose
        // messages; otherwise ShadowLog keeps its default level.
        if (Boolean.getBoolean("app.debug")) {
            ShadowLog.setLoggable("PhoneClone", Log.VERBOSE);
        }
    }

    /**
     * Makes this device a phone of another maker: its system reports no maker properties (the app
     * then offers the old phone's role alone); its storage is a phone's, as makerPhone's, and the
     * normal permission VIBRATE is granted, as the system does when the app is installed.
     */
    public static void otherMakerPhone() {
        // The same storage set-up as in makerPhone, repeated so that either kind of device can be
        // chosen on its own.
        ShadowStatFs.registerStats("/", 32 << 20, 16 << 20, 16 << 20);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(application().getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", Environment.getExternalStorageDirectory(), "Internal storage", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        shadowOf(application()).grantPermissions(android.Manifest.permission.VIBRATE);
        if (Boolean.getBoolean("app.debug")) {
            ShadowLog.setLoggable("PhoneClone", Log.VERBOSE);
        }
    }

    /**
     * The device's Wi-Fi hotspot, one for the device whichever WifiManager asks: its configuration
     * and state; tethering through ConnectivityManager switches it, with the broadcast Android sends.
     */
    @Implements(WifiManager.class)
    public static class DeviceWifi extends ShadowWifiManager {
        /**
         * The hotspot state is static, so every WifiManager instance, from any context, sees one
         * hotspot. resetHotspot puts it back to disabled with no configuration between tests.
         */
        private static int apState = WifiManager.WIFI_AP_STATE_DISABLED;
        private static WifiConfiguration apConfig;

        @Resetter
        public static void resetHotspot() {
            apState = WifiManager.WIFI_AP_STATE_DISABLED;
            apConfig = null;
        }

        @Implementation
        @Override
        protected boolean setWifiApConfiguration(WifiConfiguration config) {
            // Keeps the given configuration object itself and always reports success.
            apConfig = config;
            return true;
        }

        @Implementation
        @Override
        protected WifiConfiguration getWifiApConfiguration() {
            // Null until a configuration has been set since the last reset.
            return apConfig;
        }

        @Implementation
        protected int getWifiApState() {
            return apState;
        }

        @Implementation
        protected boolean isWifiApEnabled() {
            // Only WIFI_AP_STATE_ENABLED counts as on.
            return apState == WifiManager.WIFI_AP_STATE_ENABLED;
        }

        /**
         * Called by DeviceConnectivity's tethering calls. The intent is built before apState
         * changes, so previous_wifi_state carries the old state and wifi_state the new one.
         */
        static void setApState(int state) {
            Intent changed = new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED")
                    .putExtra("previous_wifi_state", apState).putExtra("wifi_state", state);
            apState = state;
            // Sticky, so a receiver registered after the change still gets the latest state when
            // it registers.
            application().sendStickyBroadcast(changed);
        }
    }

    /**
     * The device's networks: Wi-Fi tethering is the hotspot; a request for a Wi-Fi network naming a
     * hotspot in range (hotspotInRange) with its key joins it as Android does: the phone gets an
     * address from the hotspot, WifiManager reports the connection and the request is answered.
     */
    @Implements(ConnectivityManager.class)
    public static class DeviceConnectivity extends ShadowConnectivityManager {
        /**
         * Maps an unquoted SSID to {key, gateway address}. hotspotInRange fills it and
         * leaveHotspot clears it; it is static, so every ConnectivityManager sees the same range.
         */
        private static final Map<String, String[]> IN_RANGE = new HashMap<>();
        /**
         * The network the phone joined last, or null. leaveHotspot reads it to report the loss and
         * then clears it.
         */
        private static Network joined;

        @Resetter
        public static void resetRange() {
            // Resets the parent shadow's state as well as this class's own.
            ShadowConnectivityManager.reset();
            IN_RANGE.clear();
            joined = null;
        }

        @Implementation
        protected void startTethering(int type, boolean showProvisioningUi, ConnectivityManager.OnStartTetheringCallback callback) {
            // Delegates with a null handler; the four-argument form ignores the handler, so
            // callbacks always run on the calling thread.
            startTethering(type, showProvisioningUi, callback, null);
        }

        @Implementation
        protected void startTethering(int type, boolean showProvisioningUi, ConnectivityManager.OnStartTetheringCallback callback,
                Handler handler) {
            // Only Wi-Fi tethering is served. Any other type fails at once, and the callback, if
            // given, is told.
            if (type != ConnectivityManager.TETHERING_WIFI) {
                if (callback != null) {
                    callback.onTetheringFailed();
                }
                return;
            }
            // The state change and its broadcast come before onTetheringStarted, so the callback
            // already finds the hotspot enabled.
            DeviceWifi.setApState(WifiManager.WIFI_AP_STATE_ENABLED);
            if (callback != null) {
                callback.onTetheringStarted();
            }
        }

        @Implementation
        protected void stopTethering(int type) {
            // Other types are ignored, since startTethering never enables them.
            if (type == ConnectivityManager.TETHERING_WIFI) {
                DeviceWifi.setApState(WifiManager.WIFI_AP_STATE_DISABLED);
            }
        }

        @Implementation
        @Override
        protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
            // The parent records the callback first. leaveHotspot therefore finds it among
            // getNetworkCallbacks and can tell it of a loss, even when this request is never
            // answered.
            super.requestNetwork(request, callback);
            NetworkSpecifier specifier = request.getNetworkSpecifier();
            if (specifier instanceof WifiNetworkSpecifier) {
                // Reads the specifier's configuration field directly. SSID and key may arrive in
                // quotes, so both sides are compared unquoted.
                WifiConfiguration wanted = ((WifiNetworkSpecifier) specifier).wifiConfiguration;
                String[] hotspot = IN_RANGE.get(unquote(wanted.SSID));
                // An unknown SSID or a wrong key answers nothing and leaves the request pending.
                // For example, after hotspotInRange("AP", "k1", gw), a specifier for "\"AP\"" with
                // key "k1" joins, while key "k2" does not.
                if (hotspot != null && hotspot[0].equals(unquote(wanted.preSharedKey))) {
                    joined = join(unquote(wanted.SSID), hotspot[1]);
                    // Clears a cut made by leaveHotspot or cablePulled, so new connections over
                    // WifiLink find a route again.
                    WifiLink.down = false;
                    callback.onAvailable(joined);
                }
            } else if (joined != null && request.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                callback.onAvailable(joined);
            }
        }

        private Network join(String ssid, String gateway) {
            // Net id 100 for every join. leaveHotspot removes the network by this object, so each
            // join makes a fresh Network.
            Network network = ShadowNetwork.newInstance(100);
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            // Extra info carries the SSID wrapped in double quotes.
            info.setExtraInfo("\"" + ssid + "\"");
            addNetwork(network, info);
            // The capabilities are set, then fetched back and given the Wi-Fi transport, so
            // hasTransport checks on the joined network pass.
            setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance());
            shadowOf(getNetworkCapabilities(network)).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            WifiManager wifi = application().getSystemService(WifiManager.class);
            WifiInfo connection = ShadowWifiInfo.newInstance();
            shadowOf(connection).setSSID(ssid);
            shadowOf(connection).setBSSID(HOTSPOT_BSSID);
            shadowOf(connection).setFrequency(2437);
            shadowOf(connection).setSupplicantState(SupplicantState.COMPLETED);
            // WifiManager reports the connection before the broadcast goes out, so a receiver that
            // reads getConnectionInfo sees the new SSID.
            shadowOf(wifi).setConnectionInfo(connection);
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.gateway = ipv4(gateway);
            // Adding 2 << 24 raises the highest byte, which holds the fourth octet, by 2, so the
            // phone's address is the gateway's with its last part plus 2 (…1 becomes …3). A last
            // part of 254 or 255 carries out of the int and wraps to 0 or 1.
            dhcp.ipAddress = ipv4(gateway) + (2 << 24);
            shadowOf(wifi).setDhcpInfo(dhcp);
            // Announced as Android announces a connection change, with the connected NetworkInfo
            // attached.
            application().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
            return network;
        }

        private static String unquote(String text) {
            // Strips every double quote, not only an outer pair. Null stays null, and a null SSID
            // then finds nothing in IN_RANGE.
            return text == null ? null : text.replace("\"", "");
        }

        /** An IPv4 address as DhcpInfo holds it (first byte lowest). */
        private static int ipv4(String address) {
            // Expects four dotted decimal parts. Fewer parts throw ArrayIndexOutOfBoundsException,
            // and a part that is not a number throws NumberFormatException.
            String[] parts = address.split("\\.");
            int value = 0;
            // Walks from the fourth part to the first, shifting left each time, so the first part
            // ends in the lowest byte: parts 1, 2, 3, 4 give 0x04030201.
            for (int i = 3; i >= 0; i--) {
                value = (value << 8) | Integer.parseInt(parts[i]);
            }
            return value;
        }
    }

    /**
     * The system's package installer: on commit, the package file written into an install session
     * is installed when it parses (a zip holding AndroidManifest.xml), the package then standing in
     * the package manager; a file that does not parse is refused, and the session answers failure.
     */
    @Implements(PackageInstaller.Session.class)
    public static class DeviceInstaller extends ShadowPackageInstaller.ShadowSession {
        /**
         * Everything the app writes into this session, kept beside the parent's copy so that
         * commit can check it. There is one shadow per Session object, so sessions never share it.
         */
        private final ByteArrayOutputStream written = new ByteArrayOutputStream();

        @Implementation
        @Override
        protected OutputStream openWrite(String name, long offsetBytes, long lengthBytes) throws IOException {
            // FilterOutputStream sends its array writes through write(int) byte by byte, so
            // overriding only write(int) copies every byte into both streams.
            return new FilterOutputStream(super.openWrite(name, offsetBytes, lengthBytes)) {
                @Override
                public void write(int b) throws IOException {
                    written.write(b);
                    super.write(b);
                }
            };
        }

        @Implementation
        @Override
        protected void commit(IntentSender statusReceiver) {
            // The session id lives in a private field of the parent shadow and is read by
            // reflection.
            int id = ReflectionHelpers.getField(this, "sessionId");
            PackageInstaller installer = application().getPackageManager().getPackageInstaller();
            // A package that does not parse marks the session failed and skips super.commit, so
            // nothing is installed.
            if (!parses(written.toByteArray())) {
                shadowOf(installer).setSessionFails(id);
                return;
            }
            // Only the package name is known, taken from the session's parameters; the installed
            // PackageInfo carries nothing else.
            PackageInfo info = new PackageInfo();
            info.packageName = installer.getSessionInfo(id).getAppPackageName();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            shadowOf(application().getPackageManager()).installPackage(info);
            // super.commit runs after the install, so whatever it reports comes once the package
            // is already in the package manager.
            super.commit(statusReceiver);
        }

        private static boolean parses(byte[] apk) {
            // Bytes that are not a zip give no entry and read as not parsing, and so does an empty
            // array. A damaged zip throws ZipException, an IOException, which also gives false.
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(apk))) {
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    // Only the entry's name is checked; the manifest's content is never read.
                    if ("AndroidManifest.xml".equals(entry.getName())) {
                        return true;
                    }
                }
            } catch (IOException e) {
                return false;
            }
            return false;
        }
    }

    /**
     * Puts a hotspot in this phone's Wi-Fi range: scans find it, and joining it with its key
     * connects the phone to it, the hotspot's gateway at the given address.
     */
    public static void hotspotInRange(String ssid, String key, String gateway) {
        // Keeps the key and gateway for DeviceConnectivity.requestNetwork to check a join against.
        DeviceConnectivity.IN_RANGE.put(ssid, new String[] {key, gateway});
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = HOTSPOT_BSSID;
        result.frequency = 2437;
        result.level = -40;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        // Scan timestamps count microseconds since boot, hence the device's elapsed milliseconds
        // times 1000.
        result.timestamp = SystemClock.elapsedRealtime() * 1000;
        // Replaces the scan results with this one hotspot and drops earlier entries.
        // networkInRange appends, so call it after hotspotInRange to have scans find both.
        shadowOf(application().getSystemService(WifiManager.class)).setScanResults(Collections.singletonList(result));
    }

    /** Puts a Wi-Fi network that is no clone hotspot in range beside the hotspots: scans find it too. */
    public static void networkInRange(String ssid) {
        WifiManager wifi = application().getSystemService(WifiManager.class);
        List<ScanResult> results = new ArrayList<>();
        // Keeps what scans already find, a hotspot included, and adds this network after it.
        if (wifi.getScanResults() != null) {
            results.addAll(wifi.getScanResults());
        }
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // A BSSID of its own, so this network is never taken for the hotspot.
        result.BSSID = "02:00:00:00:00:03";
        result.frequency = 2412;
        result.level = -30;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        result.timestamp = SystemClock.elapsedRealtime() * 1000;
        results.add(result);
        shadowOf(wifi).setScanResults(results);
    }

    /**
     * This phone leaves the hotspot it joined and goes out of its range: scans find it no more,
     * the joined network is lost (its callbacks hear so), Wi-Fi reports the disconnection, and the
     * connections over the Wi-Fi link are aborted as Android aborts the sockets of a lost network.
     */
    public static void leaveHotspot() {
        // Range and link go first, so from here on a join request goes unanswered and new
        // connections find no route.
        DeviceConnectivity.IN_RANGE.clear();
        WifiLink.cut();
        WifiManager wifi = application().getSystemService(WifiManager.class);
        shadowOf(wifi).setScanResults(Collections.emptyList());
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        DeviceConnectivity connectivity = Shadow.extract(application().getSystemService(ConnectivityManager.class));
        Network lost = DeviceConnectivity.joined;
        DeviceConnectivity.joined = null;
        if (lost != null) {
            connectivity.removeNetwork(lost);
            // Iterates over a copy, since a callback may unregister itself in onLost.
            for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(connectivity.getNetworkCallbacks())) {
                callback.onLost(lost);
            }
        }
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        application().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        // Delivers the broadcasts, and any work the callbacks posted, before returning.
        idle();
    }

    /**
     * The Wi-Fi link of a phone that joins a hotspot, from wifiLink(bytesPerSecond) on: each TCP
     * connection the phone opens goes over it at the link's speed. When the phone leaves the
     * hotspot, its connections are aborted ("Software caused connection abort") and nothing of them
     * reaches the other phone any more, which hears silence; a new connection finds no route until
     * the phone joins a hotspot again.
     */
    static final class WifiLink extends SocketImpl {
        /**
         * Every connected link not yet cut; cut empties it and close removes one link. It is
         * copy-on-write because the app's threads add and close links while cut iterates.
         */
        private static final List<WifiLink> OPEN = new CopyOnWriteArrayList<>();
        /**
         * True from cut until a join in requestNetwork or cableAttached clears it; while it is
         * true, connect refuses.
         */
        static volatile boolean down;
        /**
         * The pace for every link's writes, set by wifiLink and static, so changing it affects
         * links already open. It must be positive, because write divides by it.
         */
        private static int bytesPerSecond;
        private final Socket socket;
        /**
         * Set by cut. From then on reads, writes, available and urgent data throw, while close and
         * the shutdowns leave the real socket as cut left it.
         */
        private volatile boolean aborted;

        private WifiLink() throws IOException {
            // A socket made from a channel uses the channel's own implementation, not the
            // installed factory, so making it here does not loop back into WifiLink.
            socket = SocketChannel.open().socket();
        }

        static void cut() {
            down = true;
            // Only links connected at this moment are aborted; later connections are refused
            // through down instead.
            for (WifiLink link : OPEN) {
                link.aborted = true;
                try {
                    // wakes a blocked read; a shut input sends nothing to the other phone
                    link.socket.shutdownInput();
                } catch (IOException e) {
                    Log.w("WifiLink", "already closed", e);
                }
            }
            OPEN.clear();
        }

        /**
         * Raises the error Android gives for the sockets of a lost network, once cut has marked
         * this link.
         */
        private void check() throws SocketException {
            if (aborted) {
                throw new SocketException("Software caused connection abort");
            }
        }

        @Override
        protected void create(boolean stream) {
        }

        @Override
        protected void connect(String host, int port) throws IOException {
            connect(new InetSocketAddress(host, port), 0);
        }

        @Override
        protected void connect(InetAddress host, int port) throws IOException {
            connect(new InetSocketAddress(host, port), 0);
        }

        @Override
        protected void connect(SocketAddress to, int timeout) throws IOException {
            // While the link is down it fails before connecting, so the link never joins OPEN.
            if (down) {
                throw new NoRouteToHostException("Network is unreachable");
            }
            socket.connect(to, timeout);
            // Copies the real socket's endpoints into SocketImpl's fields, which the wrapping
            // Socket reports.
            address = socket.getInetAddress();
            port = socket.getPort();
            localport = socket.getLocalPort();
            // Added only once connected, so cut aborts live connections alone.
            OPEN.add(this);
        }

        @Override
        protected void bind(InetAddress host, int port) throws IOException {
            socket.bind(new InetSocketAddress(host, port));
            localport = socket.getLocalPort();
        }

        @Override
        protected void listen(int backlog) throws IOException {
            // Only client connections go over the link; listening and accepting are refused.
            throw new SocketException("the link only connects");
        }

        @Override
        protected void accept(SocketImpl s) throws IOException {
            throw new SocketException("the link only connects");
        }

        @Override
        protected InputStream getInputStream() throws IOException {
            return new FilterInputStream(socket.getInputStream()) {
                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    // Checked both before and after the read. A read that is blocked when cut
                    // shuts the input returns end of stream, and the second check turns that into
                    // the abort error.
                    check();
                    int n = super.read(b, off, len);
                    check();
                    return n;
                }

                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    // A single byte goes through the array read, so it is checked too; it gives -1
                    // at end of stream, otherwise the byte as 0 to 255.
                    return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
                }
            };
        }

        @Override
        protected OutputStream getOutputStream() throws IOException {
            return new FilterOutputStream(socket.getOutputStream()) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    // Writes go out in chunks of at most 1024 bytes, each after a pause for its
                    // share of a second. At 102,400 bytes per second, 3000 bytes go as 1024, 1024
                    // and 952, pausing 10, 10 and 9 ms (integer division).
                    for (int at = off; at < off + len; at += 1024) {
                        // Checked for each chunk, so a cut stops a long write part way through and
                        // the rest never goes out.
                        check();
                        int n = Math.min(1024, off + len - at);
                        try {
                            Thread.sleep(n * 1000L / bytesPerSecond);
                        } catch (InterruptedException e) {
                            throw new InterruptedIOException();
                        }
                        // Writes straight to the real stream (out) rather than through this
                        // class's write, which would split the chunk again.
                        out.write(b, at, n);
                    }
                }

                @Override
                public void write(int b) throws IOException {
                    // A single byte takes the array path, paced and checked like any chunk.
                    write(new byte[] {(byte) b}, 0, 1);
                }
            };
        }

        @Override
        protected int available() throws IOException {
            // Answers what the real socket holds, unless the link is cut.
            check();
            return socket.getInputStream().available();
        }

        @Override
        protected void close() throws IOException {
            // An aborted link's real socket is left open, so the other phone gets no close and
            // hears only silence.
            OPEN.remove(this);
            if (!aborted) {
                socket.close();
            }
        }

        @Override
        protected void shutdownInput() throws IOException {
            if (!aborted) {
                socket.shutdownInput();
            }
        }

        @Override
        protected void shutdownOutput() throws IOException {
            if (!aborted) {
                socket.shutdownOutput();
            }
        }

        @Override
        protected void sendUrgentData(int data) throws IOException {
            check();
            socket.sendUrgentData(data);
        }

        @Override
        public void setOption(int id, Object value) throws SocketException {
            // Options pass to the real socket; ids not listed are ignored without error.
            if (id == TCP_NODELAY) {
                socket.setTcpNoDelay((Boolean) value);
            } else if (id == SO_TIMEOUT) {
                socket.setSoTimeout((Integer) value);
            } else if (id == SO_KEEPALIVE) {
                socket.setKeepAlive((Boolean) value);
            } else if (id == SO_LINGER) {
                // An Integer value turns lingering on for that many seconds; any other value, such
                // as Boolean false, turns it off.
                socket.setSoLinger(value instanceof Integer, value instanceof Integer ? (Integer) value : 0);
            } else if (id == SO_RCVBUF) {
                socket.setReceiveBufferSize((Integer) value);
            } else if (id == SO_SNDBUF) {
                socket.setSendBufferSize((Integer) value);
            } else if (id == IP_TOS) {
                socket.setTrafficClass((Integer) value);
            }
        }

        @Override
        public Object getOption(int id) throws SocketException {
            if (id == TCP_NODELAY) {
                return socket.getTcpNoDelay();
            } else if (id == SO_TIMEOUT) {
                return socket.getSoTimeout();
            } else if (id == SO_KEEPALIVE) {
                return socket.getKeepAlive();
            } else if (id == SO_LINGER) {
                // The real socket answers -1 when lingering is off.
                return socket.getSoLinger();
            } else if (id == SO_RCVBUF) {
                return socket.getReceiveBufferSize();
            } else if (id == SO_SNDBUF) {
                return socket.getSendBufferSize();
            } else if (id == IP_TOS) {
                return socket.getTrafficClass();
            } else if (id == SO_BINDADDR) {
                return socket.getLocalAddress();
            }
            // Options not listed answer null.
            return null;
        }
    }

    /**
     * From now on the phone's TCP connections go over its Wi-Fi link, at the given speed (see
     * WifiLink), so that leaving the hotspot breaks them.
     */
    @SuppressWarnings("deprecation")
    public static void wifiLink(int bytesPerSecond) throws IOException {
        // The speed is set before the factory is installed, and it is static, so a later call
        // still changes the pace of every link, old ones included.
        WifiLink.bytesPerSecond = bytesPerSecond;
        // The JVM accepts a socket factory only once. A second call throws SocketException after
        // the speed has changed, and the first factory stays in place.
        Socket.setSocketImplFactory(() -> {
            try {
                return new WifiLink();
            } catch (IOException e) {
                // A factory cannot throw IOException, so a channel that fails to open surfaces
                // unchecked from the Socket constructor.
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Puts this phone on the internet: its active network passes the system's validation. */
    public static void online() {
        ConnectivityManager connectivity = application().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The validated capability is attached to whatever network is active at the time of the
        // call.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** Points the app at the other phone on this machine (the setting the app reads for its peer's address). */
    public static void peerAddress(String address) {
        // Set as a system property override, the same way makerPhone sets the maker properties.
        ShadowSystemProperties.override("debug.clone.peer_address", address);
    }

    /**
     * The device's USB port and the network service behind USB tethering (hidden API). While the
     * cable is attached (cableAttached), switching the port to the NCM function makes the tethering
     * interface ncm0, whose link then comes up, as the system tells the registered observers; the
     * interface's configuration and the tethering state are kept as the service keeps them.
     */
    @Implements(UsbManager.class)
    public static class DeviceUsb extends ShadowUsbManager {
        /**
         * The port's function bit for NCM as the app passes it to setCurrentFunctions.
         */
        private static final long FUNCTION_NCM = 1L << 10;
        /**
         * Observers registered through the network service proxy. It is copy-on-write because the
         * netd thread and cablePulled iterate it while the app may register.
         */
        private static final List<INetworkManagementEventObserver> OBSERVERS = new CopyOnWriteArrayList<>();
        /**
         * Interface name to configuration. ncm0 appears when NCM is switched on with the cable
         * attached, and cablePulled removes it.
         */
        private static final Map<String, InterfaceConfiguration> INTERFACES = new ConcurrentHashMap<>();
        /**
         * Volatile because the test thread and the app's threads both write and read these.
         */
        private static volatile long functions;
        private static volatile boolean attached;
        private static volatile boolean tethering;

        @Implementation
        protected long getCurrentFunctions() {
            return functions;
        }

        @Implementation
        protected void setCurrentFunctions(long wanted) {
            functions = wanted;
            // Only the first switch to NCM with the cable attached creates ncm0. Switching again,
            // or without a cable, just records the functions and announces nothing.
            if ((wanted & FUNCTION_NCM) == 0 || !attached || INTERFACES.containsKey("ncm0")) {
                return;
            }
            InterfaceConfiguration ncm = new InterfaceConfiguration();
            // A non-blank hardware address, unlike the all-zero one getInterfaceConfig answers for
            // absent interfaces.
            ncm.setHardwareAddress("02:00:00:00:00:02");
            INTERFACES.put("ncm0", ncm);
            // Observers hear of the interface on a thread named netd, not within the caller's own
            // call. A RemoteException becomes an AssertionError that ends only that thread.
            new Thread(() -> {
                for (INetworkManagementEventObserver observer : OBSERVERS) {
                    try {
                        observer.interfaceAdded("ncm0");
                        observer.interfaceLinkStateChanged("ncm0", true);
                    } catch (RemoteException e) {
                        throw new AssertionError(e);
                    }
                }
            }, "netd").start();
        }

        /** An interface that is not there reads as one without a hardware address. */
        static INetworkManagementService networkService() {
            return (INetworkManagementService) Proxy.newProxyInstance(INetworkManagementService.class.getClassLoader(),
                    new Class<?>[] {INetworkManagementService.class}, (proxy, method, args) -> {
                        // Dispatches on the method name alone, so overloads share a case, and any
                        // other call answers null.
                        switch (method.getName()) {
                            case "registerObserver":
                                OBSERVERS.add((INetworkManagementEventObserver) args[0]);
                                return null;
                            case "unregisterObserver":
                                OBSERVERS.remove(args[0]);
                                return null;
                            case "getInterfaceConfig":
                                InterfaceConfiguration none = new InterfaceConfiguration();
                                none.setHardwareAddress("00:00:00:00:00:00");
                                // Makes a fresh blank configuration for each lookup of an absent
                                // name, so no caller can change a shared default.
                                return INTERFACES.getOrDefault((String) args[0], none);
                            case "setInterfaceConfig":
                                INTERFACES.put((String) args[0], (InterfaceConfiguration) args[1]);
                                return null;
                            case "startTethering":
                            case "stopTethering":
                                // One flag serves both calls: start sets it and stop clears it,
                                // whatever interface is named.
                                tethering = "startTethering".equals(method.getName());
                                return null;
                            case "isTetheringStarted":
                                return tethering;
                            default:
                                return null;
                        }
                    });
        }
    }

    /**
     * Attaches the USB cable to the other phone, this phone on the cable's device side with the
     * given serial number: the port reports the connection (the sticky USB state broadcast) and
     * the network service behind USB tethering answers.
     */
    public static void cableAttached(String serial) {
        ShadowBuild.setSerial(serial);
        DeviceUsb.attached = true;
        // Registers the proxy as the system's network management binder, so the app's lookup of
        // that service reaches DeviceUsb.
        ShadowServiceManager.addBinderService(Context.NETWORKMANAGEMENT_SERVICE, INetworkManagementService.class,
                DeviceUsb.networkService());
        // Clears a cut left by an earlier pull or by leaveHotspot, so new connections get a route.
        WifiLink.down = false;
        // Sticky, so a receiver registered later still learns the cable is in.
        application().sendStickyBroadcast(new Intent(UsbManager.ACTION_USB_STATE).putExtra(UsbManager.USB_CONNECTED, true));
    }

    /**
     * Pulls the USB cable out: the port's functions are reset, the tethering interface goes away
     * (its link down, as the system tells the observers), the port reports the disconnection (the
     * sticky USB state broadcast),
     * and the connections over the cable abort as those over a Wi-Fi link do when the phone leaves
     * the hotspot (see WifiLink, which wifiLink puts under the phone's connections): the other
     * phone hears silence.
     */
    public static void cablePulled() throws RemoteException {
        // The state goes back first, so observers that call getInterfaceConfig during their
        // callbacks already get the blank answer for ncm0.
        DeviceUsb.attached = false;
        DeviceUsb.functions = 0;
        DeviceUsb.tethering = false;
        DeviceUsb.INTERFACES.remove("ncm0");
        // Every connection made since wifiLink goes through WifiLink, so this aborts all of them,
        // not only those over the cable, and refuses new ones until cableAttached or a join.
        WifiLink.cut();
        // Observers hear link down and then removal on the test thread itself, unlike the
        // addition, which came from netd.
        for (INetworkManagementEventObserver observer : DeviceUsb.OBSERVERS) {
            observer.interfaceLinkStateChanged("ncm0", false);
            observer.interfaceRemoved("ncm0");
        }
        application().sendStickyBroadcast(new Intent(UsbManager.ACTION_USB_STATE).putExtra(UsbManager.USB_CONNECTED, false));
        idle();
    }

    /** The launcher intent, as the home screen sends it. */
    public static Intent launcherIntent() {
        Intent intent = application().getPackageManager().getLaunchIntentForPackage(application().getPackageName());
        // Falls back to a bare MAIN/LAUNCHER intent when the package manager knows no launch
        // activity; start then gives it the screen's component.
        return intent != null ? intent : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Creates, starts and resumes the screen for the intent, then lets the main looper run. */
    public static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // Names the screen in the intent when the caller did not, so the started screen's
        // getIntent carries a component.
        if (intent.getComponent() == null) {
            intent.setComponent(new ComponentName(application(), screen));
        }
        // setup() takes the screen through create, start, post-create, resume and becoming
        // visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        SCREENS.add(controller);
        // Runs what the screen posted while starting.
        idle();
        return controller;
    }

    /**
     * Pauses, stops and destroys each screen that has finished, as Android does once a finished
     * screen has left the display.
     */
    public static void destroyFinished() {
        // Iterates over a copy, since finished screens are removed from SCREENS along the way.
        for (ActivityController<?> screen : new ArrayList<>(SCREENS)) {
            if (screen.get().isFinishing()) {
                SCREENS.remove(screen);
                // Torn down in Android's order, with idle after each screen so that what it posts
                // while dying runs before the next screen is looked at.
                screen.pause().stop().destroy();
                idle();
            }
        }
    }

    /**
     * The user leaves the screen and comes back to it (the display turns off and on again): it is
     * paused and stopped, then started and resumed.
     */
    public static void leaveAndReturn(Activity screen) {
        for (ActivityController<?> controller : SCREENS) {
            if (controller.get() == screen) {
                // restart() calls onRestart before start and resume, as for a stopped screen that
                // returns.
                controller.pause().stop().restart().resume();
                idle();
                return;
            }
        }
        // Only screens made through start can be found here.
        throw new AssertionError("no such screen: " + screen);
    }

    /**
     * Makes the service bindable as Android would: the service named by the intent is built and
     * created, onBind gets the intent, and the binder goes to every bindService with that intent.
     */
    public static <S extends Service> S connect(Class<S> serviceClass) {
        ComponentName component = new ComponentName(application(), serviceClass);
        Intent intent = new Intent().setComponent(component);
        // Only create runs; Robolectric never calls onBind, so it is called here, once.
        S service = Robolectric.buildService(serviceClass, intent).create().get();
        IBinder binder = service.onBind(intent);
        // Every bindService whose intent matches this one gets this same binder.
        shadowOf(application()).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
        return service;
    }

    /**
     * The screen the activity started last, created from the intent it sent (null when it started
     * none). A screen of another package is not created.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the queue, so each started screen is
        // followed once; the application's queue covers screens started from its context.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(application()).getNextStartedActivity();
        }
        // An intent without a component, an implicit one, is not followed.
        if (next == null || next.getComponent() == null) {
            return null;
        }
        // A screen of another class fails the test, naming both classes.
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + expected.getName());
        }
        return start(expected, next).get();
    }

    /**
     * Leaves the screen as the back key does: Android finishes a screen that does not handle back
     * itself (Robolectric's onBackPressed would skip the screen's own finish); its result then goes
     * to the screen that started it (to), and the finished screen is destroyed.
     */
    public static void back(Activity screen, Activity to) {
        // Finishes first and idles, so what finishing posts runs; only then is the result read
        // from the finished screen's shadow.
        screen.finish();
        idle();
        // The result is matched to the request by the finished screen's own intent, the one its
        // starter sent.
        shadowOf(to).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        destroyFinished();
    }

    /** The screen the activity started last, created from the intent it sent; null when it started none. */
    public static Activity followAny(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Unlike follow, only the screen's own queue is read, and a screen of another package is
        // skipped even though its intent has been taken off the queue.
        if (next == null || next.getComponent() == null
                || !application().getPackageName().equals(next.getComponent().getPackageName())) {
            return null;
        }
        try {
            // The class is loaded by the name in the intent; one missing from the test's class
            // path fails the test.
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Goes along with the screens the app opens from the given one until a screen of the class is
     * up; null after the timeout.
     */
    public static <T extends Activity> T awaitScreen(Activity from, Class<T> screen, long millis) {
        // A one-element array lets the polling lambda move the current screen along.
        Activity[] current = {from};
        await(() -> {
            // Each poll answers a pending permission request and then follows at most one newly
            // started screen.
            allowPermissions(current[0]);
            Activity next = followAny(current[0]);
            if (next != null) {
                current[0] = next;
            }
            return screen.isInstance(current[0]);
        }, millis);
        // Checked again after await, so a walk that timed out returns null rather than the last
        // screen reached.
        return screen.isInstance(current[0]) ? screen.cast(current[0]) : null;
    }

    /**
     * Goes along with the screens from the given one (finished ones destroyed, as Android does)
     * until the condition holds on the current one, which is returned.
     */
    public static Activity followUntil(Activity from, Predicate<Activity> condition, long millis) {
        Activity[] screen = {from};
        // Unlike awaitScreen, a timeout here fails the test.
        assertTrue("not reached from " + from, await(() -> {
            // Finished screens are destroyed at every poll, so their teardown runs as the walk
            // goes.
            destroyFinished();
            allowPermissions(screen[0]);
            Activity next = followAny(screen[0]);
            // Stays on the current screen when none was started.
            screen[0] = next != null ? next : screen[0];
            return condition.test(screen[0]);
        }, millis));
        return screen[0];
    }

    /** Runs the main looper's due messages. */
    public static void idle() {
        // Runs only the messages due now; delayed ones wait for letTimePass or await to move the
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, the device's clock keeping pace with real
     * time; false after the timeout.
     */
    public static boolean await(BooleanSupplier condition, long millis) {
        long start = System.currentTimeMillis();
        long last = start;
        while (true) {
            long now = System.currentTimeMillis();
            // Advances the device clock by the real time since the last pass, so delayed messages
            // fall due at real pace while the app's threads work in real time; after a 20 ms
            // sleep, what fell due in those 20 ms runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            // The condition is tested after the looper has run, even on the first pass, where
            // idleFor advances zero.
            if (condition.getAsBoolean()) {
                return true;
            }
            // Checked after the condition, so one more test runs past the timeout: with millis
            // 10,000 the last test comes just after 10 s.
            if (now - start > millis) {
                return false;
            }
            try {
                // 20 ms of real time between passes, for the app's threads.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports failure.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The texts of the views under the root that a user sees, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so its children are skipped too.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean seen = isSeen(view);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        // A seen text that still holds %s, %d or a positional form like %1$s was shown
        // unformatted, so "Sent %1$d files" fails the test; (?s) lets the match span line breaks.
        if (seen && text != null && text.toString().matches("(?s).*%(\\d+\\$)?[sd].*")) {
            throw new AssertionError("A screen shows a raw format specifier: " + text);
        }
        // Blank texts are skipped; a text is trimmed and its line breaks become spaces, so
        // "Send\nnow" reads "Send now".
        if (seen && text != null && text.toString().trim().length() > 0) {
            out.add(text.toString().trim().replace('\n', ' '));
        } else if (seen && view.isClickable() && idName(view) != null) {
            out.add("[" + idName(view) + "]");
        }
        // Children are visited even when the parent is not seen, since each one is checked for
        // itself.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Whether a user sees the view: it and its parents are visible, and some of it lies within the
     * screen (its visible rectangle in the window is not empty).
     */
    public static boolean isSeen(View view) {
        // getGlobalVisibleRect answers false when no part lies on screen; the rectangle itself is
        // thrown away.
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** The resource name of the view's id, or null. */
    public static String idName(View view) {
        try {
            // NO_ID and other ids of zero or less give null; a generated id with no resource entry
            // throws NotFoundException, which also gives null.
            return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    /** The visible texts of the screen and of the dialogs it shows. */
    public static List<String> shown(Activity screen) {
        List<String> out = texts(screen.getWindow().getDecorView());
        // The shown dialogs are the whole app's, not only this screen's; dismissed ones still on
        // the list are skipped by isShowing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                for (String text : texts(dialog.getWindow().getDecorView())) {
                    out.add("[dialog] " + text);
                }
            }
        }
        return out;
    }

    /** What the screen shows, as lines to print. */
    public static String describe(Activity screen) {
        StringBuilder out = new StringBuilder("== " + screen.getClass().getSimpleName() + " ==\n");
        for (String text : shown(screen)) {
            out.append("  ").append(text).append('\n');
        }
        // The latest toast since Robolectric's last reset, which may come from an earlier step.
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.append("  [toast] ").append(toast).append('\n');
        }
        return out.toString();
    }

    /**
     * Taps the link with the given text in the screen's texts that a user sees (a clickable span
     * laid over exactly that text), as a user does.
     */
    public static void clickLink(Activity screen, String linkText) {
        // Searched depth first from the window's root; the first seen span whose covered text
        // equals linkText exactly is taken.
        ClickableSpan link = findLink(screen.getWindow().getDecorView(), linkText);
        if (link == null) {
            throw new AssertionError("no link \"" + linkText + "\" on " + screen);
        }
        try {
            // The calling thread pauses 600 ms of real time while the app's threads run; the
            // device clock does not move.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // The span is told of the click directly, with the window's root as the widget, not
        // through a touch event.
        link.onClick(screen.getWindow().getDecorView());
        idle();
    }

    private static ClickableSpan findLink(View view, String linkText) {
        // Only text views a user sees are searched, and each span is compared by the text it
        // covers.
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned && isSeen(view)) {
            Spanned text = (Spanned) ((TextView) view).getText();
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                if (linkText.contentEquals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)))) {
                    return span;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ClickableSpan found = findLink(((ViewGroup) view).getChildAt(i), linkText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Touches the screen where the view lies, as a finger does (down, then up), a second after
     * what came before (as click), the window handing the touch to whatever takes it there.
     */
    public static void touch(View view) {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // One second passes on the device clock before the touch and one after, so a touch comes a
        // second after what came before.
        letTimePass(1000);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of the view in window coordinates, the frame the root's dispatch expects.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 80 ms apart in event time, dispatched from the root so
        // that the window's own hit testing decides which view takes the touch.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0));
        letTimePass(1000);
    }

    /** Taps a view as a user does, a second after what came before, then lets the main looper run. */
    public static void click(View view) {
        if (view == null) {
            throw new AssertionError("nothing to click");
        }
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        letTimePass(1000);
        // performClick calls the view's listener directly, whether or not the view lies on screen;
        // touch goes by position instead.
        view.performClick();
        idle();
    }

    /**
     * Answers the screen's last permission request as a user who allows it (once a request): the
     * permissions are granted and the screen gets the result.
     */
    public static void allowPermissions(Activity screen) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // With nothing pending, or with this request already answered, nothing is done, so polling
        // loops may call this freely.
        if (request == null || ANSWERED.contains(request)) {
            return;
        }
        ANSWERED.add(request);
        shadowOf(application()).grantPermissions(request.requestedPermissions);
        // All zeros, which is PackageManager.PERMISSION_GRANTED for each permission.
        int[] results = new int[request.requestedPermissions.length];
        // the system's answer ends the request, so that the screen may ask again
        ReflectionHelpers.setField(Activity.class, screen, "mHasCurrentPermissionsRequest", false);
        // Delivered straight to the screen rather than through the system.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /**
     * Runs the main looper, allowing the screen's permission requests, until the condition holds;
     * false after the timeout.
     */
    public static boolean await(Activity screen, BooleanSupplier condition, long millis) {
        return await(() -> {
            allowPermissions(screen);
            return condition.getAsBoolean();
        }, millis);
    }

    /** Lets the given time pass on the device's clock, running what falls due. */
    public static void letTimePass(int millis) {
        // Only the device clock moves; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The text of the QR code that the view shows as a user sees it: the part of the drawn screen
     * where the view lies, read by zxing once the code can be read (the screen's permission requests
     * allowed meanwhile); null after the timeout, or while the view is not within the screen.
     */
    public static String awaitQr(Activity screen, View code, long millis) {
        String[] text = new String[1];
        Rect shown = new Rect();
        // Each poll redraws the whole window and crops the view's visible rectangle, which
        // getGlobalVisibleRect gives in the picture's window coordinates. The decoded text is
        // stored as a side effect and stays null until a code reads; a partly seen view is cropped
        // to its seen part.
        await(screen, () -> code.isShown() && code.getGlobalVisibleRect(shown) && (text[0] = readQr(Bitmap.createBitmap(
                picture(screen), shown.left, shown.top, shown.width(), shown.height()))) != null, millis);
        return text[0];
    }

    /** From the app's start, the new phone's QR code; the old phone gets it as dir/qr+round. */
    public static ShowQRCodeActivity showCode(File dir, String round) throws IOException {
        Activity home = start(ChooseReceiveSendActivity.class, launcherIntent()).get();
        // The agree button is tapped only when shown, so a run past the first start still works.
        if (isSeen(home.findViewById(R.id.agree_button))) {
            click(home.findViewById(R.id.agree_button));
        }
        click(home.findViewById(R.id.select_new_phone));
        // Waits up to 10 s for the next choice to appear.
        assertTrue(await(home, () -> isSeen(home.findViewById(R.id.huawei_layout)), 10000));
        click(home.findViewById(R.id.huawei_layout));
        return handCode(follow(home, ShowQRCodeActivity.class), dir, round);
    }

    /** The code the QR screen shows once its hotspot is up; the old phone gets it as dir/qr+round. */
    public static ShowQRCodeActivity handCode(ShowQRCodeActivity qr, File dir, String round) throws IOException {
        String code = awaitQr(qr, qr.findViewById(R.id.iv_qrcode), 10000);
        WifiManager wifi = application().getSystemService(WifiManager.class);
        // Moves the device clock 15 s, running whatever the screen had delayed within that span,
        // before waiting for the hotspot.
        letTimePass(15000);
        // Fails the test unless the hotspot is enabled within 10 s.
        assertTrue(await(qr, wifi::isWifiApEnabled, 10000));
        WifiConfiguration hotspot = wifi.getWifiApConfiguration();
        // The hotspot's SSID and key on two lines, written before the QR file, so a reader that
        // waits for qr+round finds this file already there.
        Files.write(new File(dir, "hotspot" + round).toPath(),
                (hotspot.SSID + "\n" + hotspot.preSharedKey).getBytes(StandardCharsets.UTF_8));
        // Written under a temporary name and moved atomically, so a reader polling for qr+round
        // never sees it half written; every round in the directory reuses qr.part.
        Files.move(Files.write(new File(dir, "qr.part").toPath(), code.getBytes(StandardCharsets.UTF_8)),
                new File(dir, "qr" + round).toPath(), StandardCopyOption.ATOMIC_MOVE);
        return qr;
    }

    /** The text of the QR code in the picture, the code alone as the app draws it (zxing); null when it holds none. */
    public static String readQr(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // ARGB pixels row by row, with the stride equal to the width.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            // PURE_BARCODE tells zxing the image is the code alone, upright with its border, which
            // suits a crop of the view that draws it.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                    Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        } catch (ReaderException e) {
            // ReaderException covers no code found, a bad checksum and a malformed code; each
            // gives null.
            return null;
        }
    }

    /** Writes a PNG picture of a QR code holding the text (zxing), as a photo of a screen would show it. */
    public static File qrPicture(String text, File file) throws IOException {
        try {
            // Encodes into a 400 by 400 matrix, the modules scaled up with zxing's quiet border
            // around them; a set cell is drawn black, the rest white.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 400; y++) {
                for (int x = 0; x < 400; x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            // Parent directories are made as needed.
            file.getParentFile().mkdirs();
            ImageIO.write(image, "png", file);
            return file;
        } catch (WriterException e) {
            // A WriterException, such as text too long for a code, becomes an IOException.
            throw new IOException(e);
        }
    }

    /** Shows the picture to the scan screen's camera: the scan view gets it as a camera frame. */
    public static void showToCamera(Activity scanScreen, File picture) throws IOException {
        // The first scan view under the window's root.
        RemoteView camera = find(scanScreen.getWindow().getDecorView(), RemoteView.class);
        if (camera == null) {
            throw new AssertionError("no camera view on " + scanScreen);
        }
        byte[] photo = Files.readAllBytes(picture.toPath());
        // The file's bytes are decoded as an Android bitmap and handed to the scan view, and idle
        // then runs what it posted.
        camera.onBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
        idle();
    }

    /** The first view of the type under the root, or null. */
    public static <V extends View> V find(View root, Class<V> type) {
        // Depth first, the root itself first, then children in index order.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen as a user sees it: its window drawn into a picture. */
    public static Bitmap picture(Activity screen) {
        View window = screen.getWindow().getDecorView();
        // The decor view must be laid out, since a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // ARGB_8888 keeps alpha, so pixels that nothing draws stay transparent.
        window.draw(new Canvas(picture));
        return picture;
    }

    /** Saves the bitmap as a PNG file. */
    public static File savePng(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
