package com.huawei.dftpsdk.dftp.v2.socket;

/**
 * Stand-in for the DFTP SDK's native server socket (shipped short names). The SDK's native
 * library is not on this system: binding fails (g false) and no port or stream is had (-1).
 */
public class NativeServerSocket {
    private static final int[] NO_FDS = new int[0];

    /** Makes the socket on the address; false here. */
    public boolean g(String serverIp) {
        return false;
    }

    /** Binds. */
    public void b() {
    }

    /** The bound port; -1 here. */
    public int e() {
        return -1;
    }

    /** Listens for the stream count; -1 here. */
    public int h(int streamNum) {
        return -1;
    }

    /** Accepts within the timeout. */
    public void a(int timeout) {
    }

    /** The accepted stream descriptors; none here. */
    public int[] f() {
        return NO_FDS;
    }

    /** Closes the socket. */
    public void c() {
    }

    /** Releases the native side. */
    public void d() {
    }
}
