/*
 * Wraps the Android Wi-Fi P2P API to link this device to one remote peer, chosen by the device
 * address passed to setRemoteDeviceName. init registers a receiver for five P2P broadcasts, gets
 * the manager and a channel on the main looper, and starts a background handler thread.
 * setupChannels then creates a group, after which discovery starts. Peer-list broadcasts refresh
 * mWifiP2pDeviceList and retry the connection, while connection broadcasts record the group owner
 * address. Failed steps post retries to MyHandler after 5000 ms, and the empty public hooks are
 * left for a subclass to override.
 */
package clone.wifip2p;

import static android.net.wifi.p2p.WifiP2pManager.EXTRA_DISCOVERY_STATE;
import static android.net.wifi.p2p.WifiP2pManager.EXTRA_NETWORK_INFO;
import static android.net.wifi.p2p.WifiP2pManager.EXTRA_P2P_DEVICE_LIST;
import static android.net.wifi.p2p.WifiP2pManager.EXTRA_WIFI_P2P_DEVICE;
import static android.net.wifi.p2p.WifiP2pManager.EXTRA_WIFI_P2P_INFO;
import static android.net.wifi.p2p.WifiP2pManager.EXTRA_WIFI_STATE;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_STATE_DISABLED;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_STATE_ENABLED;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.android.util.NoExtAPIException;

import app.log.Logger2;

import app.resources.BackupAppManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import app.util3.IntentHelper;

import app.json2.CharsetUtils;

/**
 * CloneWifiP2pManager
 */
public class CloneWifiP2pManager {
    /**
     * CONNECT_FAIL_RETRY_TIME
     */
    private static final int CONNECT_FAIL_RETRY_TIME = 5000;
    private static final String TAG = "CloneWifiP2pManage";
    /**
     * Message codes read by MyHandler: RETRY_START_DISCOVER reruns startDiscovery and
     * CONNECT_RETRY reruns connectToRemoteDevice.
     */
    private static final int RETRY_START_DISCOVER = 101;
    private static final int CONNECT_RETRY = 102;
    /**
     * searching
     */
    public boolean searching = false;
    /**
     * mContext
     */
    public Context mContext;
    /**
     * mWifiP2pManager
     */
    public WifiP2pManager mWifiP2pManager;
    /**
     * mChannel
     */
    public WifiP2pManager.Channel mChannel;
    /**
     * mConnected
     */
    public boolean mConnected = false;
    /**
     * mWifiP2pEnabled
     */
    public boolean mWifiP2pEnabled = false;
    /**
     * mGroupOwnerAddress
     */
    public String mGroupOwnerAddress = null;

