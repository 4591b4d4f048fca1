/*
 * Wraps a negotiation adapter in a singleton so one device can advertise its frequency-band
 * capability and the peer can scan for it. negotiate and stop start and end type 0; startScan and
 * stopScanning start and end type 1. Each of these calls first checks that the adapter obtained in
 * the constructor is present. A scan success carrying a NegotiationResult is forwarded to the
 * caller's Handler as a message and then stops the scan; advertising results are only logged.
 */
package app.nearby;

import android.os.Handler;
import android.os.Message;

import app.log.Logger2;

import app.resources.BackupAppManager;

import app.negotiation.NegotiationAdapter;

import app.negotiation.NegotiationCallback;

import app.negotiation.NegotiationResult;

/**
 * 近场协商管理器
 *
 */
public class NearbyNegotiateManager {
    private static final String TAG = "NearbyNegotiateManager";
    public static NearbyNegotiateManager instance;
    /**
     * If this is null, every start and stop call here only logs a warning and returns.
     */
    public NegotiationAdapter negotiationAdapter;

    public NearbyNegotiateManager() {
        initNegotiate();
    }

    /**
     * 获取单例
     *
     * @return NearbyNegotiateManager
     */
    public static NearbyNegotiateManager getInstance() {
        // The lock is the adapter class, not this class, so instance creation is serialized under
        // that monitor.
        synchronized (NegotiationAdapter.class) {
            if (instance == null) {
                instance = new NearbyNegotiateManager();
            }
        }
        return instance;
    }

    public final void initNegotiate() {
        Logger2.info(TAG, "initNegotiate");
        // Takes the application object from BackupAppManager rather than a caller-supplied
        // context.
        negotiationAdapter = NegotiationAdapter.getInstance(BackupAppManager.getInstance().getApplication());
        Logger2.info(TAG, "initNegotiate end");
    }

    /**
     * 老机广播本机频段能力
     *
     * @param targetDeviceName 对端设备名称
     */
    public void negotiate(String targetDeviceName) {
        Logger2.info(TAG, "startAdvertising");
        if (negotiationAdapter == null) {
            Logger2.warn(TAG, "mNegotiationAdapter is null");
            return;
        }
        // Type 0 is the same type that stop() ends; results reach only the logging callback.
        negotiationAdapter.start(0, targetDeviceName, new StartAdvertisingCallback());
    }

    /**
     * 新机扫描广播包，获取老机频段能力并上报
     *
     * @param handler Handler
     * @param targetDeviceName 对端设备名称
     */
    public void startScan(Handler handler, String targetDeviceName) {
        Logger2.info(TAG, "startScanning");
        if (negotiationAdapter == null) {
            Logger2.warn(TAG, "mNegotiationAdapter is null");
            return;
        }
        // Type 1 pairs with stopScanning; the anonymous callback captures handler, so results go
        // to the Handler passed in this call.
        negotiationAdapter.start(1, targetDeviceName, new NegotiationCallback() {
            @Override
            public void onStart(int type, String traceContext) {
                Logger2.info(TAG, "startScanning onStart");
            }

            @Override
            public void onStop(int type, String traceContext) {
                Logger2.info(TAG, "startScanning onStop");
            }

            @Override
            public void onSuccess(int type, String traceContext, Object result) {
                // Results of any other class are ignored and leave the scan running.
                if (result instanceof NegotiationResult) {
                    NegotiationResult negotiationResult = (NegotiationResult) result;
                    Logger2.infoArgs(
                        TAG, "startScanning onSuccess, is5G ", negotiationResult.is5G(),
                        ", is160 ", negotiationResult.is160(), ", channel ", negotiationResult.getChannel());
                    // Message.obtain takes a message from the shared pool; what and obj let the
                    // receiver's handleMessage recognise this result and cast obj back to
                    // NegotiationResult.
                    Message msg = Message.obtain();
                    // 扫描结果消息
                    msg.what = 1823;
                    msg.obj = result;
                    // A null handler drops the result, but the scan is still stopped below.
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                    stopScanning();
                }
            }

            @Override
            public void onFail(int type, String traceContext) {
                Logger2.info(TAG, "startScanning onFail");
            }
        });
    }

    /**
     * Static, so it holds no reference to the manager; every callback only logs.
     */
    public static class StartAdvertisingCallback implements NegotiationCallback {
        @Override
        public void onStart(int type, String traceContext) {
            Logger2.info(TAG, "startAdvertising onStart");
        }

        @Override
        public void onStop(int type, String traceContext) {
            Logger2.info(TAG, "startAdvertising onStop");
        }

        @Override
        public void onSuccess(int type, String traceContext, Object result) {
            Logger2.info(TAG, "startAdvertising onSuccess");
        }

        @Override
        public void onFail(int type, String traceContext) {
            Logger2.info(TAG, "startAdvertising onFail");
        }
    }

    public void stop() {
        Logger2.info(TAG, "stopAdvertising");
        if (negotiationAdapter == null) {
            Logger2.warn(TAG, "mNegotiationAdapter is null");
            return;
        }
        negotiationAdapter.stop(0);
    }

    /**
     * Same as stopScanning.
     */
    public void stopScan() {
        stopScanning();
    }

    public void stopScanning() {
        Logger2.info(TAG, "stopScanning");
        if (negotiationAdapter == null) {
            Logger2.warn(TAG, "mNegotiationAdapter is null");
            return;
        }
        negotiationAdapter.stop(1);
    }
}
