/*
 * Lets two Robolectric JVMs meet through static state and a single loopback TCP port. Advertising
 * and group creation bind that port once through listen; after that, each incoming connection asks
 * one question with a UTF string. For "ble" and "p2p", answer replies with bleName or p2pDevice
 * and closes. For "gatt", the connection stays open and carries char-tagged frames: S, D, W and M
 * from Gatt to GattServer, and S, R, N and M back. The asking side uses ask, Scanner polls it
 * every second, and P2p uses it for discovery and joining. Advertising, scan and P2P callbacks are
 * posted to the main looper, while GATT callbacks run directly on the link threads.
 */
package com.huawei.android.clone;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.android.net.wifi.p2p.WifiP2pManagerCommonEx;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's radios between the two phones of this machine, each in its JVM, played over
 * loopback: Bluetooth LE (advertising, scanning, a GATT server and its client) and Wi-Fi P2P (a
 * group, peer discovery, joining the group, whose owner is reached on loopback). The phone that
 * advertises or owns a group is in the other phone's range at port 48090: a scan asks it for its
 * advertised name, a P2P discovery for its group's device, and a GATT client connects to its GATT
 * server there. Bluetooth callbacks come on the link's thread, as on a device from its binder.
 */
public final class Radio {
    /**
     * Because the port is fixed, only one phone per machine can be in range. The first phone to
     * listen binds it, and a second bind throws IOException, which surfaces as an advertising or
     * group-creation failure.
     */
    static final int PORT = 48090;
    static final String GROUP_OWNER = "127.0.0.1";
    /**
     * Set by startAdvertising and cleared by stopAdvertising. While it is null, a "ble" question
     * gets an empty answer and scanners hear nothing.
     */
    private static volatile String bleName;
    /**
     * Non-null while this phone owns a group. It is both createGroup's busy flag and the answer to
     * "p2p".
     */
    private static volatile String p2pDevice;
    /**
     * Holds three lines joined by "\n": the network name, the device address and the passphrase.
     * It is empty until a group is created, so passphrase() returns "" at first: lastIndexOf gives
     * -1 and substring(0) returns the whole empty string.
     */
    private static volatile String p2pGroup = "";
    /**
     * The latest connection info. connected replaces it, removeGroup resets it, and
     * requestConnectionInfo hands out copies of it.
     */
    private static volatile WifiP2pInfo p2pInfo = new WifiP2pInfo();
    /**
     * Assigned only inside synchronized listen and never closed here, so once bound this phone
     * stays in range for the life of the JVM.
     */
    private static ServerSocket range;

    private Radio() {
    }

    /**
     * This phone's radios on, with the Bluetooth name (a setup wizard names the phone by the code
     * it shows) and the addresses given; Wi-Fi P2P reports itself enabled.
     */
    public static void on(String name, String bluetoothAddress) {
        // The adapter is enabled and addressed before anything advertises, because answer reads
        // the address from it for every "ble" reply.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setAddress(bluetoothAddress);
        // A null name keeps the adapter's existing name.
        if (name != null) {
            adapter.setName(name);
        }
        // The broadcast is sticky, so receivers registered after this call still get the enabled
        // state.
        AppHost.application().sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
    }

    /** The passphrase of the P2P group this phone owns. */
    public static String passphrase() {
        // Takes the text after the last newline. For example, "N\n02:00:00:00:0c:01\nP" yields
        // "P". A group created without a config has an empty last line, which yields "".
        return p2pGroup.substring(p2pGroup.lastIndexOf('\n') + 1);
    }

