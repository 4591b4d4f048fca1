package app.belbelor;

import app.ble.BleServerManager;
import app.log.Logger2;

/**
 * The state of the BLE link the phones pair over: once a client connected, advertising stops,
 * and stopping the service stops it too.
 */
public final class BleServiceHelper {
    private static final BleServiceHelper INSTANCE = new BleServiceHelper();

    private volatile boolean bleConnected;

    private BleServiceHelper() {
    }

    public static BleServiceHelper getInstance() {
        return INSTANCE;
    }

    public void setBleConnected(boolean bleConnected) {
        this.bleConnected = bleConnected;
    }

    public void onClientConnected() {
        Logger2.info("BleServiceHelper", "client connected, stop advertising");
        BleServerManager.getInstance().stopAdvertise();
    }

    public void stopService() {
        bleConnected = false;
        BleServerManager.getInstance().stopAdvertise();
    }
}