    /**
     * mIsSetGroupOwner
     */
    public boolean mIsSetGroupOwner = false;
    /**
     * mReleased
     */
    public boolean mReleased = false;
    /**
     * wifi p2p device list
     */
    public List<WifiP2pDevice> mWifiP2pDeviceList = new ArrayList<>();
    /**
     * Thread whose looper runs mHandler, so the delayed retries run off the main thread. It is
     * created and started at the end of init and quit in release.
     */
    public HandlerThread mLooperThread;
    public String mSelfDeviceName = null;
    public MyHandler mHandler;
    /**
     * Compared against WifiP2pDevice.deviceAddress, so it holds the peer's address and not its
     * display name. It stays null until setRemoteDeviceName runs, and connectToRemoteDevice
     * returns early while it is null.
     */
    public String mRemoteDeviceName = null;
    /**
     * Wall-clock milliseconds of the last connectToDevice call. A value of 0 means no throttle is
     * active, because the elapsed time is then far above 10,000 ms.
     */
    public long mConnectKeyTime = 0;
    /**
     * Registered on the application context by registerReceiver2, so onReceive runs on the main
     * thread. Each action is handled separately, and unknown actions are only logged.
     */
    public BroadcastReceiver mMyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                Logger2.info(TAG, "onReceive: context or intent is null. return.");
                return;
            }
            String action = intent.getAction();
            Logger2.infoJoined(TAG, "clone onReceive action = ", action, ", intent=",
                IntentHelper.hasExtraSafe(intent, EXTRA_WIFI_P2P_DEVICE));
            if (WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                handleP2pState(intent);
            } else if (WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                // The list is rebuilt from scratch on each broadcast, and a missing extra leaves
                // it empty. A connection attempt follows because the target peer may have just
                // appeared.
                WifiP2pDeviceList deviceList = IntentHelper.getSafeParcelable(intent, EXTRA_P2P_DEVICE_LIST, null);
                mWifiP2pDeviceList.clear();
                if (deviceList != null) {
                    mWifiP2pDeviceList.addAll(deviceList.getDeviceList());
                }
                connectToRemoteDevice();
            } else if (WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                handleConnectionChanged(intent);
            } else if (WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
                WifiP2pDevice device = IntentHelper.getSafeParcelable(intent, EXTRA_WIFI_P2P_DEVICE, null);
                if (device != null) {
                    Logger2.infoJoined(TAG, "onReceive device. ", device.deviceName);
                }
            } else if (WIFI_P2P_DISCOVERY_CHANGED_ACTION.equals(action)) {
                // Discovery state is only logged. When the extra is absent it defaults to
                // WIFI_P2P_DISCOVERY_STOPPED.
                int discoveryState = IntentHelper.getSafeInt(intent, EXTRA_DISCOVERY_STATE, WIFI_P2P_DISCOVERY_STOPPED);
                Logger2.infoJoined(TAG, "onReceive discoveryState = ", discoveryState);
            } else {
                Logger2.info(TAG, "the action is not enable");
            }
        }
    };

    /**
     * Repeat calls do nothing because mReleased is set first, even if the first call threw part
     * way. Pending retries are removed before the receiver is unregistered. Unregistering a
     * receiver that was never registered throws IllegalArgumentException, which is caught, so the
     * looper thread is not quit in that case.
     */
    public void release() {
        if (mReleased) {
            return;
        }
        try {
            mReleased = true;
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            Logger2.info(TAG, "unregisterReceiver  start.");
            BackupAppManager.getInstance().getApplication().unregisterReceiver(mMyReceiver);
            if (mLooperThread != null) {
                mLooperThread.quitSafely();
            }
        } catch (IllegalArgumentException | IllegalStateException | NoExtAPIException error) {
            Logger2.info(TAG, " unregisterReceiver error.");
        }
    }

    /**
     * Does nothing while connected or within the throttle window. Otherwise it scans the peer list
     * for the first entry whose deviceAddress equals mRemoteDeviceName and connects to that one
     * only. For example, with peers [A, B] and target B, connectToDevice(B) runs once and the loop
     * stops.
     */
    public final void connectToRemoteDevice() {
        if (mConnected) {
            return;
        }
        // Any call within 10,000 ms of the last connectToDevice returns without connecting. A
        // failed attempt clears that time, so the retry posted 5000 ms later proceeds.
        if (System.currentTimeMillis() - mConnectKeyTime < 10000L) {
            return;
        }
        if (mWifiP2pDeviceList == null) {
            return;
        }
        try {
            Logger2.infoJoined(TAG, "onReceive mWifiP2pDeviceList len = ", mWifiP2pDeviceList.size());
            if (mRemoteDeviceName == null) {
                Logger2.warn(TAG, " remoteDeviceAddress is null.");
                return;
            }
            for (WifiP2pDevice info : mWifiP2pDeviceList) {

                if (info != null && info.deviceAddress.equals(mRemoteDeviceName)) {
                    Logger2.infoJoined(TAG, "start connect to ", info.deviceName);
                    connectToDevice(info);
                    break;
                }
            }
        } catch (ConcurrentModificationException error) {
            Logger2.info(TAG, "ConcurrentModificationException");
        }
    }

    public final void onConnectionInfoAvailable(WifiP2pInfo info) {
        Logger2.debug(TAG, "requestConnectionInfo success");
        if (info == null || info.groupOwnerAddress == null) {
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(CONNECT_RETRY, CONNECT_FAIL_RETRY_TIME);
            }
            Logger2.errorJoined(TAG, " get group owner info null!", info == null);
            return;
        }
        mGroupOwnerAddress = info.groupOwnerAddress.toString().substring(1);
        mConnected = true;
        onGroupOwnerReady();
    }

    /**
     * Subscribes mMyReceiver to the five P2P actions on the application context. A registration
     * error is only logged, and no broadcasts then arrive.
     */
    public final void registerReceiver2() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WIFI_P2P_STATE_CHANGED_ACTION);
        filter.addAction(WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WIFI_P2P_CONNECTION_CHANGED_ACTION);
        filter.addAction(WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        filter.addAction(WIFI_P2P_DISCOVERY_CHANGED_ACTION);
        try {
            Logger2.info(TAG, "addIntentFilter registerReceiverAsUser start.");
            BackupAppManager.getInstance().getApplication().registerReceiver(mMyReceiver, filter);
        } catch (IllegalStateException | NoExtAPIException error) {
            Logger2.info(TAG, "addIntentFilter registerReceiverAsUser error.");
        }
    }

    /**
     * setupChannels
     */
    public void setupChannels() {
        // Calls setWifiP2pChannels through reflection with the arguments 0 and 1. Success and
        // failure both lead to createGroup, so this step is best effort. If the lookup or the
        // invoke throws, the listener never runs and no group is created.
        try {
            Method mWifiP2pChannels = mWifiP2pManager.getClass().getMethod("setWifiP2pChannels",
                WifiP2pManager.Channel.class, int.class, int.class, WifiP2pManager.ActionListener.class);
            WifiP2pManager.ActionListener listener = new WifiP2pManager.ActionListener() {

                @Override
                public void onSuccess() {
                    Logger2.debug(TAG, "setWifiP2pChannels suc.");
                    createGroup();
                }

                @Override
                public void onFailure(int reason) {
                    Logger2.debug(TAG, "setWifiP2pChannels fail.");
                    createGroup();
                }
            };

            mWifiP2pChannels.invoke(this.mWifiP2pManager, mChannel, 0, 1, listener);
        } catch (IllegalStateException error) {
            Logger2.info(TAG, "setWifiP2pChannels IllegalStateException.");
        } catch (Exception error) {
            Logger2.info(TAG, "setWifiP2pChannels Exception.");
        }
    }

    /**
     * setRemoteDeviceName
     *
     * @param remoteDeviceName remoteDeviceName
     */
    public void setRemoteDeviceName(byte[] remoteDeviceName) {
        if (null == remoteDeviceName) {
            Logger2.info(TAG, "data is null!");
            return;
        }
        // After decoding the UTF-8 bytes, it tries to connect at once in case the current peer
        // list already contains the target.
        mRemoteDeviceName = CharsetUtils.decodeUtf8(remoteDeviceName);
        Logger2.info(TAG, "setRemoteDeviceName.");
        connectToRemoteDevice();
    }

    /**
     * onGroupOwnerReady
     */
    public void onGroupOwnerReady() {

    }

    /**
     * onGroupInfoReceived
     *
     * @param info info
     */
    public void onGroupInfoReceived(WifiP2pInfo info) {

    }

    /**
     * onP2pEnabled
     */
    public void onP2pEnabled() {

    }

    /**
     * Needs both the NetworkInfo and the WifiP2pInfo extras, or it does nothing. On disconnect it
     * clears mConnected so connectToRemoteDevice can run again. On connect it stores the group
     * owner address without its leading slash and clears mIsSetGroupOwner, which unblocks
     * startDiscovery, before calling the hook.
     */
    public final void handleConnectionChanged(Intent intent) {
        NetworkInfo networkInfo = IntentHelper.getSafeParcelable(intent, EXTRA_NETWORK_INFO, null);
        WifiP2pInfo p2pInfo = IntentHelper.getSafeParcelable(intent, EXTRA_WIFI_P2P_INFO, null);
        if ((networkInfo == null) || (p2pInfo == null)) {
            return;
        }

        if (!networkInfo.isConnected()) {
            onDisconnected();
            Logger2.infoJoined(TAG, "onReceive connect state = ", networkInfo.isConnected());
            mConnected = false;
            Logger2.debug(TAG, " not connected ! return.");
            return;
        }
        mConnected = true;
        Logger2.infoJoined(TAG, "onReceive is GO = ", p2pInfo.isGroupOwner);
        mGroupOwnerAddress = p2pInfo.groupOwnerAddress.toString().substring(1);
        mIsSetGroupOwner = false;
        onGroupInfoReceived(p2pInfo);
    }

    /**
     * onDisconnected
     */
    public void onDisconnected() {

    }

    /**
     * Only WIFI_P2P_STATE_ENABLED fires onP2pEnabled. A missing extra defaults to disabled and is
     * ignored.
     */
    public final void handleP2pState(Intent intent) {
        int p2pState = IntentHelper.getSafeInt(intent, EXTRA_WIFI_STATE, WIFI_P2P_STATE_DISABLED);
        Logger2.infoJoined(TAG, "onReceive p2pState = ", p2pState);
        switch (p2pState) {
            case WIFI_P2P_STATE_ENABLED:
                onP2pEnabled();
                break;
            default:
                break;
        }
    }

    /**
     * init
     */
    public void init() {
        // Resets every flag, the throttle and the target so the instance can be reused after
        // release. The channel's callbacks use the main looper. mHandler is created last, so it is
        // null until init finishes, which is why every retry path checks it for null.
        mWifiP2pEnabled = false;
        searching = false;
        mConnected = false;
        mReleased = false;
        mConnectKeyTime = 0;
        mRemoteDeviceName = null;
        registerReceiver2();
        this.mContext = BackupAppManager.getInstance().getApplication();
        this.mWifiP2pManager = ((WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE));
        this.mChannel = mWifiP2pManager.initialize(mContext, Looper.getMainLooper(), null);
        mWifiP2pDeviceList = new ArrayList<>();
        this.initPlatform();
        mLooperThread = new HandlerThread(TAG);
        mLooperThread.start();
        mHandler = new MyHandler(mLooperThread.getLooper());
    }

    /**
     * initPlatform
     */
    public void initPlatform() {

    }

    /**
     * onConnected
     */
    public void onConnected() {

    }

    /**
     * stopDiscovery
     */
    public void stopDiscovery() {
        // Does nothing before init has set both the manager and the channel.
        if (mWifiP2pManager != null && mChannel != null) {
            mWifiP2pManager.stopPeerDiscovery(mChannel, new WifiP2pManager.ActionListener() {
                public void onSuccess() {
                    Logger2.debug(TAG, "stop discover success");
                }

                @Override
                public void onFailure(int code) {
                    Logger2.errorJoined(TAG, "stop discover fail ", code);
                }
            });
        }
    }

    /**
     * startDiscovery
     */
    public void startDiscovery() {
        // Refuses to start when P2P is not marked enabled, init has not run, a discoverPeers
        // request is pending, or a group creation is in progress. A retry re-enters this same
        // check.
        if (!mWifiP2pEnabled || mWifiP2pManager == null || searching || mChannel == null
            || mIsSetGroupOwner) {
            Logger2.errorJoined(TAG, "startSearsh fail, mWifiP2pEnabled=",
                mWifiP2pEnabled, ",mWifiP2pManager =", mWifiP2pManager, ",isSearching =", searching, ",mChannel =", mChannel,
                ",isSetGroupOwner=", mIsSetGroupOwner);
            return;
        }
        // Set before the request so a second call made while discoverPeers is pending is rejected.
        // Both callbacks clear it, and only failure schedules RETRY_START_DISCOVER.
        searching = true;
        Logger2.info(TAG, "startSearsh start");
        mWifiP2pManager.discoverPeers(mChannel, new WifiP2pManager.ActionListener() {
            public void onSuccess() {
                Logger2.info(TAG, "startSearsh onSuccess");
                searching = false;
            }

            public void onFailure(int code) {
                Logger2.errorJoined(TAG, "startSearsh fail", code);
                searching = false;
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(RETRY_START_DISCOVER, CONNECT_FAIL_RETRY_TIME);
                }
            }
        });
    }

    /**
     * Stamps mConnectKeyTime to start the 10,000 ms throttle. The WPS method is chosen in the
     * order PBC, then KEYPAD, then DISPLAY. A peer that supports keypad but not PBC gets KEYPAD.
     */
    public final void connectToDevice(WifiP2pDevice device) {
        if (mConnected || mWifiP2pManager == null || mChannel == null) {
            return;
        }
        mConnectKeyTime = System.currentTimeMillis();
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        if (device.wpsPbcSupported()) {
            config.wps.setup = WpsInfo.PBC;
        } else {
            if (device.wpsKeypadSupported()) {
                config.wps.setup = WpsInfo.KEYPAD;
            } else {
                config.wps.setup = WpsInfo.DISPLAY;
            }
        }
        mWifiP2pManager.connect(mChannel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Logger2.info(TAG, "connect onSuccess");
                // Success only means the request was accepted. mConnected is set later by the
                // connection broadcast or by onConnectionInfoAvailable.
                onConnected();
            }

            @Override
            public void onFailure(int reason) {
                Logger2.info(TAG, "connect fail");
                mConnectKeyTime = 0;
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(CONNECT_RETRY, CONNECT_FAIL_RETRY_TIME);
                }
            }
        });
    }

    /**
     * createGroup
     */
    public void createGroup() {
        // mIsSetGroupOwner blocks startDiscovery until createGroup reports back, and either result
        // clears it and starts discovery. On failure it first asks for connection info, and that
        // reply goes to onConnectionInfoAvailable.
        if (mWifiP2pManager == null || mChannel == null) {
            return;
        }
        mIsSetGroupOwner = true;
        Logger2.info(TAG, "createGroup start");
        mWifiP2pManager.createGroup(mChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                mIsSetGroupOwner = false;
                Logger2.info(TAG, "createGroup success");
                startDiscovery();
            }

            @Override
            public void onFailure(int reason) {
                Logger2.errorJoined(TAG, "createGroup fail = ", reason);
                requestGroupInfo();
                mIsSetGroupOwner = false;
                startDiscovery();
            }
        });
    }

    /**
     * requestGroupInfo
     */
    public void requestGroupInfo() {
        if (mWifiP2pManager != null && mChannel != null) {
            // The method reference acts as the ConnectionInfoListener, and its callback arrives on
            // the channel's main looper.
            mWifiP2pManager.requestConnectionInfo(mChannel, this::onConnectionInfoAvailable);
        }
    }

    /**
     * Runs the delayed retries on mLooperThread. The receiver meanwhile updates the same fields
     * from the main thread.
     */
    public class MyHandler extends Handler {
        /**
         * MyHandler
         *
         * @param looper looper
         */
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            Logger2.infoJoined(TAG, "CoAuthMsgHandler handleMessage msg.what ", msg.what);
            // Codes other than the two retry codes are ignored.
            switch (msg.what) {
                case RETRY_START_DISCOVER:
                    startDiscovery();
                    break;
                case CONNECT_RETRY:
                    connectToRemoteDevice();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stops discovering and releases the P2P resources.
     */
    public void stop() {
        // Requests the discovery stop first and then releases the object. release leaves
        // mWifiP2pManager and mChannel set, so the stop request is not affected by it.
        stopDiscovery();
        release();
    }
}
