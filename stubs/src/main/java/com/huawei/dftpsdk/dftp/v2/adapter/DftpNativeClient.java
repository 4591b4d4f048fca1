package com.huawei.dftpsdk.dftp.v2.adapter;

import java.util.List;

/**
 * Stand-in for the DFTP SDK's native sending side (shipped short names). The SDK's native library
 * is not on this system: no native client is made (a gives 0) and nothing starts or is sent.
 */
public class DftpNativeClient {
    /** Makes the native client with the buffer count; 0 (none) here. */
    public long a(int buffers) {
        return 0L;
    }

    /** Starts sending over the streams; false here. */
    public boolean e(int[] ports, int[] fds, DftpStateCallback callback) {
        return false;
    }

    /** Sends one file. */
    public void b(String path, String fileName, long fileSize) {
    }

    /** Sends small files as one tar into the target path. */
    public void c(List<String> files, String targetPath) {
    }

    /** Pins the transfer threads to the cpus; -1 here. */
    public int d(int[] cpus) {
        return -1;
    }

    /** Stops. */
    public void f() {
    }
}
