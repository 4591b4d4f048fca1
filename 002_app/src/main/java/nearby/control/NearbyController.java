/*
 * Serves a binder-facing API for token connections. A caller registers one ConnectionRecord per
 * business id, then opens, writes to and closes connections to nearby devices through
 * ConnectionManager. Every public method first checks the calling app, accepts only the Token
 * business type, and touches the listener table only while holding lock. ConnectionRecord carries
 * events back to the remote listener, rebuilding a NearbyDevice from the stored profile, and it
 * cleans up when the listener's process dies. Devices are resolved either through DeviceStore or
 * through DeviceRecord.fromDevice.
 */
package nearby.control;

import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;

import nearby.connection.ConnectionManager;

import nearby.channel.ChannelManager;

import com.huawei.nearbysdk.IInternalConnectionListener;
import com.huawei.nearbysdk.NearbyConfiguration;
import com.huawei.nearbysdk.NearbyDevice;
import com.huawei.nearbysdk.c_2;

import nearby.common.EventBus;
import nearby.common.NearbyLog;

import java.util.HashMap;

/**
 *
 * 控制中心nearbycontroller
 */

public class NearbyController {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static NearbyController instance;
    private final HandlerThread thread;
    /**
     * Package names allowed in addition to the fixed ones in checkCallerPermission; only the
     * presence of a key is checked, and the Integer value is not read.
     */
    private final HashMap<String, Integer> registeredApps = new HashMap<>();
    /**
     * Holds the ConnectionRecords keyed by business id, at most one per id; read and written only
     * while holding lock.
     */
    private final SparseArray<ConnectionRecord> listeners = new SparseArray<>();

    final ConnectionManager connectionManager;
    /**
     * Guards listeners and the ConnectionManager calls made for the entries in that table.
     */
    final Object lock = new Object();

    /**
     * Registers with EventBus, starts the thread, builds the ConnectionManager over the
     * ChannelManager singleton, and creates the DeviceStore singleton so that it registers with
     * EventBus too.
     */
    private NearbyController() {
        NearbyLog.debug("NearbyController", "init");

        EventBus.getInstance().register(this);

        thread = new HandlerThread("NearbyControllerThread");
        thread.start();

        connectionManager = new ConnectionManager(ChannelManager.getInstance());
        DeviceStore.getInstance();
    }

    public static synchronized NearbyController getInstance() {
        if (instance == null) {
            instance = new NearbyController();
        }
        return instance;
    }

    /**
     * Resolves the binder caller's uid to a package name. A null name, or a name outside both the
     * fixed list and registeredApps, throws SecurityException, so every public method fails before
     * doing any work. Outside a binder call, getCallingUid returns this process's own uid.
     */
    private void checkCallerPermission() {
        PackageManager pm = EventBus.getContext().getPackageManager();
        int uid = Binder.getCallingUid();
        String appName = pm.getNameForUid(uid);
        if (appName == null) {
            NearbyLog.error("NearbyController", "Fail to get app name");
            throw new SecurityException("NO appName ACCESS NEARBY");
        } else {
            NearbyLog.debug("NearbyController", "checkPermission " + appName);
            // This fixed set of package names, along with the system shared uid name, passes
            // without any entry in registeredApps.
            if (!"com.huawei.nearby".equals(appName)
                    && !"com.hihonor.android.clone".equals(appName)
                    && !"com.brarodor.android.clone".equals(appName)
                    && !"android.uid.system:1000".equals(appName)) {
                Integer app = registeredApps.get(appName);
                if (app == null) {
                    NearbyLog.error("NearbyController", "checkPermission, unknown application");
                    throw new SecurityException("NO PERMISSION ACCESS NEARBY");
                }
            }
        }
    }

    public void close(c_2.a_2 bType, int bId, NearbyDevice device) {
        checkCallerPermission();
        // Any type other than Token returns quietly without touching the table.
        if (!c_2.a_2.Token.equals(bType)) {
            NearbyLog.error("NearbyController", "close with businessType error " + bType);
            return;
        }

        synchronized (lock) {
            ConnectionRecord record = listeners.get(bId);
            if (record == null) {
                NearbyLog.error("NearbyController", "close error");
                return;
            }
            NearbyLog.info("NearbyController", "close: businessType:" + bType + " id:" + bId
                    + " device:" + device);
            // An unregistered bId or an unresolvable device only logs; otherwise ConnectionManager
            // disconnects bId from the resolved record.
            DeviceRecord deviceRecord = findDeviceRecord(device);
            if (deviceRecord != null) {
                connectionManager.disconnect(bId, deviceRecord);
            } else {
                NearbyLog.error("NearbyController", "unknown nearby device");
            }
        }
    }

