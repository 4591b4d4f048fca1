/*
 * Callback interface with one method per block of received bytes and one for closing.
 */
package data.channel;

public interface DataCallback {
    void onData(byte[] data);

    void onClose();
}
