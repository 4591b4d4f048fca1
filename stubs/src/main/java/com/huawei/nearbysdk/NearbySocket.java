package com.huawei.nearbysdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the nearby SDK's socket to a nearby device.
 */
public interface NearbySocket {
    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    String getTag();

    void close();
}
