/*
 * Static helpers that bring up USB tethering between two devices and track host-mode USB peers. A
 * side picks wwan0 or ncm0 from DeviceSerial.isUseCustomSerial and registers a UsbNetworkObserver,
 * kept in the shared observer field. It then assigns the interface a fixed /24 address, tethers it
 * and restarts tethering with CURRENT_IP_LIST. Reconnect threads run on executor and are tracked
 * in the shared queue; reconnectAll asks each queued thread to stop, and startReconnectThread
 * calls it before queuing a new one. checkHostDevices and onUsbStateChanged fill DeviceSerial from
 * USB events, and hidden UsbManager methods are reached by reflection.
 */
package app.melretec;

import java.net.SocketException;
import java.net.NetworkInterface;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbPort;
import android.hardware.usb.UsbPortStatus;
import android.net.InetAddresses;
import android.net.InterfaceConfiguration;
import android.net.LinkAddress;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.android.net.InterfaceConfigurationEx;
import com.huawei.android.net.LinkAddressEx;
import com.huawei.android.os.NetworkManagerEx;
import com.huawei.android.server.net.BaseNetworkObserverEx;

import app.backup.ConnectModeDeviceNameParser;
import app.backup.ConnectModeDeviceNameParser.DeviceModel;
import app.clone2.DataCache;
import app.log.Logger2;
import app.track.ClientTracker;
import app.util2.OsVersionUtils;
import app.util3.EmptyChecks;
import app.util3.TaskScheduler;
import device.wifi.ConnectDataCache;
import device.wifi.DeviceSerial;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UsbUtil {
    /**
     * Passed to startTethering by setupTethering and startTetheringOn; resetTethering stores a
     * string equal to the first entry as the vendor.
     */
    public static final String[] CURRENT_IP_LIST = {"192.168.47.11", "192.168.47.12"};
    // Interface classes whose presence marks a device as not being a phone
    public static final int[] FILTER_LIST = {1, 3, 5, 7, 9, 11, 13, 15, 220, 224, 239, 254};
    /**
     * The observer most recently created by registerObserver; unregisterObserver does not clear
     * this field.
     */
    public static BaseNetworkObserverEx observer;
    /**
     * Threads started by startReconnectThread and not yet polled by reconnectAll; concurrent
     * because observer callbacks and reconnect threads both reach it.
     */
    public static ConcurrentLinkedQueue<UsbReconnectThread> queue = new ConcurrentLinkedQueue<>();
    public static TaskScheduler executor = new TaskScheduler(1, 20, 200);

    /**
     * Returns null when the platform call throws RemoteException, and both callers of this wrapper
     * check for null before use.
     */
    public static InterfaceConfigurationEx getInterfaceConfig(String iface) {
        InterfaceConfigurationEx interfaceConfiguration = null;
        try {
            interfaceConfiguration = NetworkManagerEx.getInterfaceConfig(iface);
        } catch (RemoteException e) {
            Logger2.info("UsbUtil", "getInterfaceConfig RemoteException");
        }
        return interfaceConfiguration;
    }

    /**
     * Returns false when the config can't be read, has no inner configuration, or reports the
     * all-zero hardware address. switchUsbTethering uses this to decide whether the interface is
     * already there to be set up.
     */
    public static boolean hasHardwareAddress(String device) {
        InterfaceConfigurationEx interfaceConfiguration = getInterfaceConfig(device);
        if (interfaceConfiguration == null) {
            return false;
        }
        InterfaceConfiguration innerConfiguration = interfaceConfiguration.getInterfaceConfiguration();
        if (innerConfiguration == null || "00:00:00:00:00:00".equals(innerConfiguration.getHardwareAddress())) {
            return false;
        }
        return true;
    }

    /**
     * Unregisters the previous observer first, so at most one observer created here stays
     * registered. The field is replaced even when registration throws, which is only logged.
     */
    public static void registerObserver(boolean autoTether, boolean isFirstIn) {
        unregisterObserver();
        observer = new UsbNetworkObserver(autoTether, isFirstIn);
        try {
            Logger2.info("UsbUtil", "registerObserver");
            NetworkManagerEx.registerObserver(observer);
        } catch (RemoteException e) {
            Logger2.info("UsbUtil", "registerObserver RemoteException");
        }
    }

    /**
     * Does nothing before the first registration; any failure, remote or not, is logged and
     * swallowed.
     */
    public static void unregisterObserver() {
        if (observer == null) {
            return;
        }
        try {
            Logger2.info("UsbUtil", "unregisterObserver");
            NetworkManagerEx.unregisterObserver(observer);
        } catch (RemoteException e) {
            Logger2.info("UsbUtil", "unregisterObserver RemoteException");
        } catch (Exception e1) {
            Logger2.info("UsbUtil", "unregisterObserver Exception");
        }
    }

    /**
     * Stops the threads queued earlier before queuing the new one, so only the newest keeps
     * counting. The ones asked to stop exit after their current one-second sleep.
     */
    public static void startReconnectThread() {
        UsbReconnectThread reconnectThread = new UsbReconnectThread("reconnectThread");
        reconnectAll();
        queue.offer(reconnectThread);
        executor.execute(reconnectThread);
    }

    /**
     * Polls until empty, so each queued thread is asked to stop once and removed. A reconnect
     * thread also calls this itself when its countdown runs out.
     */
    public static void reconnectAll() {
        while (!queue.isEmpty()) {
            UsbReconnectThread usbReconnectThread = queue.poll();
            if (usbReconnectThread != null) {
                usbReconnectThread.requestStop();
            }
        }
    }

    /**
     * The observer calls this on first link-up when autoTether is false; the vendor is set before
     * the tracker is told to start connecting.
     */
    public static void resetTethering() {
        ConnectDataCache.getInstance().setVendor("192.168.47.11");
        ClientTracker.getInstance().getTracker().startConnect();
    }

    /**
     * Does nothing unless mirroring is enabled in DataCache, and then stops tethering only when
     * the platform reports it as started.
     */
    public static void stopTethering() {
        if (!DataCache.getInstance().isMirrorEnabled()) {
            return;
        }
        try {
            if (NetworkManagerEx.isTetheringStarted()) {
                NetworkManagerEx.stopTethering();
                Logger2.info("UsbUtil", "has stopTethering: ");
            }
        } catch (RemoteException e) {
            Logger2.error("UsbUtil", "stopTethering RemoteException");
        } catch (Exception e1) {
            Logger2.error("UsbUtil", "stopTethering Exception");
        }
    }

    /**
     * Order matters: the config gets the fixed /24 address and the up flag and is applied, then
     * the interface is tethered, any running tethering is stopped and tethering is restarted with
     * CURRENT_IP_LIST. A listed exception is logged and ends the sequence at the failing step,
     * leaving the earlier steps in effect.
     */
    public static void setupTethering(String device) {
        try {
            LinkAddress linkAddress = LinkAddressEx.create(InetAddresses.parseNumericAddress("192.168.47.110"), 24);
            InterfaceConfigurationEx interfaceConfiguration = NetworkManagerEx.getInterfaceConfig(device);
            Logger2.infoValues("UsbUtil", "interfaceConfiguration: ", interfaceConfiguration.getInterfaceConfiguration().toString());
            interfaceConfiguration.setLinkAddress(linkAddress);
            interfaceConfiguration.setInterfaceUp();
            Logger2.infoValues("UsbUtil", "setInterfaceUp begin: ", device);
            NetworkManagerEx.setInterfaceConfig(device, interfaceConfiguration);
            Logger2.infoValues("UsbUtil", "setInterfaceUp finish: ", device);
            NetworkManagerEx.tetherInterface(device);
            Logger2.infoValues("UsbUtil", "startTethering begin: ", device);
            if (NetworkManagerEx.isTetheringStarted()) {
                NetworkManagerEx.stopTethering();
            }
            NetworkManagerEx.startTethering(CURRENT_IP_LIST);
            Logger2.infoValues("UsbUtil", "startTethering end: ", device);
        } catch (IllegalArgumentException | RemoteException | IllegalStateException e) {
            Logger2.infoValues("UsbUtil", "catch Exception: ", e.getMessage());
        }
    }

    /**
     * Proceeds only when the interface already reports up. It returns true whenever that holds,
     * even if a later tethering call threw and was only logged. It returns false when the config
     * can't be read or the interface is down.
     */
    public static boolean startTetheringOn(String device) {
        InterfaceConfigurationEx interfaceConfiguration = getInterfaceConfig(device);
        if (interfaceConfiguration == null) {
            return false;
        }
        InterfaceConfiguration interfaceConfiguration1 = interfaceConfiguration.getInterfaceConfiguration();
        if (interfaceConfiguration1 != null && interfaceConfiguration1.isUp()) {
            // With both flags false, the observer's link-up handler returns early, so only
            // interface-added and address-update events lead to further setup.
            registerObserver(false, false);
            Logger2.infoValues("UsbUtil", "interfaceConfiguration: ", interfaceConfiguration1.toString());
            try {
                interfaceConfiguration.setLinkAddress(LinkAddressEx.create(InetAddresses.parseNumericAddress("192.168.47.110"), 24));
                NetworkManagerEx.setInterfaceConfig(device, interfaceConfiguration);
                NetworkManagerEx.tetherInterface(device);
                Logger2.info("UsbUtil", "startTethering");
                if (NetworkManagerEx.isTetheringStarted()) {
                    NetworkManagerEx.stopTethering();
                }
                NetworkManagerEx.startTethering(CURRENT_IP_LIST);
            } catch (RemoteException | IllegalStateException e) {
                Logger2.info("UsbUtil", "setInterfaceConfig RemoteException");
            }
            return true;
        }
        Logger2.infoValues("UsbUtil", "interface is not up: ", device);
        return false;
    }

    /**
     * Example: when the chosen interface is already up, tethering is set up and a reconnect thread
     * starts its countdown. When it is down, switchUsbTethering registers an observer with both
     * flags set, so the first link-up starts the thread instead.
     */
    public static void reconnectOrSwitch(Context context) {
        String device;
        if (DeviceSerial.getInstance().isUseCustomSerial()) {
            device = "wwan0";
        } else {
            device = "ncm0";
        }
        if (startTetheringOn(device)) {
            startReconnectThread();
        } else {
            switchUsbTethering(context, true, true);
        }
    }

    /**
     * The observer is registered first so that the interface appearing or coming up after a USB
     * function switch is seen. An interface with a hardware address is set up at once. Otherwise
     * only the ncm0 side switches the USB function, and the wwan0 side waits for observer events.
     */
    public static void switchUsbTethering(Context context, boolean autoTether, boolean isFirstIn) {
        registerObserver(autoTether, isFirstIn);
        String tetherIface;
        if (DeviceSerial.getInstance().isUseCustomSerial()) {
            tetherIface = "wwan0";
        } else {
            tetherIface = "ncm0";
        }
        if (hasHardwareAddress(tetherIface)) {
            setupTethering(tetherIface);
        } else {
            // The check is exact equality: a current value of 0, including a failed reflective
            // read, or 1024 combined with other bits, leads to setting exactly 1024, the same
            // value as FUNCTION_NCM (1L << 10).
            UsbManager usbManager = (UsbManager) context.getSystemService("usb");
            // Switch the USB function so the tethering interface appears
            if (!DeviceSerial.getInstance().isUseCustomSerial() && getCurrentFunctions(usbManager) != 1024) {
                setCurrentFunctions(usbManager, 1024);
            }
        }
    }

    /**
     * A non-empty attached-device list means this side is the USB host. The serial flags are set,
     * and the state holds the device count, for example 2 for two attached devices.
     */
    public static void checkHostDevices(Context context) {
        HashMap<String, UsbDevice> deviceList = ((UsbManager) context.getSystemService("usb")).getDeviceList();
        if (deviceList == null || deviceList.size() == 0) {
            Logger2.info("UsbUtil", "device list is empty");
            return;
        }
        Logger2.infoValues("UsbUtil", "device list is not empty, this is host, device num: ", deviceList.size());
        DeviceSerial.getInstance().setSerialEnabled(true);
        DeviceSerial.getInstance().setSerialReady(true);
        DeviceSerial.getInstance().setSerialState(deviceList.size());
        // HashMap order is unspecified, so with several devices of vendor ID 4817 it is not fixed
        // which one decides; the first one met ends the method either way.
        for (Map.Entry<String, UsbDevice> next : deviceList.entrySet()) {
            if (next != null) {
                UsbDevice usbDevice = next.getValue();
                if (usbDevice.getVendorId() == 4817) {
                    if (!isPhoneDevice(usbDevice)) {
                        DeviceSerial.getInstance().setUseCustomSerial(false);
                        Logger2.info("UsbUtil", "not Huawei Phone Device");
                        return;
                    } else {
                        DeviceSerial.getInstance().setUseCustomSerial(true);
                        Logger2.info("UsbUtil", "has Huawei Phone Device");
                        Logger2.infoValues("UsbUtil", "device info: ", usbDevice.toString());
                        DeviceSerial.getInstance().setCustomSerial(usbDevice.getSerialNumber());
                        return;
                    }
                }
            }
        }
        // Reached only when no attached device has that vendor ID.
        DeviceSerial.getInstance().setUseCustomSerial(false);
    }

    /**
     * Scans every interface of every configuration and returns false as soon as one class is in
     * FILTER_LIST. For example, classes 8 and 255 pass, while any interface of class 3 rejects the
     * device. A device with no configurations counts as a phone.
     */
    public static boolean isPhoneDevice(UsbDevice device) {
        int configurationCount = device.getConfigurationCount();
        for (int i = 0; i < configurationCount; i++) {
            int interfaceCount = device.getConfiguration(i).getInterfaceCount();
            for (int j = 0; j < interfaceCount; j++) {
                int interfaceClass = device.getConfiguration(i).getInterface(j).getInterfaceClass();
                Logger2.infoValues("UsbUtil", "isPhoneDevice interfaceClass is ", interfaceClass);
                for (int i1 : FILTER_LIST) {
                    if (interfaceClass == i1) {
                        Logger2.info("UsbUtil", "isPhoneDevice is not Huawei phone");
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Defaults to true when the answer can't be decided: no activity, an empty or unreadable
     * config list, or an empty display name. Names with the hardcoded prefix below also always get
     * true. Otherwise the result is false only when the display name starts with one of the
     * configured names.
     */
    public static boolean needSwitchChannel(Activity activity) {
        if (activity == null) {
            return true;
        }
        List<DeviceModel> deviceList = loadConfigList(activity);
        if (EmptyChecks.isCollectionEmpty(deviceList)) {
            return true;
        }
        String deviceName = OsVersionUtils.getPhoneShowName();
        if (TextUtils.isEmpty(deviceName)) {
            Logger2.info("UsbUtil", "need switch channel");
            return true;
        } else if (deviceName.startsWith("HUAWEI P50 Pocket")) {
            return true;
        } else {
            boolean isNeedSwitchChannel = true;
            // Prefix match: one configured name also covers longer display names that begin with
            // it.
            Iterator<DeviceModel> it = deviceList.iterator();
            while (true) {
                if (it.hasNext()) {
                    if (deviceName.startsWith(it.next().getName())) {
                        isNeedSwitchChannel = false;
                        break;
                    }
                } else {
                    break;
                }
            }
            Logger2.infoValues("UsbUtil", "is need switch channel: ", isNeedSwitchChannel);
            return isNeedSwitchChannel;
        }
    }

    /**
     * A failed parse or a non-list result gives an empty list, which makes needSwitchChannel
     * return true.
     */
    public static List<DeviceModel> loadConfigList(Activity context) {
        ConnectModeDeviceNameParser parser = new ConnectModeDeviceNameParser();
        boolean result = parser.parseDevices(context, parser, "configParam/connect_mode_device_name.xml");
        Object obj = parser.getResult();
        if (!result || !(obj instanceof List)) {
            return new ArrayList<>();
        }
        return toFilterList(obj);
    }

    /**
     * obj must be a List, or the cast throws ClassCastException; entries that are not DeviceModel,
     * including nulls, are dropped.
     */
    public static List<DeviceModel> toFilterList(Object obj) {
        List<DeviceModel> deviceModels = new ArrayList<>();
        for (Object each : (List) obj) {
            if (each instanceof DeviceModel) {
                deviceModels.add((DeviceModel) each);
            }
        }
        return deviceModels;
    }

    /**
     * Ignored while any host device is attached, which leaves the flags set by checkHostDevices
     * untouched. Otherwise the serial path is disabled, and readiness follows the intent's
     * connected extra, which is false when absent. The bandwidth is only logged.
     */
    public static void onUsbStateChanged(Context context, Intent intent) {
        boolean isConnected = intent.getBooleanExtra("connected", false);
        UsbManager usbManager = (UsbManager) context.getSystemService("usb");
        if (usbManager.getDeviceList().size() > 0) {
            return;
        }
        Logger2.infoValues("UsbUtil", "usb state changed, is connected: ", isConnected);
        Logger2.infoValues("UsbUtil", "usb state bandwith: ", getUsbBandwidth(usbManager));
        DeviceSerial.getInstance().setSerialEnabled(false);
        DeviceSerial.getInstance().setSerialReady(isConnected);
    }

    /**
     * Reaches the hidden UsbManager method by reflection and returns 0 when the method is missing,
     * throws, is inaccessible or gives a non-Long. In both callers here, a failed read therefore
     * looks like no function being set.
     */
    public static long getCurrentFunctions(UsbManager usbManager) {
        long currentFunctions = 0L;
        try {
            Object obj = Class.forName("android.hardware.usb.UsbManager").getDeclaredMethod("getCurrentFunctions").invoke(usbManager);
            if (obj instanceof Long) {
                currentFunctions = (Long) obj;
                Logger2.infoValues("UsbUtil", "getCurrentFunctions is: ", currentFunctions);
            } else {
                Logger2.error("UsbUtil", "getCurrentFunctions is unknown type");
            }
        } catch (NoSuchMethodException e) {
            Logger2.error("UsbUtil", "setCurrentFunction NoSuchMethodException");
        } catch (InvocationTargetException e1) {
            Logger2.errorValues("UsbUtil", "setCurrentFunction InvocationTargetException: ", e1);
        } catch (IllegalAccessException e2) {
            Logger2.error("UsbUtil", "setCurrentFunction IllegalAccessException");
        } catch (ClassNotFoundException e3) {
            Logger2.error("UsbUtil", "setCurrentFunction ClassNotFoundException");
        }
        return currentFunctions;
    }

    /**
     * Same reflective pattern, returning 0 on any failure or non-Integer result; onUsbStateChanged
     * only logs the value.
     */
    public static int getUsbBandwidth(UsbManager usbManager) {
        int bandwith = 0;
        try {
            Object obj = Class.forName("android.hardware.usb.UsbManager").getDeclaredMethod("getUsbBandwidthMbps").invoke(usbManager);
            if (obj instanceof Integer) {
                bandwith = (Integer) obj;
                Logger2.infoValues("UsbUtil", "getUsbBandwidthMbps: ", bandwith);
            } else {
                Logger2.error("UsbUtil", "getUsbBandwidthMbps is unknown type");
            }
        } catch (NoSuchMethodException e) {
            Logger2.error("UsbUtil", "getUsbBandwidthMbps NoSuchMethodException");
        } catch (InvocationTargetException e1) {
            Logger2.errorValues("UsbUtil", "getUsbBandwidthMbps InvocationTargetException: ", e1);
        } catch (IllegalAccessException e2) {
            Logger2.error("UsbUtil", "getUsbBandwidthMbps IllegalAccessException");
        } catch (ClassNotFoundException e3) {
            Logger2.error("UsbUtil", "getUsbBandwidthMbps ClassNotFoundException");
        }
        return bandwith;
    }

    /**
     * The value is boxed by invoke and matched to the primitive long parameter through Long.TYPE;
     * failures are only logged, so callers get no signal.
     */
    public static void setCurrentFunctions(UsbManager usbManager, long functions) {
        if (usbManager == null) {
            Logger2.error("UsbUtil", "usbManager is null");
            return;
        }
        try {
            Class.forName("android.hardware.usb.UsbManager").getDeclaredMethod("setCurrentFunctions", Long.TYPE).invoke(usbManager, functions);
            Logger2.infoValues("UsbUtil", "setCurrentFunctions: ", functions);
        } catch (NoSuchMethodException e) {
            Logger2.error("UsbUtil", "setCurrentFunction NoSuchMethodException");
        } catch (InvocationTargetException e1) {
            Logger2.error("UsbUtil", "setCurrentFunction InvocationTargetException");
        } catch (IllegalAccessException e2) {
            Logger2.error("UsbUtil", "setCurrentFunction IllegalAccessException");
        } catch (ClassNotFoundException e3) {
            Logger2.error("UsbUtil", "setCurrentFunction ClassNotFoundException");
        }
    }

    /**
     * Below API 23, or without a UsbManager, nothing happens. Each connected port whose current
     * power role is 2 gets power role 1 with its data role kept. Any exception ends the loop and
     * is logged.
     */
    public static void setPowerRoleSource(Context context) {
        try {
            if (Build.VERSION.SDK_INT < 23) {
                return;
            }
            UsbManager usbManager = context.getSystemService(UsbManager.class);
            if (usbManager == null) {
                return;
            }
            for (UsbPort port : usbManager.getPorts()) {
                UsbPortStatus status = port.getStatus();
                if (status != null && status.isConnected() && status.getCurrentPowerRole() == 2) {
                    Logger2.error("UsbUtil", "set powerRole source");
                    port.setRoles(1, status.getCurrentDataRole());
                }
            }
        } catch (Resources.NotFoundException e1) {
            Logger2.error("UsbUtil", "set powerRole error,not found");
        } catch (Exception e2) {
            Logger2.error("UsbUtil", "set powerRole error");
        }
    }

    // Names the screens use for the USB steps above.

    /**
     * Ends the USB link: tethering off and pending reconnects stopped.
     */
    public static void stop() {
        // stopTethering acts only when mirroring is enabled, so otherwise this just stops the
        // queued reconnect threads.
        reconnectAll();
        stopTethering();
    }

    /**
     * The screen goes away: the network observer is dropped and pending reconnects stopped.
     */
    public static void release() {
        // Threads are stopped before the observer is unregistered; the observer field keeps its
        // last value.
        reconnectAll();
        unregisterObserver();
    }

    public static void prepare(Context context) {
        // With both flags true, the first link-up of wwan0 or ncm0 posts the message, drops this
        // observer and starts a reconnect thread; no tethering setup is started here.
        registerObserver(true, true);
    }

    public static void handleUsbState(Context context, Intent intent) {
        onUsbStateChanged(context, intent);
    }

    public static void startUsbNetwork(Context context) {
        // isFirstIn false makes the observer ignore link-up events, so setup comes from
        // switchUsbTethering itself and from interface-added or address events.
        switchUsbTethering(context, true, false);
    }

    public static void onDeviceAttached(Context context) {
        checkHostDevices(context);
    }

    public static void openMelreTec(Context context, boolean autoTether, boolean isFirstIn) {
        switchUsbTethering(context, autoTether, isFirstIn);
    }

    public static void startConnect() {
        resetTethering();
    }

    /**
     * The network interface of that name exists and is up.
     */
    public static boolean isInterfaceUp(String iface) {
        // False both when no interface has that name and when its state can't be read.
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(iface);
            return networkInterface != null && networkInterface.isUp();
        } catch (SocketException e) {
            Logger2.warn("UsbUtil", "interface state not readable");
            return false;
        }
    }

    /** UsbManager.FUNCTION_RNDIS (hidden): the USB function of USB tethering. */
    public static final long FUNCTION_RNDIS = 1L << 5;

    /** UsbManager.FUNCTION_NCM (hidden): the newer USB tethering function. */
    public static final long FUNCTION_NCM = 1L << 10;

    /**
     * Whether USB tethering runs: the USB port serves the RNDIS or NCM function, or a USB
     * tethering interface (rndis0, usb0) is up.
     *
     * @param context any context
     * @return true while USB tethering is active
     */
    public static boolean isUsbTethered(Context context) {
        // A null context skips the function check. Example: functions 1024 gives 1024 & (32 |
        // 1024) = 1024, so the result is true. A value of 0, also returned when the reflective
        // read fails, falls through to the interface checks.
        if (context != null) {
            Object service = context.getSystemService(Context.USB_SERVICE);
            if (service instanceof UsbManager) {
                long functions = getCurrentFunctions((UsbManager) service);
                if ((functions & (FUNCTION_RNDIS | FUNCTION_NCM)) != 0) {
                    return true;
                }
            }
        }
        return isInterfaceUp("rndis0") || isInterfaceUp("usb0");
    }
}