    /**
     * When d() is null, the record comes from the device's own fields through fromDevice, which
     * may create one. Otherwise d() is used directly as the DeviceStore key, and an unknown key
     * gives null.
     */
    private DeviceRecord findDeviceRecord(NearbyDevice device) {
        if (device.d() == null) {
            return DeviceRecord.fromDevice(device);
        } else {
            return DeviceStore.getDevice(device.d());
        }
    }

    /**
     * Rebuilds the device for the remote listener from the stored profile rather than from the
     * caller's object. The business id and type are filled in, and the other leading fields are
     * left null, true or false as listed.
     */
    private NearbyDevice newNearbyDevice(c_2.a_2 bType, int bId, DeviceRecord record) {
        NearbyDevice nearbyDevice = new NearbyDevice(null, null,
                null, null, bId, bType, true, null,  false,
                record.getProfile().getDeviceName(),
                record.getProfile().getDeviceAddress(),
                record.getProfile().getDeviceType(),
                record.getProfile().getDeviceModel(),
                record.getProfile().getDeviceId(),
                record.getProfile().getDeviceExtra(),
                record.getProfile().getDeviceFlags());
        return nearbyDevice;
    }

    /**
     * Requires an earlier registerConnectionListener for the same bId and returns
     * ConnectionManager.connect's result. timeout is passed through unchanged and is used here
     * only in the log line.
     */
    public boolean open(c_2.a_2 bType, int channelId, int bId, NearbyDevice device, int timeout) {
        checkCallerPermission();
        if (!c_2.a_2.Token.equals(bType)) {
            NearbyLog.error("NearbyController", "open BusinessType not match");
            return false;
        }

        synchronized (lock) {
            ConnectionRecord record = listeners.get(bId);
            if (record != null) {
                NearbyLog.warn("NearbyController", String.format("#### KPI of Token connect begin: bType=%s bId=%d device=%s timeoutMs=%d ####", bType, bId, device, timeout));
                DeviceRecord deviceRecord = findDeviceRecord(device);
                if (deviceRecord != null) {
                    // The device is stored before connect, so binderDied closes it even if connect
                    // returns false.
                    record.setDevice(device);
                    return connectionManager.connect(bId, channelId, deviceRecord, timeout);
                } else {
                    NearbyLog.error("NearbyController", "unknown nearby device");
                    return false;
                }
            } else {
                NearbyLog.error("NearbyController", "Err: open before registerConnectionListener");
                return false;
            }
        }
    }

    /**
     * A second registration for the same bId is rejected until the first is unregistered. A null
     * listener throws, but only after the caller check passes.
     */
    public boolean registerConnectionListener(c_2.a_2 bType, int bId,
                                              NearbyConfiguration config,
                                              IInternalConnectionListener listener) {
        checkCallerPermission();
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        if (!c_2.a_2.Token.equals(bType)) {
            NearbyLog.error("NearbyController", "registerConnectionListener BusinessType not match");
            return false;
        }

        synchronized (lock) {
            ConnectionRecord record = listeners.get(bId);
            if (record == null) {
                NearbyLog.info("NearbyController", "registerConnectionListener: businessType:" + bType + " id:" + bId
                        + " listener:" + Integer.toHexString(System.identityHashCode(listener.asBinder())));
                record = new ConnectionRecord(bType, bId, config, listener);
                // The record enters the table before linkToDeath. If linking fails, the entry is
                // removed again and false is returned, so no record stays without a death link.
                // ConnectionManager sees the record only after both steps succeed.
                listeners.put(bId, record);
                try {
                    listener.asBinder().linkToDeath(record, 0);
                } catch (RemoteException e) {
                    NearbyLog.error("NearbyController", "linkToDeath failed");
                    listeners.remove(bId);
                    return false;
                }
                connectionManager.addListener(bId, record);
                return true;
            } else {
                NearbyLog.error("NearbyController",
                        "registerConnectionListener already done, must unRegisterConnectionListener first");
                return false;
            }
        }
    }

