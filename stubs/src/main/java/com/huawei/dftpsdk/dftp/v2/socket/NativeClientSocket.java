package com.huawei.dftpsdk.dftp.v2.socket;

/**
 * Stand-in for the DFTP SDK's native client socket (shipped short names). The SDK's native
 * library is not on this system: the socket cannot be made (e false) and does not connect (f
 * false), so callers take their other transfer path.
 */
public class NativeClientSocket {
    private static final int[] NO_FDS = new int[0];

    /** Makes the native socket; false here. */
    public boolean e() {
        return false;
    }

    /** Sets the server address, port, stream count and timeout. */
    public void b(String serverIp, int port, int streamNum, int timeout) {
    }

    /** Connects; false here. */
    public boolean f() {
        return false;
    }

    /** The connected stream descriptors; none here. */
    public int[] d() {
        return NO_FDS;
    }

    /** Closes the socket. */
    public void a() {
    }

    /** Releases the native side. */
    public void c() {
    }
}
