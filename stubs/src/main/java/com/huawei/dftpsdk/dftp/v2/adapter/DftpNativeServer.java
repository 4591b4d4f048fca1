package com.huawei.dftpsdk.dftp.v2.adapter;

import java.util.ArrayList;

/**
 * Stand-in for the DFTP SDK's native receiving side (shipped short names). The SDK's native
 * library is not on this system: no native server is made (a gives 0) and none starts.
 */
public class DftpNativeServer {
    /** Makes the native server with the buffer count; 0 (none) here. */
    public long a(int buffers) {
        return 0L;
    }

    /** Starts receiving into the root directories; false here. */
    public boolean c(int[] usbPorts, int[] fds, DftpStateCallback callback, ArrayList rootDirs) {
        return false;
    }

    /** Stops. */
    public void d() {
    }

    /** Pins the transfer threads to the cpus; -1 here. */
    public int b(int[] cpus) {
        return -1;
    }
}
