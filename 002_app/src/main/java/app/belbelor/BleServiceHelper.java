/*
 * Singleton that relays the old phone's Bluetooth session events. The link state turns direct mode
 * of the shared BelbeLorAdapter on or off, a connected client starts device authentication through
 * OldDeviceLogic, and stopping the service stops the adapter.
 */
package app.belbelor;

import app.log.Logger2;
import app.transfer.OldDeviceLogic;

/**
 * The old phone's Bluetooth link to a new phone in its setup wizard: while it stands, the device
 * authentication runs over it (direct mode); once the new phone has answered the connection, the
 * authentication starts, and stopping the service ends it.
 */
public final class BleServiceHelper {
    private static final BleServiceHelper INSTANCE = new BleServiceHelper();

    private BleServiceHelper() {
    }

    public static BleServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Passing false turns direct mode off again on the same shared adapter.
     */
    public void setBleConnected(boolean bleConnected) {
        BelbeLorAdapter.getSharedInstance().setDirectMode(bleConnected);
    }

    public void onClientConnected() {
        Logger2.info("BleServiceHelper", "new phone connected, start device auth");
        OldDeviceLogic.getInstance().startDeviceAuth();
    }

    public void stopService() {
        BelbeLorAdapter.getSharedInstance().stop();
    }
}
