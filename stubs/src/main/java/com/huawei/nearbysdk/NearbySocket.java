package com.huawei.nearbysdk;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketAddress;

/**
 * Stand-in for the nearby SDK's socket to a nearby device. Its streams are null when the socket is
 * gone; the remote address is the peer's end of the link.
 */
public interface NearbySocket {
    InputStream getInputStream();

    OutputStream getOutputStream();

    SocketAddress getRemoteSocketAddress();

    String getTag();

    void close();
}
