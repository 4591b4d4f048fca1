/*
 * init loads the native transfer library and acquires the wake lock; release gives back only the
 * wake lock. Each init is therefore paired with one release after the server stops.
 */
package dftpruntime;

import android.content.Context;

import dftp.client.DftpNativeLoader;
import wakelock.WakeLockHelper;

/**
 * What a DFTP v2 server run needs around it: the transfer library loaded and the CPU kept awake
 * until the server stops.
 */
public final class DftpRuntime {
    private DftpRuntime() {
    }

    public static void init(Context context) {
        DftpNativeLoader.loadNativeLibrary();
        WakeLockHelper.acquire(context);
    }

    public static void release() {
        WakeLockHelper.release();
    }
}
