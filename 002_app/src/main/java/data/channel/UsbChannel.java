/*
 * Connects this device to a peer over USB, either as USB host or as Android Open Accessory, and
 * swaps one four-byte integer with it. init starts discovery: attached devices make this side the
 * host, which sends the AOA identification strings, waits for the peer to re-enumerate with an
 * accessory product id, then opens its bulk endpoints. An available accessory makes this side the
 * accessory, which talks through the accessory file descriptor's streams. Permission results
 * arrive through a broadcast receiver, and delayed polls run as messages on a private handler
 * thread until a role is settled or ten seconds pass. Once connected, the pending send value is
 * written and a pooled thread reads the peer's four bytes and passes them to the DataCallback.
 */
package data.channel;

import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import appcontext.AppContext;

import com.huawei.android.app.admin.DeviceControlManager;
import com.huawei.android.app.admin.DeviceRestrictionManager;
import com.huawei.dftpsdk.dftp.v2.usb.DeviceReceiver;

import app.log.Logger;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Channel to exchange data with the peer over USB, as host or as accessory
 */
public class UsbChannel {
    private static final String TAG = "UsbChannel";

    /**
     * Delay between polls for messages 5, 6 and 7.
     */
    private static final int CHECK_ACCESSORY_DELAY_MS = 50;

    /**
     * Messages 5, 6 and 7 measure this limit from lastTime. At 50 ms per poll that allows roughly
     * 200 polls before the channel closes itself.
     */
    private static final int TIME_OUT_LIMIT_MS = 10000;

    /**
     * A receive loop closes the channel on its 31st short read, because the check is greater-than.
     * That comes after 30 sleeps of 100 ms, plus the transfer time of each try.
     */
    private static final int LOOP_TIMES_TO_FINISH = 30;

    private static final int LOOP_SLEEP_TIME_MS = 100;

    /**
     * These constants serve as message codes for UsbMessageHandler: 0 connected, 1 data received,
     * 2 data sent, 5 poll host, 6 poll accessory, 7 poll for the re-enumerated AOA device. The
     * values 1 and 0 also serve as usbRole values for host and accessory.
     */
    private static final int HANDLER_THREAD_SIX = 6;

    private static final int HANDLER_THREAD_TWO = 2;

    private static final int HANDLER_THREAD_SEVEN = 7;

    private static final int HANDLER_THREAD_ONE = 1;

    private static final int HANDLER_THREAD_ZERO = 0;

    private static final int HANDLER_THREAD_FIVE = 5;

    /**
     * Size of the exchanged value, which is one big-endian int. A read shorter than this counts as
     * nothing received.
     */
    private static final int DATA_BYTES_LENGTH = 4;

    /**
     * Timeout for the host's outgoing bulk write.
     */
    private static final int BULK_TRANSFER_TIMEOUT_MS = 3000;

    /**
     * Timeout for each host bulk read poll and for every AOA control transfer.
     */
    private static final int BULK_TRANSFER_CHECK_TIMEOUT_MS = 200;

    /**
     * After the AOA start request the peer re-enumerates with one of these two product ids.
     * checkAoaDevices opens only devices that carry them.
     */
    private static final int ACCESSORY_AOA_PRODUCT_ID = 0x2d01;

    private static final int ACCESSORY_AOA_ADB_PRODUCT_ID = 0x2d00;

    // devices with these product ids are not switched into accessory mode
    private static final int EXCLUDED_PRODUCT_ID_FIRST = 377;

    private static final int EXCLUDED_PRODUCT_ID_SECOND = 7205;

    private static final int ACCESSORY_FIVE = 5;

    /**
     * Request type for the AOA control transfers, a host-to-device vendor request.
     */
    private static final int VENDOR_REQUEST_TYPE = 0x40;

    /**
     * AOA request that sends one identifying string. Its index field names the string slot.
     */
    private static final int VENDOR_REQUEST_SEND_ACCESSORY_INFO = 52;

    /**
     * AOA request that asks the device to restart in accessory mode, sent after all six strings.
     */
    private static final int VENDOR_REQUEST_TO_HOST = 53;

    private static final String MSG_UNSUPPORTED_ENCODING = "UnsupportedEncodingException!!!:";

    private static final String MANUFACTURER = "Example Vendor, Inc.";

    /**
     * String slot indices 0 to 4 for the AOA identification strings. ACCESSORY_FIVE is slot 5,
     * which carries the serial number.
     */
    private static final int MANUFACTURER_ID = 0;

    private static final String MODEL_NAME = "HwPhoneNearby";

    private static final int MODEL_NAME_ID = 1;

    private static final String DESCRIPTION = "PhoneClone";

    private static final int DESCRIPTION_ID = 2;

    private static final String VERSION = "1.0";

    private static final int VERSON_ID = 3;

    private static final String URI = "http://www.vendor.example";