    /**
     * Matches records by binder equality rather than by listener object, so any listener wrapping
     * the same binder finds the record. The scan goes through every id, and the first match wins.
     */
    public boolean unregisterConnectionListener(IInternalConnectionListener listener) {
        checkCallerPermission();
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        synchronized (lock) {
            NearbyLog.info("NearbyController", "unRegisterConnectionListener: listener:"
                    + Integer.toHexString(System.identityHashCode(listener.asBinder())));
            ConnectionRecord record = null;
            for (int i = 0; i < listeners.size(); i++) {
                ConnectionRecord rec = listeners.valueAt(i);
                if (rec != null && rec.getListener() != null
                        && rec.getListener().asBinder().equals(listener.asBinder())) {
                    record = rec;
                    break;
                }
            }

            if (record == null) {
                NearbyLog.error("NearbyController",
                        "unRegisterConnectionListener listener not match or already done");
                return false;
            }

            // Only a Token record is removed from both the table and ConnectionManager; any other
            // match falls through and returns false.
            if (record.getBusinessType().equals(c_2.a_2.Token)) {
                listeners.remove(record.getId());
                connectionManager.removeListener(record);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 for a wrong type, an unregistered id or an unknown device; otherwise it returns
     * the value of ConnectionManager.send.
     */
    public int write(c_2.a_2 bType, int bId, NearbyDevice device, byte[] data) {
        checkCallerPermission();
        if (!c_2.a_2.Token.equals(bType)) {
            NearbyLog.error("NearbyController", "write with businessType error " + bType);
            return -1;
        }

        synchronized (lock) {
            ConnectionRecord record = listeners.get(bId);
            if (record == null) {
                NearbyLog.error("NearbyController", "write error");
                return -1;
            }
            NearbyLog.info("NearbyController", "write: businessType:" + bType + " id:" + bId);
            DeviceRecord deviceRecord = findDeviceRecord(device);
            if (deviceRecord != null) {
                return connectionManager.send(bId, deviceRecord, data);
            } else {
                NearbyLog.error("NearbyController", "unknown nearby device");
                return -1;
            }
        }
    }

    /**
     * Holds the state of one registration: the remote listener, its configuration and the last
     * device passed to open. As a DeathRecipient, it is linked to the listener's binder in
     * registerConnectionListener.
     */
    public class ConnectionRecord implements IBinder.DeathRecipient {
        private final com.huawei.nearbysdk.c_2.a_2 businessType;
        private  final int id;
        private NearbyDevice device;
        private final NearbyConfiguration configuration;
        private final IInternalConnectionListener listener;

        public ConnectionRecord(c_2.a_2 bType, int bId, NearbyConfiguration config, IInternalConnectionListener listener) {
            this.businessType = bType;
            this.id = bId;
            this.configuration = config;
            this.listener = listener;
        }

        public int getId() {
            return id;
        }

        public c_2.a_2 getBusinessType() {
            return businessType;
        }

        public IInternalConnectionListener getListener() {
            return listener;
        }

        public NearbyConfiguration getConfiguration() {
            return configuration;
        }

        /**
         * Status 2 is logged as a finished connect and any other value as a failure. The listener
         * then gets a NearbyDevice rebuilt from deviceRecord, and a RemoteException is logged and
         * swallowed so the caller continues.
         */
        public void notifyConnectionChange(DeviceRecord deviceRecord, int status) {
            if (status == 2) {
                NearbyLog.warn("NearbyController", String.format("#### KPI of Token connect end: bType=%s bId=%d device=%s ####", businessType, id, device));
            } else {
                NearbyLog.warn("NearbyController", String.format("#### KPI of Token connect failure: bType=%s bId=%d device=%s ####", businessType, id, device));
            }
            try {
                listener.onConnectionChange(newNearbyDevice(businessType, id, deviceRecord), status);
            } catch (RemoteException e) {
                NearbyLog.error("NearbyController", "RemoteException onConnectionChange");
            }
        }

        /**
         * A failed delivery to a dead or broken listener is only logged.
         */
        public void notifyStatusChange(int status) {
            try {
                listener.onStatusChange(status);
            } catch (RemoteException e) {
                NearbyLog.error("NearbyController", "RemoteException onStatusChange");
            }
        }

        /**
         * The listener receives the rebuilt device and the data; a RemoteException is only logged.
         */
        public void notifyReceive(DeviceRecord deviceRecord, int channelId, byte[] data) {
            try {
                listener.onReceive(newNearbyDevice(businessType, id, deviceRecord), data);
            } catch (RemoteException e) {
                NearbyLog.error("NearbyController", "RemoteException onReceive");
            }
        }

        /**
         * Runs when the listener's process dies. It closes the last device given to open, if there
         * is one, then removes the registration through the public unregister path; both calls
         * take lock themselves.
         */
        @Override
        public void binderDied() {
            NearbyLog.error("NearbyController", "binderDied " + Integer.toHexString(System.identityHashCode(listener.asBinder()))
                    + " of Token: bId=" + id + " device=" + device);
            if (device != null) {
                close(businessType, id, device);
            }
            unregisterConnectionListener(listener);
        }

        public void setDevice(NearbyDevice device) {
            this.device = device;
        }
    }

}
