/*
 * A single-callback interface whose implementers receive the peer's USB mode and random number as
 * plain ints.
 */
package usbauth;

/**
 * Hears the peer's USB configuration for a DFTP link: whether it offers USB transfer (usbMode)
 * and the random number that authorizes the USB channel.
 */
public interface UsbAuthListener {
    void onPeerUsbConfig(int usbMode, int usbRandom);
}