    private static final int URI_ID = 4;

    private static final String SERIAL_NUMBER = "0123456789";

    /**
     * Broadcast actions for the three permission requests. usbReceiver tells by action which step
     * to resume: host permission leads to initAoa, accessory permission to openAccessory, product
     * permission to openDevice.
     */
    private static final String ACTION_ACCESSORY_PERMISSION =
            "com.brarodor.android.clone.accessory.USB_PERMISSION";

    private static final String ACTION_HOST_PERMISSION =
            "com.brarodor.android.clone.host.USB_PERMISSION";

    private static final String ACTION_PRODUCT_PERMISSION =
            "com.brarodor.android.clone.product.USB_PERMISSION";

    /**
     * Permission a broadcaster must hold for usbReceiver to receive its intent.
     */
    private static final String USB_RECEIVER_PERMISSION =
            "com.huawei.dftpsdk.dftp.v2.permission.USB_RECEIVER_PERMISSION";

    private static final String EXTRA_PERMISSION_GRANTED = "permission";

    /**
     * The values controlCharge compares against. "charging" disables charging and "non-charging"
     * re-enables it.
     */
    private static final String CHARGING_DISABLED = "charging";

    private static final String CHARGING_ENABLED = "non-charging";

    private static final int ERROR_INT = -1;

    /**
     * Name of a method looked up by reflection on the restriction manager and called with a
     * ComponentName and a String limit.
     */
    private static final String SET_CHARGE_LIMIT = "setChargeLimit";

    private static final String CHARGE_INIT_VALUE = "100";

    private static final String CHARGE_ALL = "0";

    /**
     * Name of the FileDescriptor method that openAccessory invokes reflectively to read the raw
     * integer descriptor.
     */
    private static final String GET_INT_FUNT = "getInt$";

    /**
     * Ends the receive loop once four bytes have arrived. closeUsbConnection resets it to false.
     */
    private boolean finished = false;

    /**
     * Connection role: -1 until decided, 1 host, 0 accessory. Polling messages 5 and 6 stop as
     * soon as it leaves -1. sendData, the receive loop and destroy all branch on it.
     */
    private int usbRole = -1;

    /**
     * Raw descriptor reported by getFileDescriptor. It comes from the device connection for a host
     * or from reflection for an accessory, and is -1 when nothing is open.
     */
    private int fileDescriptorInt = ERROR_INT;

    /**
     * Start time for the ten-second polling timeout. Set when discovery begins and again after the
     * AOA switch request.
     */
    private long lastTime = 0;

    /**
     * Set only when openDevice finds both bulk endpoints. It stops message 7 polling.
     */
    private boolean initOk = false;

    /**
     * Pending outgoing value. It stays null until setSendValue, and it is written by openAccessory
     * or openDevice when the link opens.
     */
    private byte[] sendBytes = null;

    /**
     * Shared receive buffer. A pooled thread fills it and message 1 hands this same array to
     * callback.onData.
     */
    private byte[] receiveBytes = new byte[4];

    private Context context;

    private UsbInterface usbInterface;

    private UsbManager usbManager;

    private UsbEndpoint inEndpoint;

    private UsbEndpoint outEndpoint;

    private UsbDeviceConnection deviceConnection;

    private ParcelFileDescriptor accessoryDescriptor;

    private FileInputStream inputStream;

    private FileOutputStream outputStream;

    /**
     * Three-thread pool that runs the blocking receive loop off the handler thread. Created in
     * initData and shut down in destroy.
     */
    private ExecutorService executor;

    /**
     * Runs every message on handlerThread's looper, so the polls and callbacks from handleMessage
     * run on that thread rather than the main thread.
     */
    private Handler handler;

    private DataCallback callback;

    private HandlerThread handlerThread;

    /**
     * The handler thread must be started before its looper can back the handler. That is why the
     * handler is built here and not in init.
     */
    public UsbChannel() {
        handlerThread = new HandlerThread("UsbChannelManager");
        handlerThread.start();
        handler = new UsbMessageHandler(handlerThread.getLooper());
    }

    /**
     * Packs an int most significant byte first. For example 258 yields {0, 0, 1, 2}, and
     * 0x01020304 yields {1, 2, 3, 4}.
     */
    private static byte[] intToBytes(int num) {
        byte[] result = new byte[DATA_BYTES_LENGTH];
        for (int i = 0; i < DATA_BYTES_LENGTH; i++) {
            // For i = 0 the shift is 24, then 16, 8 and 0, so each byte takes the next lower eight
            // bits.
            result[i] = (byte) ((num >> (DATA_BYTES_LENGTH * 8 - (i + 1) * 8))
                    & 0xff);
        }
        return result;
    }

    /**
     * Init local data and wait for connection
     *
     * @param callback Callback
     */
    public void init(DataCallback callback) {
        Logger.debug(TAG, "usb channel init!!!");
        this.callback = callback;
        // The callback is stored first because every failure path in initData and later reports
        // through callback.onClose.
        initData();
    }

