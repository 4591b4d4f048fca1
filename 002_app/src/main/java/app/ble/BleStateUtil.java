/*
 * Puts the shared BleClientManager's connection, pending-write and split-write fields back to
 * their idle values in one step.
 */
package app.ble;

/**
 * Clears the Bluetooth link state the old phone keeps between clone attempts.
 */
public class BleStateUtil {
    public static void reset() {
        BleClientManager client = BleClientManager.getInstance();
        // Every field changes while the client's monitor is held, so code that also locks the
        // client never sees a half-reset state.
        synchronized (client) {
            client.connected = false;
            client.targetName = null;
            client.dataLength = 0;
            client.writing = false;
            client.waitingResponse = false;
            client.splitWriting = false;
            client.writeData = null;
            client.writeOffset = 0;
            client.splitSeq = 0;
        }
    }
}