    /** Puts this phone in the other's range: its advertisements, group and GATT server answer there. */
    private static synchronized void listen() throws IOException {
        // Both advertising and group creation call this method, so the second call must be a no-op
        // rather than a second bind.
        if (range != null) {
            return;
        }
        // The socket is bound to loopback only, with a backlog of 50 pending connections.
        range = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket peer = range.accept();
                    // Each connection gets its own thread, because a GATT link stays open for the
                    // whole session. If it were served inline, scans and discovery questions would
                    // be blocked behind it.
                    new Thread(() -> answer(peer), "radio").start();
                } catch (IOException e) {
                    // Any accept failure ends the accept loop for good.
                    return;
                }
            }
        }, "radio range");
        // A daemon thread, so it never keeps the JVM alive after the test ends.
        accept.setDaemon(true);
        accept.start();
    }

    private static void answer(Socket peer) {
        try {
            DataInputStream in = new DataInputStream(peer.getInputStream());
            DataOutputStream out = new DataOutputStream(peer.getOutputStream());
            String ask = in.readUTF();
            // A link is held open only for a "gatt" question, and only while a server has added a
            // service. Every other question gets one UTF reply.
            if ("gatt".equals(ask) && GattServer.open != null) {
                GattServer.open.serve(in, out);
            } else {
                // For example, "ble" gets "503127\n02:00:00:00:0B:01", "p2p" gets the group's
                // device address, and an unknown question, or one with nothing set, gets "".
                out.writeUTF("ble".equals(ask) && bleName != null ? bleName + "\n" + address()
                        : "p2p".equals(ask) && p2pDevice != null ? p2pDevice : "");
                out.flush();
            }
            // For GATT, this runs only after serve returns, which happens once the client's link
            // has failed or closed.
            peer.close();
        } catch (IOException | RuntimeException e) {
            // Failures on one link are only logged, so the other links and the accept loop carry
            // on.
            Log.w("Radio", "link closed", e);
        }
    }

    /** What the phone in range answers to the question; empty when none is in range. */
    private static String ask(String what) {
        // With nobody listening, the connect is refused and the IOException becomes "". Callers
        // therefore treat an empty answer as nobody in range.
        try (Socket other = new Socket(InetAddress.getLoopbackAddress(), PORT)) {
            DataOutputStream out = new DataOutputStream(other.getOutputStream());
            out.writeUTF(what);
            out.flush();
            return new DataInputStream(other.getInputStream()).readUTF();
        } catch (IOException e) {
            return "";
        }
    }

    private static String address() {
        return BluetoothAdapter.getDefaultAdapter().getAddress();
    }

    private static void onMain(Runnable action) {
        // Posting rather than calling means these callbacks run when the main looper processes its
        // queue, on the main thread, never on the radio or scan threads.
        new Handler(Looper.getMainLooper()).post(action);
    }

    /** Advertising: the phone's name goes on air, and the advertiser reports that it started. */
    @Implements(BluetoothLeAdvertiser.class)
    public static class Advertiser {
        @Implementation
        protected void startAdvertising(AdvertiseSettings settings, AdvertiseData data, AdvertiseData scanResponse,
                AdvertiseCallback callback) {
            try {
                // The port is claimed before the name is published. On failure the callback gets
                // an internal error and bleName stays as it was.
                listen();
            } catch (IOException e) {
                onMain(() -> callback.onStartFailure(AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR));
                return;
            }
            // The name is read when advertising starts, so a later setName is heard only after
            // advertising restarts.
            bleName = BluetoothAdapter.getDefaultAdapter().getName();
            onMain(() -> callback.onStartSuccess(settings));
        }

        @Implementation
        protected void stopAdvertising(AdvertiseCallback callback) {
            // Only the name is withdrawn: the port stays bound, and group and GATT questions are
            // still answered.
            bleName = null;
        }
    }

    /** Scanning: a phone advertising in range comes as a scan result, once a second while scanning. */
    @Implements(BluetoothLeScanner.class)
    public static class Scanner extends ShadowBluetoothLeScanner {
        /**
         * Maps each callback to its polling thread. A thread keeps looping only while it is still
         * the mapped value, so stopScan, or a new startScan with the same callback, ends the old
         * loop within one sleep.
         */
        private final Map<ScanCallback, Thread> scans = new ConcurrentHashMap<>();

        @Implementation
        @Override
        protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
            Thread scan = new Thread(() -> {
                while (scans.get(callback) == Thread.currentThread()) {
                    // A reply of "name\naddress" splits into two parts. An empty reply splits into
                    // [""], of length 1, and is skipped.
                    String[] heard = ask("ble").split("\n");
                    if (heard.length == 2) {
                        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(heard[1]);
                        shadowOf(device).setName(heard[0]);
                        // This routes connectGatt on the found device to Gatt.open, which connects
                        // over the loopback link instead of through the Robolectric default.
                        shadowOf(device).setGattConnectionInterceptor(gatt -> ((Gatt) Shadow.extract(gatt)).open());
                        // The result has no scan record, a fixed RSSI of -40 and the current
                        // nanoTime as its timestamp.
                        ScanResult result = new ScanResult(device, null, -40, System.nanoTime());
                        onMain(() -> callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result));
                    }
                    try {
                        // The one-second sleep sets the rate of repeated results. An interrupt
                        // ends the scan thread.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "ble scan");
            scans.put(callback, scan);
            scan.start();
        }

        @Implementation
        @Override
        protected void stopScan(ScanCallback callback) {
            scans.remove(callback);
        }
    }

    /**
     * The GATT client: connectGatt reaches the server of the phone in range; its services,
     * descriptor and characteristic writes, MTU and disconnection go there, and the server's
     * responses and notifications come back to the callback.
     */
    @Implements(BluetoothGatt.class)
    public static class Gatt extends ShadowBluetoothGatt {
        @RealObject
        private BluetoothGatt gatt;
        /**
         * Maps request ids to the descriptor or characteristic written. An 'R' frame carries only
         * the id and a status, so this map is how read decides which write callback to fire.
         */
        private final Map<Integer, Object> pending = new ConcurrentHashMap<>();
        /**
         * Replaced in full by each 'S' reply. It is empty until services have been discovered, so
         * find and getService depend on discovery having completed first.
         */
        private final List<BluetoothGattService> services = new ArrayList<>();
        private DataOutputStream out;
        private Socket link;
        /**
         * Incremented only inside synchronized send, so ids on one link are unique and start at 1.
         */
        private int requests;

        /** Connects, as connectGatt does on a device, and reports the connection. */
        void open() {
            // Runs on its own thread because read blocks until the link ends, and every client
            // callback is delivered from this thread.
            new Thread(() -> {
                try {
                    link = new Socket(InetAddress.getLoopbackAddress(), PORT);
                    out = new DataOutputStream(link.getOutputStream());
                    // The handshake is the "gatt" question followed by this phone's Bluetooth
                    // address. GattServer.serve uses that address to name the client device and to
                    // route responses to it.
                    out.writeUTF("gatt");
                    out.writeUTF(address());
                    out.flush();
                    // Connected is reported as soon as the handshake is flushed, without waiting
                    // for any reply from the server.
                    getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                            BluetoothProfile.STATE_CONNECTED);
                    read(new DataInputStream(link.getInputStream()));
                } catch (IOException e) {
                    Log.w("Radio", "GATT link closed", e);
                }
                // Disconnected is always reported when the thread ends: after a close, after the
                // server drops the link, or after a refused connect, in which case connected was
                // never reported at all.
                getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                        BluetoothProfile.STATE_DISCONNECTED);
            }, "gatt client").start();
        }

        private void read(DataInputStream in) throws IOException {
            while (true) {
                // Frames are read until readChar throws at end of stream. Unknown op chars are
                // skipped without reading a body.
                char op = in.readChar();
                if (op == 'S') {
                    services.clear();
                    // Reads the layout serve writes: a service count; then for each service its
                    // UUID and a characteristic count; then for each characteristic its UUID,
                    // properties, permissions and a descriptor count; then for each descriptor its
                    // UUID and permissions. Every service is rebuilt as primary.
                    for (int s = in.readInt(); s > 0; s--) {
                        BluetoothGattService service = new BluetoothGattService(UUID.fromString(in.readUTF()),
                                BluetoothGattService.SERVICE_TYPE_PRIMARY);
                        for (int c = in.readInt(); c > 0; c--) {
                            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                                    UUID.fromString(in.readUTF()), in.readInt(), in.readInt());
                            for (int d = in.readInt(); d > 0; d--) {
                                characteristic.addDescriptor(
                                        new BluetoothGattDescriptor(UUID.fromString(in.readUTF()), in.readInt()));
                            }
                            service.addCharacteristic(characteristic);
                        }
                        services.add(service);
                    }
                    getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
                } else if (op == 'R') {
                    Object written = pending.remove(in.readInt());
                    int status = in.readInt();
                    if (written instanceof BluetoothGattDescriptor) {
                        getGattCallback().onDescriptorWrite(gatt, (BluetoothGattDescriptor) written, status);
                    } else {
                        getGattCallback().onCharacteristicWrite(gatt, (BluetoothGattCharacteristic) written, status);
                    }
                } else if (op == 'N') {
                    BluetoothGattCharacteristic characteristic = find(in.readUTF());
                    byte[] value = bytes(in);
                    // The value is stored on the client's characteristic before the callback, so
                    // getValue inside onCharacteristicChanged returns the notified bytes.
                    characteristic.setValue(value);
                    getGattCallback().onCharacteristicChanged(gatt, characteristic);
                } else if (op == 'M') {
                    // The server echoes the MTU it received, so the value here is the one
                    // requestMtu sent.
                    getGattCallback().onMtuChanged(gatt, in.readInt(), BluetoothGatt.GATT_SUCCESS);
                }
            }
        }

        private BluetoothGattCharacteristic find(String uuid) {
            for (BluetoothGattService service : services) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuid));
                if (characteristic != null) {
                    return characteristic;
                }
            }
            throw new IllegalStateException("no characteristic " + uuid);
        }

        /**
         * Synchronized so frames written from different threads never interleave on the stream.
         */
        private synchronized boolean send(char op, Object written, String uuid, String descriptor, byte[] value) {
            try {
                out.writeChar(op);
                // With nothing written, only the op char goes out, which is how discoverServices
                // asks. Otherwise the frame is the op, a new id, the characteristic UUID, the
                // descriptor UUID ("" for characteristic writes) and a length-prefixed value.
                if (written != null) {
                    pending.put(++requests, written);
                    out.writeInt(requests);
                    out.writeUTF(uuid);
                    out.writeUTF(descriptor);
                    writeBytes(out, value);
                }
                out.flush();
                return true;
            } catch (IOException | NullPointerException e) {
                return false;
            }
        }

        @Implementation
        @Override
        protected boolean discoverServices() {
            return send('S', null, null, null, null);
        }

        @Implementation
        @Override
        protected List<BluetoothGattService> getServices() {
            return services;
        }

        @Implementation
        @Override
        protected BluetoothGattService getService(UUID uuid) {
            for (BluetoothGattService service : services) {
                if (service.getUuid().equals(uuid)) {
                    return service;
                }
            }
            return null;
        }

        @Implementation
        @Override
        protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
            // Always succeeds and records nothing, because notifications arrive whenever the
            // server sends an 'N' frame.
            return true;
        }

        @Implementation
        @Override
        protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
            return send('D', descriptor, descriptor.getCharacteristic().getUuid().toString(),
                    descriptor.getUuid().toString(), descriptor.getValue());
        }

        @Implementation
        @Override
        protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
            return send('W', characteristic, characteristic.getUuid().toString(), "", characteristic.getValue());
        }

        @Implementation
        @Override
        protected boolean requestMtu(int mtu) {
            try {
                // Locks on the same monitor as send, so an 'M' frame cannot split another frame.
                synchronized (this) {
                    out.writeChar('M');
                    out.writeInt(mtu);
                    out.flush();
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Implementation
        @Override
        protected void disconnect() {
            close();
        }

        @Implementation
        @Override
        protected void close() {
            try {
                if (link != null) {
                    // Closing the socket makes read throw, which ends the link thread and triggers
                    // its disconnected callback.
                    link.close();
                }
            } catch (IOException e) {
                Log.w("Radio", "GATT link closed", e);
            }
        }
    }

    /**
     * The GATT server: its services, and the client that connects over the link, whose requests
     * reach the server's callback; responses and notifications go back to it.
     */
    @Implements(BluetoothGattServer.class)
    public static class GattServer extends ShadowBluetoothGattServer {
        /**
         * The server that most recently added a service. answer accepts a "gatt" link only while
         * this is set.
         */
        static volatile GattServer open;
        private final List<BluetoothGattService> services = new ArrayList<>();
        /**
         * Keyed by the client's Bluetooth address, so sendResponse and notifyCharacteristicChanged
         * can find the link for a device.
         */
        private final Map<String, DataOutputStream> clients = new ConcurrentHashMap<>();

        @Implementation
        @Override
        protected boolean addService(BluetoothGattService service) {
            services.add(service);
            open = this;
            getGattServerCallback().onServiceAdded(BluetoothGatt.GATT_SUCCESS, service);
            return true;
        }

        @Implementation
        @Override
        protected void close() {
            // Clears the field only if this server is the registered one, so closing an older
            // server never unregisters a newer one. Once clients is cleared, sendResponse and
            // notify return false.
            open = open == this ? null : open;
            clients.clear();
        }

        void serve(DataInputStream in, DataOutputStream out) throws IOException {
            // The first UTF on the link is the address the client sent in Gatt.open.
            BluetoothDevice client = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(in.readUTF());
            BluetoothGattServerCallback callback = getGattServerCallback();
            clients.put(client.getAddress(), out);
            callback.onConnectionStateChange(client, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            try {
                while (true) {
                    char op = in.readChar();
                    if (op == 'S') {
                        // This stream is also written by sendResponse and notify from other
                        // threads, so every write locks on it.
                        synchronized (out) {
                            out.writeChar('S');
                            out.writeInt(services.size());
                            for (BluetoothGattService service : services) {
                                out.writeUTF(service.getUuid().toString());
                                out.writeInt(service.getCharacteristics().size());
                                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                                    out.writeUTF(characteristic.getUuid().toString());
                                    out.writeInt(characteristic.getProperties());
                                    out.writeInt(characteristic.getPermissions());
                                    out.writeInt(characteristic.getDescriptors().size());
                                    for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
                                        out.writeUTF(descriptor.getUuid().toString());
                                        out.writeInt(descriptor.getPermissions());
                                    }
                                }
                            }
                            out.flush();
                        }
                    } else if (op == 'D' || op == 'W') {
                        // The id is passed to the callback so that its sendResponse sends back the
                        // same id. Each write arrives with preparedWrite false, responseNeeded
                        // true and offset 0.
                        int request = in.readInt();
                        BluetoothGattCharacteristic characteristic = find(in.readUTF());
                        String descriptor = in.readUTF();
                        byte[] value = bytes(in);
                        if (op == 'D') {
                            // getDescriptor returns null when the characteristic has no descriptor
                            // with that UUID, and that null is handed to the callback.
                            callback.onDescriptorWriteRequest(client, request,
                                    characteristic.getDescriptor(UUID.fromString(descriptor)), false, true, 0, value);
                        } else {
                            callback.onCharacteristicWriteRequest(client, request, characteristic, false, true, 0,
                                    value);
                        }
                    } else if (op == 'M') {
                        int mtu = in.readInt();
                        // The server callback hears the MTU first, then the value is echoed so the
                        // client's onMtuChanged fires with the same number.
                        callback.onMtuChanged(client, mtu);
                        synchronized (out) {
                            out.writeChar('M');
                            out.writeInt(mtu);
                            out.flush();
                        }
                    }
                }
            } catch (IOException e) {
                // Any IOException ends the session, including end of stream when the client
                // closes. The client is removed and reported disconnected.
                clients.remove(client.getAddress());
                callback.onConnectionStateChange(client, BluetoothGatt.GATT_SUCCESS,
                        BluetoothProfile.STATE_DISCONNECTED);
            }
        }

        private BluetoothGattCharacteristic find(String uuid) {
            for (BluetoothGattService service : services) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuid));
                if (characteristic != null) {
                    return characteristic;
                }
            }
            throw new IllegalStateException("no characteristic " + uuid);
        }

        @Implementation
        @Override
        protected boolean sendResponse(BluetoothDevice device, int requestId, int status, int offset, byte[] value) {
            DataOutputStream out = clients.get(device.getAddress());
            // Returns false for a device that never connected or has already disconnected.
            if (out == null) {
                return false;
            }
            try {
                synchronized (out) {
                    // Only the id and status travel back. The offset and value are not sent to the
                    // client.
                    out.writeChar('R');
                    out.writeInt(requestId);
                    out.writeInt(status);
                    out.flush();
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Implementation
        protected boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic,
                boolean confirm) {
            DataOutputStream out = clients.get(device.getAddress());
            if (out == null) {
                return false;
            }
            try {
                synchronized (out) {
                    out.writeChar('N');
                    out.writeUTF(characteristic.getUuid().toString());
                    // The value is sent length-prefixed, and a null value is sent as length -1.
                    // The confirm flag is not used.
                    writeBytes(out, characteristic.getValue());
                    out.flush();
                }
            } catch (IOException e) {
                return false;
            }
            // onNotificationSent fires only after the frame has been flushed without error.
            getGattServerCallback().onNotificationSent(device, BluetoothGatt.GATT_SUCCESS);
            return true;
        }
    }

    private static void writeBytes(DataOutputStream out, byte[] value) throws IOException {
        // A length of -1 marks null, so null and empty arrays stay distinct. For example, three
        // bytes go out as 3 followed by the bytes, and bytes() reads them back the same way.
        out.writeInt(value == null ? -1 : value.length);
        if (value != null) {
            out.write(value);
        }
    }

    private static byte[] bytes(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        byte[] value = new byte[length];
        in.readFully(value);
        return value;
    }

    /**
     * Wi-Fi P2P: a group this phone creates is formed at once, this phone its owner (a second one
     * is refused as busy); discovery finds the group of the phone in range; joining it connects
     * this phone, the owner on loopback. Connection changes are broadcast (sticky) as Android does.
     */
    @Implements(WifiP2pManager.class)
    public static class P2p extends ShadowWifiP2pManager {
        @Implementation
        @Override
        protected void createGroup(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            // Creating a group without a config falls through to the overload below with a null
            // config.
            createGroup(channel, null, listener);
        }

        @Implementation
        @Override
        protected void createGroup(WifiP2pManager.Channel channel, WifiP2pConfig config,
                WifiP2pManager.ActionListener listener) {
            // A second group while one is owned fails with BUSY. Only removeGroup clears this
            // flag.
            if (p2pDevice != null) {
                onMain(() -> listener.onFailure(WifiP2pManager.BUSY));
                return;
            }
            try {
                listen();
            } catch (IOException e) {
                onMain(() -> listener.onFailure(WifiP2pManager.ERROR));
                return;
            }
            p2pDevice = "02:00:00:00:0c:01";
            // With a config named N and passphrase P, the group config becomes
            // "N\n02:00:00:00:0c:01\nP". Without a config, the name is "DIRECT-xy-" followed by
            // the device model, and the passphrase line is empty.
            p2pGroup = (config != null ? config.getNetworkName() : "DIRECT-xy-" + android.os.Build.MODEL) + "\n"
                    + p2pDevice + "\n" + (config != null ? config.getPassphrase() : "");
            // connected posts its broadcast before onSuccess is posted, so receivers see the group
            // as formed before the listener runs.
            connected(true);
            if (listener != null) {
                onMain(listener::onSuccess);
            }
        }

        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            // Success is reported at once, and peers come later by broadcast. If no owner answers,
            // no peers broadcast is sent at all.
            if (listener != null) {
                onMain(listener::onSuccess);
            }
            new Thread(() -> {
                String owner = ask("p2p");
                if (owner.isEmpty()) {
                    return;
                }
                // The found device always carries a fixed name. Its address is the one the owner's
                // phone answered with.
                WifiP2pDevice found = new WifiP2pDevice();
                found.deviceAddress = owner;
                found.deviceName = "Phone";
                found.wpsConfigMethodsSupported = 0x80;
                ArrayList<WifiP2pDevice> peers = new ArrayList<>();
                peers.add(found);
                onMain(() -> AppHost.application().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
                        .putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList(peers))));
            }, "p2p discovery").start();
        }

        @Implementation
        protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            if (listener != null) {
                onMain(listener::onSuccess);
            }
        }

        @Implementation
        @Override
        protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config,
                WifiP2pManager.ActionListener listener) {
            // Joining succeeds only if the requested address equals the one the phone in range
            // answers to "p2p". If nobody answers, the comparison is against "" and the join fails
            // with ERROR.
            if (!config.deviceAddress.equals(ask("p2p"))) {
                onMain(() -> listener.onFailure(WifiP2pManager.ERROR));
                return;
            }
            // This phone joins as a client, and its info points at the loopback owner.
            connected(false);
            onMain(listener::onSuccess);
        }

        @Implementation
        protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            if (listener != null) {
                onMain(listener::onSuccess);
            }
        }

        @Implementation
        @Override
        protected void removeGroup(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            // Clears the busy flag and the connection info, so "p2p" questions get an empty answer
            // again. No connection-changed broadcast is sent, and p2pGroup keeps its last value.
            p2pDevice = null;
            p2pInfo = new WifiP2pInfo();
            if (listener != null) {
                onMain(listener::onSuccess);
            }
        }

        @Implementation
        @Override
        protected void requestConnectionInfo(WifiP2pManager.Channel channel,
                WifiP2pManager.ConnectionInfoListener listener) {
            // The listener receives a copy taken now, so later changes to p2pInfo do not affect
            // what it receives.
            WifiP2pInfo info = new WifiP2pInfo(p2pInfo);
            onMain(() -> listener.onConnectionInfoAvailable(info));
        }

        private static void connected(boolean owner) {
            WifiP2pInfo info = new WifiP2pInfo();
            info.groupFormed = true;
            info.isGroupOwner = owner;
            try {
                // getByName with a literal IP address does no lookup. Any exception it throws is
                // turned into an IllegalStateException.
                info.groupOwnerAddress = InetAddress.getByName(GROUP_OWNER);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // p2pInfo is updated before the broadcast is posted, so a requestConnectionInfo made
            // from inside a receiver sees the new state.
            p2pInfo = info;
            NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED);
            // The broadcast is sticky, so receivers registered after the group forms still get the
            // connected state. It carries its own copy of the info.
            onMain(() -> AppHost.application().sendStickyBroadcast(
                    new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                            .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, new WifiP2pInfo(info))
                            .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, network)));
        }
    }

    /** The vendor Wi-Fi service's view of this phone's P2P group: name, device address, passphrase. */
    @Implements(WifiP2pManagerCommonEx.class)
    public static class P2pGroupConfig {
        @Implementation
        public static String getGroupConfigInfo() {
            // Returns the raw three-line group config, or "" before any group has been created.
            return p2pGroup;
        }
    }
}
