/*
 * Looks up the USB tethering interface by name and inspects its addresses on each call, caching
 * nothing. b returns the single instance, h tells whether the interface exists, and e tells
 * whether it holds an IPv4 address in the 192.168.47 range.
 */
package q7;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import app.log.Logger2;

/**
 * The USB link of a clone: the phone's USB tethering interface (rndis0 or usb0), and whether it
 * carries an address of the clone's USB network (192.168.47.x).
 */
public final class c_2 {
    private static final String[] USB_INTERFACES = {"rndis0", "usb0"};

    private static final String USB_NETWORK = "192.168.47.";

    private static final c_2 INSTANCE = new c_2();

    private c_2() {
    }

    public static c_2 b() {
        return INSTANCE;
    }

    private static NetworkInterface usbInterface() {
        // Names are tried in order and the first interface that exists wins, so usb0 is checked
        // only when rndis0 is absent or unreadable.
        for (String name : USB_INTERFACES) {
            try {
                NetworkInterface networkInterface = NetworkInterface.getByName(name);
                if (networkInterface != null) {
                    return networkInterface;
                }
            } catch (SocketException e) {
                Logger2.warn("UsbLink", "interface not readable: ", name);
            }
        }
        return null;
    }

    /**
     * The phone has a USB tethering interface.
     */
    public boolean h() {
        return usbInterface() != null;
    }

    /**
     * The USB link is up: the tethering interface holds an address of the clone's USB network.
     */
    public boolean e() {
        NetworkInterface networkInterface = usbInterface();
        if (networkInterface == null) {
            return false;
        }
        for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
            if (address instanceof Inet4Address && address.getHostAddress().startsWith(USB_NETWORK)) {
                return true;
            }
        }
        return false;
    }
}