    private void initData() {
        Logger.debug(TAG, "enter initData");
        // Without a context or a UsbManager, discovery cannot begin, so the channel reports closed
        // and the executor, handler loop and receiver stay unused.
        context = AppContext.getContext();
        if (context == null) {
            Logger.error(TAG, "mContext is null");
            callback.onClose();
            return;
        }
        executor = Executors.newFixedThreadPool(3);
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            Logger.error(TAG, "mUsbManager is null");
            callback.onClose();
            return;
        }
        detectUsbDevices();
    }

    /**
     * Picks the role from what is already attached. Any device makes this side the host, otherwise
     * an accessory makes it the accessory, otherwise both are polled until one shows up. Missing
     * permissions are requested here, and usbReceiver continues the flow when the result arrives.
     */
    private void detectUsbDevices() {
        PendingIntent intentHost = PendingIntent.getBroadcast(context, 0,
                new Intent(ACTION_HOST_PERMISSION), 0);
        PendingIntent permissionIntentAccessory = PendingIntent.getBroadcast(context, 0,
                new Intent(ACTION_ACCESSORY_PERMISSION), 0);
        // The receiver is registered before any requestPermission call, so a permission result
        // broadcast can reach it.
        registerUsbReceiver();
        UsbAccessory[] accessoryList = usbManager.getAccessoryList();
        // Only the first listed accessory is considered.
        UsbAccessory usbAccessory = accessoryList == null ? null : accessoryList[0];
        HashMap<String, UsbDevice> deviceList;
        deviceList = usbManager.getDeviceList();
        Logger.debug(TAG, "deviceList.isEmpty:" + deviceList.isEmpty());
        Logger.debug(TAG, "usbAccessory is null:" + (usbAccessory == null));
        // Starts the ten-second window checked by messages 5, 6 and 7.
        lastTime = System.currentTimeMillis();
        // The role is set to host before looking at product ids. Every attached device without an
        // excluded id is either switched to AOA or gets a permission request.
        if (!deviceList.isEmpty()) {
            usbRole = HANDLER_THREAD_ONE;
            for (UsbDevice usbDevice : deviceList.values()) {
                int productId = usbDevice.getProductId();
                Logger.debug(TAG, "usbDevice.getProductId:" + productId);
                if (productId != EXCLUDED_PRODUCT_ID_FIRST
                        && productId != EXCLUDED_PRODUCT_ID_SECOND) {
                    if (usbManager.hasPermission(usbDevice)) {
                        initAoa(usbDevice);
                    } else {
                        Logger.error(TAG, "No usb Permission：need to request host permission");
                        usbManager.requestPermission(usbDevice, intentHost);
                    }
                }
            }
        } else if (usbAccessory != null) {
            usbRole = 0;
            if (usbManager.hasPermission(usbAccessory)) {
                openAccessory(usbAccessory);
            } else {
                Logger.error(TAG, "No usb Permission: need to request accessory permission");
                usbManager.requestPermission(usbAccessory, permissionIntentAccessory);
            }
        } else {
            // Both polls run side by side through messages 6 and 5. Whichever first sets usbRole
            // makes the other's next message return without polling.
            checkAccessory();
            checkHost();
        }
    }

    // at the first time only judge the pid
    private void checkHost() {
        // If no device is attached it polls again through message 5 after 50 ms, until a device
        // appears or the timeout in handleMessage fires.
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (deviceList == null || deviceList.isEmpty()) {
            handler.sendEmptyMessageDelayed(HANDLER_THREAD_FIVE, CHECK_ACCESSORY_DELAY_MS);
        } else {
            // An attached device with an accepted product id settles the role as host, which also
            // ends further accessory polling through message 6.
            for (UsbDevice device : deviceList.values()) {
                int productId = device.getProductId();
                if (productId == EXCLUDED_PRODUCT_ID_FIRST
                        || productId == EXCLUDED_PRODUCT_ID_SECOND) {
                    Logger.error(TAG, "productId is error!");
                } else {
                    usbRole = HANDLER_THREAD_ONE;
                    if (usbManager.hasPermission(device)) {
                        initAoa(device);
                    } else {
                        Logger.error(TAG, "No usb host permission in checkHost");
                        PendingIntent hostPermissionIntent = PendingIntent.getBroadcast(context, 0,
                                new Intent(ACTION_HOST_PERMISSION), 0);
                        usbManager.requestPermission(device, hostPermissionIntent);
                    }
                }
            }
            if (usbRole == -1) {
                // Only excluded ids were found, so message 5 keeps polling.
                handler.sendEmptyMessageDelayed(HANDLER_THREAD_FIVE, CHECK_ACCESSORY_DELAY_MS);
            }
        }
    }

    /**
     * Mirrors checkHost for the accessory side. A present accessory settles the role as 0,
     * otherwise message 6 retries after 50 ms.
     */
    private void checkAccessory() {
        UsbAccessory[] accessories = usbManager.getAccessoryList();
        // Only the first accessory is used, as in detectUsbDevices.
        UsbAccessory accessory = accessories == null ? null : accessories[0];
        if (accessory != null) {
            usbRole = 0;
            if (usbManager.hasPermission(accessory)) {
                openAccessory(accessory);
            } else {
                Logger.error(TAG, "no usb accessory permission in checkAccessory");
                PendingIntent accessoryPermissionIntent = PendingIntent.getBroadcast(context, 0,
                        new Intent(ACTION_ACCESSORY_PERMISSION), 0);
                usbManager.requestPermission(accessory, accessoryPermissionIntent);
            }
        } else {
            handler.sendEmptyMessageDelayed(HANDLER_THREAD_SIX, CHECK_ACCESSORY_DELAY_MS);
        }
    }

    /**
     * Opens the accessory's descriptor and wraps it in an input and an output stream that share
     * it. It then writes any pending value and posts message 0 to start the receive loop. If the
     * descriptor cannot be opened, it returns to accessory polling.
     */
    private void openAccessory(UsbAccessory accessory) {
        int reflectInt;
        Logger.debug(TAG, "openAccessory!!!:");
        accessoryDescriptor = usbManager.openAccessory(accessory);
        if (accessoryDescriptor != null) {
            FileDescriptor fileDescriptor = accessoryDescriptor.getFileDescriptor();
            if (fileDescriptor == null) {
                Logger.error(TAG, "fileDescriptor is null");
                return;
            }
            inputStream = new FileInputStream(fileDescriptor);
            outputStream = new FileOutputStream(fileDescriptor);
            try {
                // If reflection fails, the error is only logged and fileDescriptorInt keeps its
                // previous value, which is -1 on a first open. The streams are already created, so
                // the connection still proceeds.
                Method method = fileDescriptor.getClass().getDeclaredMethod(GET_INT_FUNT);
                reflectInt = (Integer) method.invoke(fileDescriptor);
                fileDescriptorInt = reflectInt;
            } catch (NoSuchMethodException e) {
                Logger.error(TAG, "NoSuchMethodException: get fileDescriptor failure");
            } catch (Exception e) {
                Logger.error(TAG, "get fileDescriptor failure");
            }
            // If setSendValue has not been called yet, nothing is written now and no later call
            // writes the value.
            if (sendBytes != null) {
                Logger.debug(TAG, "mSendBytes is written");
                sendData(sendBytes);
            } else {
                Logger.error(TAG, "mSendBytes is null");
            }
            Logger.debug(TAG, "Accessory begins to stop charging!!!:");
            controlCharge(null);
            // Message 0 makes the handler start the receive loop on the executor.
            handler.sendEmptyMessage(HANDLER_THREAD_ZERO);
        } else {
            Logger.error(TAG, "openAccessory fail");
            // The role is cleared so that message 6 polls for the accessory again.
            usbRole = -1;
            handler.sendEmptyMessageDelayed(HANDLER_THREAD_SIX, CHECK_ACCESSORY_DELAY_MS);
        }
    }

    /**
     * Opens the device after its AOA re-enumeration and keeps the last bulk OUT and bulk IN
     * endpoints of interface 0. Only when both are found does it send the pending value, start the
     * receive loop and set initOk. Otherwise message 7 keeps polling.
     */
    private void openDevice(UsbDevice device) {
        deviceConnection = usbManager.openDevice(device);
        if (deviceConnection != null) {
            fileDescriptorInt = deviceConnection.getFileDescriptor();
            Logger.debug(TAG, "mUsbDeviceConnection is ok!");
            // Only the first interface is searched for endpoints.
            usbInterface = device.getInterface(0);
            int usbEndpointCount = usbInterface.getEndpointCount();
            // Endpoints of other transfer types, such as interrupt or control, are ignored.
            for (int i = 0; i < usbEndpointCount; i++) {
                UsbEndpoint usbEndpoint = usbInterface.getEndpoint(i);
                if (usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                        outEndpoint = usbEndpoint;
                    } else if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        inEndpoint = usbEndpoint;
                    } else {
                        Logger.error(TAG, "usbEndpoint.getDirection() fails");
                    }
                }
            }
            if (outEndpoint != null && inEndpoint != null) {
                Logger.info(TAG, "connected success");
                if (sendBytes != null) {
                    sendData(sendBytes);
                } else {
                    Logger.error(TAG, "mSendBytes is null");
                }
                handler.sendEmptyMessage(HANDLER_THREAD_ZERO);
                // initOk makes any queued message 7 return and stops checkAoaDevices from
                // rescheduling itself.
                initOk = true;
            }
        }
    }

    // Register the receiver for the USB permission results
    private void registerUsbReceiver() {
        IntentFilter filter = new IntentFilter(ACTION_HOST_PERMISSION);
        filter.addAction(ACTION_ACCESSORY_PERMISSION);
        filter.addAction(ACTION_PRODUCT_PERMISSION);

        // The null scheduler makes onReceive run on the main thread, not on handlerThread.
        context.registerReceiver(usbReceiver, filter, USB_RECEIVER_PERMISSION,
                null);
    }

    /**
     * Returns -1 until openDevice has found the endpoint, after closeUsbConnection, and in the
     * accessory role, where endpoints are never set.
     */
    public int getInEndpointAddress() {
        if (inEndpoint == null) {
            return ERROR_INT;
        }
        return inEndpoint.getAddress();
    }

    public int getOutEndpointAddress() {
        if (outEndpoint == null) {
            return ERROR_INT;
        }
        return outEndpoint.getAddress();
    }

    /**
     * Host: the connection's descriptor. Accessory: the reflectively read integer. It is -1 before
     * opening, after a failed reflection, or after close.
     */
    public int getFileDescriptor() {
        return fileDescriptorInt;
    }

    /**
     * Close transfer and also release connection
     */
    public void destroy() {
        Logger.info(TAG, "UsbChannel begin to destroy!!!");
        // Pending polls are dropped first so that none runs against resources released below.
        handler.removeCallbacksAndMessages(null);
        // shutdownNow interrupts a receive loop that is sleeping. The loop then calls
        // callback.onClose and exits.
        executor.shutdownNow();
        // Both the looper and the thread are quit and the field cleared, so a second destroy skips
        // this step.
        if (handlerThread != null && handlerThread.isAlive()) {
            handlerThread.getLooper().quit();
            handlerThread.quit();
            handlerThread = null;
        }

        // Cleanup follows the role. The host releases its device connection, the accessory closes
        // its descriptor and streams, and a role still at -1 has nothing opened to release.
        if (usbRole == HANDLER_THREAD_ONE) {
            closeUsbConnection();
        } else if (usbRole == HANDLER_THREAD_ZERO) {
            controlCharge(null);
            closeStreams();
        } else {
            Logger.error(TAG, "USB_ROLE is error!!!");
        }
        // The receiver is unregistered before the context is dropped, because unregistering needs
        // the context.
        context.unregisterReceiver(usbReceiver);
        context = null;
        Logger.info(TAG, "UsbChannel finishes destroy!!!");
    }

    /**
     * Releases the host connection and clears the endpoints and descriptor.
     * getIn/OutEndpointAddress and getFileDescriptor then return -1, and finished is reset for a
     * new receive loop.
     */
    private void closeUsbConnection() {
        if (deviceConnection != null) {
            deviceConnection.releaseInterface(usbInterface);
            deviceConnection.close();
            deviceConnection = null;
        }
        fileDescriptorInt = ERROR_INT;
        inEndpoint = null;
        outEndpoint = null;
        // Resetting finished lets a later loopHostMessages run again.
        finished = false;
    }

    /**
     * Closes the descriptor and both streams separately, so that an IOException from one does not
     * skip the others. fileDescriptorInt is reset only when the descriptor closes without error.
     */
    private void closeStreams() {
        if (accessoryDescriptor != null) {
            try {
                accessoryDescriptor.close();
                fileDescriptorInt = ERROR_INT;
            } catch (IOException e) {
                Logger.error(TAG, "mFileOutputStream.close");
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger.error(TAG, "mFileOutputStream.close");
            }
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                Logger.error(TAG, "mFileOutputStream.close");
            }
        }
    }

    /**
     * Set the value to send to peer once connected
     *
     * @param value Info to send
     */
    public void setSendValue(int value) {
        // Must be called before the link opens. openAccessory and openDevice send whatever value
        // is stored at that moment.
        sendBytes = intToBytes(value);
    }

    /**
     * Writes through the bulk OUT endpoint as host or through the output stream as accessory.
     * Message 2 marks a successful write, and the handler takes no action on it.
     */
    private void sendData(byte[] value) {
        if (value == null) {
            return;
        }
        int n;
        // For the host, bulkTransfer returns the byte count or a negative value on failure, so
        // only a positive count posts message 2.
        if (usbRole == HANDLER_THREAD_ONE) {
            n = deviceConnection.bulkTransfer(outEndpoint, value, value.length,
                    BULK_TRANSFER_TIMEOUT_MS);
            Logger.debug(TAG, "host mUsbDeviceConnection.bulkTransfer len" + n);
            if (n > 0) {
                handler.sendEmptyMessage(HANDLER_THREAD_TWO);
            }
        } else if (usbRole == HANDLER_THREAD_ZERO) {
            try {
                outputStream.write(value);
                handler.sendEmptyMessage(HANDLER_THREAD_TWO);
            } catch (IOException e) {
                Logger.error(TAG, "mFileOutputStream write failure with IOException");
            }
        } else {
            Logger.error(TAG, "USB_ROLE is error!!!");
        }
    }

    /**
     * Runs the role's receive loop on a pooled thread, so blocking reads and sleeps never hold the
     * handler thread. If the role is still -1, the channel reports closed.
     */
    private void loopReceiverMessage() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (usbRole == HANDLER_THREAD_ONE) {
                    loopHostMessages();
                } else if (usbRole == HANDLER_THREAD_ZERO) {
                    loopAccessoryMessages();
                } else {
                    Logger.error(TAG, "loopReceiverMessage error!!!");
                    callback.onClose();
                }
            }
        });
    }

    /**
     * Polls the bulk IN endpoint with a 200 ms timeout and 100 ms sleeps. The first read of at
     * least four bytes posts message 1 and sets finished. After 31 short reads, or an interrupt,
     * it reports close.
     */
    private void loopHostMessages() {
        int loopTimes = 0;
        int byteSize;
        while (!finished) {
            Logger.debug(TAG, "loopReceiverMessage() host process!!!:");
            // While the connection or IN endpoint is missing, the loop retries at once, without
            // sleeping or counting toward the limit.
            if (deviceConnection == null) {
                continue;
            } else if (inEndpoint == null) {
                continue;
            }
            byteSize = deviceConnection.bulkTransfer(inEndpoint, receiveBytes, receiveBytes.length,
                    BULK_TRANSFER_CHECK_TIMEOUT_MS);
            Logger.debug(TAG, "loopReceiverMessage() host len:" + byteSize);
            // A full four-byte value is required. Shorter or negative results count as a miss.
            if (byteSize >= DATA_BYTES_LENGTH) {
                handler.sendEmptyMessage(HANDLER_THREAD_ONE);
                // break loop after message is received
                finished = true;
                break;
            }

            loopTimes++;
            // The close path leaves finished false, so another loopReceiverMessage would start
            // polling again.
            if (loopTimes > LOOP_TIMES_TO_FINISH) {
                callback.onClose();
                break;
            }
            Logger.debug(TAG, "loopReceiverMessage host loopTimes:" + loopTimes);
            try {
                Thread.sleep(LOOP_SLEEP_TIME_MS);
            } catch (InterruptedException e) {
                callback.onClose();
                break;
            }
        }
    }

    /**
     * Like the host loop, but read on the accessory stream may block without a timeout. A read
     * exception reports close at once. A result of -1 at end of stream counts as a miss.
     */
    private void loopAccessoryMessages() {
        int loopTimes = 0;
        int byteSize;
        while (!finished) {
            Logger.debug(TAG, "loopReceiverMessage accessory process");
            try {
                // Reads at most four bytes into the shared buffer.
                byteSize = inputStream.read(receiveBytes);
            } catch (IOException e) {
                Logger.error(TAG, "mFileInputStream.read(mBytes) exception"
                        + e.getLocalizedMessage());
                callback.onClose();
                return;
            }
            if (byteSize >= DATA_BYTES_LENGTH) {
                handler.sendEmptyMessage(HANDLER_THREAD_ONE);
                // break loop after message is received
                finished = true;
                break;
            }
            loopTimes++;
            if (loopTimes > LOOP_TIMES_TO_FINISH) {
                Logger.error(TAG, "loopReceiverMessage accessory times:" + loopTimes);
                callback.onClose();
                break;
            }
            try {
                Thread.sleep(LOOP_SLEEP_TIME_MS);
            } catch (InterruptedException e) {
                Logger.error(TAG, "loopReceiverMessage accessory InterruptedException");
                callback.onClose();
                break;
            }
        }
    }

    /**
     * With null it logs and returns without touching charging or admin state. For "charging" it
     * disables charging and sets the limit to "100". For "non-charging" it re-enables charging,
     * sets the limit to "0" and then removes the app as active admin.
     */
    private void controlCharge(String chargeState) {
        Logger.debug(TAG, "ready to controlCharge: chargeState " + chargeState);
        if (chargeState == null) {
            Logger.error(TAG, "chargeState is null!!!");
            return;
        }
        DeviceRestrictionManager restrictionManager = new DeviceRestrictionManager();
        DeviceControlManager deviceControlManager = new DeviceControlManager();
        // The policy calls need this component to be an active device admin. If it is not,
        // setSilentActiveAdmin is called before any charge call.
        ComponentName componentName = new ComponentName(context, DeviceReceiver.class);
        DevicePolicyManager dpm =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        boolean isAdmin = dpm.isAdminActive(componentName);
        if (!isAdmin) {
            Logger.error(TAG, "not isAdminActive!");
            deviceControlManager.setSilentActiveAdmin(componentName);
        }
        Method chargeMethod;
        try {
            // If setChargeLimit is missing, the NoSuchMethodException is caught before either
            // state branch runs, so neither setChargingDisabled call happens.
            chargeMethod = restrictionManager.getClass().getMethod(SET_CHARGE_LIMIT,
                    ComponentName.class, String.class);
            if (CHARGING_DISABLED.equals(chargeState)) {
                Logger.debug(TAG, "Stop charging!");
                restrictionManager.setChargingDisabled(componentName, true);
                chargeMethod.invoke(restrictionManager, componentName, CHARGE_INIT_VALUE);

            }
            if (CHARGING_ENABLED.equals(chargeState)) {
                Logger.info(TAG, "begin charging!");
                restrictionManager.setChargingDisabled(componentName, false);
                chargeMethod.invoke(restrictionManager, componentName, CHARGE_ALL);

                dpm.removeActiveAdmin(componentName); // deactivate the app
            }
        } catch (NoSuchMethodException e) {
            Logger.error(TAG, "Control charging failure:NoSuchMethodException");
        } catch (Exception e) {
            Logger.error(TAG, "Control charging failure:");
        }
    }

    /**
     * Polls for the peer after the AOA start request. Any device with an AOA product id is opened
     * if permitted, otherwise permission is requested and polling pauses. Until openDevice sets
     * initOk, message 7 reschedules every 50 ms, within the ten-second window.
     */
    private void checkAoaDevices() {
        UsbDevice usbAccessory;
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Collection<UsbDevice> devices = deviceList.values();
        Logger.error(TAG, "deviceList is empty:" + devices.isEmpty());
        if (devices.isEmpty()) {
            Logger.info(TAG, "No accessory enters into devices!!!");
            handler.sendEmptyMessageDelayed(HANDLER_THREAD_SEVEN, CHECK_ACCESSORY_DELAY_MS);
        } else {
            for (UsbDevice usbDevice : devices) {
                int productId = usbDevice.getProductId();
                Logger.debug(TAG, "after AOA productId:" + productId);
                // Devices still showing other product ids have not re-enumerated yet and are
                // skipped on this pass.
                if (productId == ACCESSORY_AOA_PRODUCT_ID
                        || productId == ACCESSORY_AOA_ADB_PRODUCT_ID) {
                    usbAccessory = usbDevice;
                    if (usbManager.hasPermission(usbAccessory)) {
                        openDevice(usbAccessory);
                    } else {
                        PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0,
                                new Intent(ACTION_PRODUCT_PERMISSION), 0);
                        Logger.debug(TAG, "No usbAccessory Permission!");
                        usbManager.requestPermission(usbAccessory, permissionIntent);
                        // Polling stops here. usbReceiver's product-permission branch resumes with
                        // openDevice, or destroys the channel on denial.
                        return;
                    }
                }
            }
            // This also covers an opened device that lacked a bulk IN or OUT endpoint, so it is
            // tried again on the next poll.
            if (!initOk) {
                Logger.info(TAG, "mIsInitOk == false");
                handler.sendEmptyMessageDelayed(HANDLER_THREAD_SEVEN, CHECK_ACCESSORY_DELAY_MS);
            }
        }
    }

    /**
     * Resumes the step that waited on a permission dialog. The extra's boolean decides whether to
     * continue, and any denial closes and destroys the whole channel.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.error(TAG, "mUsbReceiver entered");
            String action = intent.getAction();
            if (ACTION_HOST_PERMISSION.equals(action)) {
                // This locks the receiver object itself. It serialises onReceive calls but not the
                // handler thread's use of the same fields.
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(EXTRA_PERMISSION_GRANTED, false)) {
                        Logger.debug(TAG, "request host permission:ready to init AOA");
                        if (device != null) {
                            initAoa(device);
                        }
                    } else {
                        // onClose runs before destroy, so the callback is told before the context
                        // is cleared and the receiver unregistered.
                        callback.onClose();
                        destroy();
                        Logger.error(TAG, "deny host permission");
                    }
                }
            } else if (ACTION_ACCESSORY_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                    if (intent.getBooleanExtra(EXTRA_PERMISSION_GRANTED, false)) {
                        Logger.debug(TAG, "request accessory permission: ready to openAccessory");
                        if (accessory != null) {
                            openAccessory(accessory);
                        }
                    } else {
                        callback.onClose();
                        destroy();
                        Logger.error(TAG, "deny accessory permission");
                    }
                }
            } else if (ACTION_PRODUCT_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice usbDevice = (UsbDevice) (intent
                            .getParcelableExtra(UsbManager.EXTRA_DEVICE));
                    if (intent.getBooleanExtra(EXTRA_PERMISSION_GRANTED, false)) {
                        Logger.debug(TAG, "request product permission: ready to openDevice");
                        if (usbDevice != null) {
                            openDevice(usbDevice);
                        }
                    } else {
                        callback.onClose();
                        destroy();
                        Logger.error(TAG, "deny accessory permission");
                    }
                }
            } else {
                Logger.error(TAG, "error permission");
            }
        }
    };

    /**
     * Runs on handlerThread. Message 0 starts receiving, message 1 delivers data, and messages 5,
     * 6 and 7 are the delayed polls. Each poll first checks the ten-second timeout measured from
     * lastTime.
     */
    private class UsbMessageHandler extends Handler {
        UsbMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_THREAD_ZERO:
                    Logger.info(TAG, "CONNECTED_SUCCESS!!!");
                    loopReceiverMessage();
                    break;
                case HANDLER_THREAD_ONE:
                    // The buffer array is passed directly and not copied.
                    callback.onData(receiveBytes);
                    break;
                // Posted after each successful write. No action is taken for it.
                case HANDLER_THREAD_TWO:
                    break;
                case HANDLER_THREAD_FIVE: {
                    // Example: lastTime at 1000 ms and now at 11001 ms gives 10001 ms, which is
                    // over the limit, so the channel closes and destroys itself. At 10999 ms it
                    // would poll again.
                    long actualTime = System.currentTimeMillis() - lastTime;
                    if (actualTime > TIME_OUT_LIMIT_MS) {
                        Logger.error(TAG, "time is out---1");
                        callback.onClose();
                        destroy();
                        break;
                    } else if (usbRole != -1) {
                        break;
                    }
                    checkHost();
                    break;
                }
                case HANDLER_THREAD_SIX: {
                    if (System.currentTimeMillis() - lastTime > TIME_OUT_LIMIT_MS) {
                        Logger.error(TAG, "time is out ---2");
                        callback.onClose();
                        destroy();
                        break;
                    } else if (usbRole != -1) {
                        break;
                    }

                    checkAccessory();
                    break;
                }
                case HANDLER_THREAD_SEVEN:
                    if (System.currentTimeMillis() - lastTime > TIME_OUT_LIMIT_MS) {
                        Logger.error(TAG, "time is out----3");
                        callback.onClose();
                        destroy();
                        break;
                    } else if (initOk) {
                        return;
                    } else {
                        checkAoaDevices();
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Switches an attached device into accessory mode. It opens a temporary connection, sends the
     * six identification strings, sends the start request, closes the connection, and then looks
     * for the re-enumerated device.
     */
    private void initAoa(UsbDevice usbDevice) {
        // A local connection is used here, separate from the deviceConnection field that
        // openDevice later sets.
        UsbDeviceConnection deviceConnection = usbManager.openDevice(usbDevice);
        if (deviceConnection == null) {
            Logger.error(TAG, "No usb connection!");
            return;
        }
        sendAoaInfo(deviceConnection, MANUFACTURER_ID, MANUFACTURER);
        sendAoaInfo(deviceConnection, MODEL_NAME_ID, MODEL_NAME);
        sendAoaInfo(deviceConnection, DESCRIPTION_ID, DESCRIPTION);
        sendAoaInfo(deviceConnection, VERSON_ID, VERSION);
        sendAoaInfo(deviceConnection, URI_ID, URI);
        sendAoaInfo(deviceConnection, ACCESSORY_FIVE, SERIAL_NUMBER);

        // The start request carries no data. After it the device disconnects and returns with an
        // AOA product id.
        deviceConnection.controlTransfer(VENDOR_REQUEST_TYPE, VENDOR_REQUEST_TO_HOST, 0, 0,
                new byte[] {}, 0, BULK_TRANSFER_CHECK_TIMEOUT_MS);

        // The device re-enumerates, so this connection will not be used again.
        deviceConnection.close();

        Logger.info(TAG, "initAoa success");
        // The ten-second window restarts here, so message 7 polling gets its own full timeout
        // after the switch.
        lastTime = System.currentTimeMillis();
        checkAoaDevices();
    }

    /**
     * Sends one identification string as an AOA vendor request. The value field is 0 and the index
     * field is the slot id. A null string is skipped without being sent.
     */
    private void sendAoaInfo(UsbDeviceConnection deviceConnection, int id, String mutualInfo) {
        if (mutualInfo == null) {
            Logger.error(TAG, "mutualInfo is null");
            return;
        }
        try {
            // The data is the UTF-8 bytes of the string, and the length argument is its char
            // count.
            deviceConnection.controlTransfer(VENDOR_REQUEST_TYPE,
                    VENDOR_REQUEST_SEND_ACCESSORY_INFO, 0, id, mutualInfo.getBytes("UTF8"),
                    mutualInfo.length(), BULK_TRANSFER_CHECK_TIMEOUT_MS);
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, MSG_UNSUPPORTED_ENCODING + e.getLocalizedMessage());
        }
    }
}
