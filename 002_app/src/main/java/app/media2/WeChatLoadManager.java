/*
 * Measures the total bytes of two fixed record folders, under the main storage root and under the
 * twin user's root, and caches each result in the single shared manager. Each getter measures on
 * its first call and keeps the value until reset. -1 marks a size that has not been measured yet.
 * Instance methods lock on the manager, while getInstance and release lock on the class. After
 * release, the next getInstance builds a fresh manager whose caches are empty.
 */
package app.media2;

import android.content.Context;
import android.os.Environment;

import app.util3.FileUtils;

import java.io.File;

/**
 * Measures the WeChat records (voice, images, files) kept on the shared storage, of the main user
 * and of the twin (second space) user. The clone sends these as the "wechat_record" module, so
 * their size is taken off the WeChat app's own data size.
 */
public final class WeChatLoadManager {
    /**
     * Both folders are measured under the same root and their sizes are added together.
     */
    private static final String[] RECORD_DIRS = {
        "/tencent/MicroMsg", "/Android/data/com.tencent.mm/MicroMsg"
    };

    /** storage root of the twin user */
    private static final String TWIN_ROOT = "/storage/emulated/999";

    private static WeChatLoadManager instance;

    /**
     * -1 means not measured yet. A measured 0 is kept and is not measured again.
     */
    private long mainDataSize = -1;

    private long externalDataSize = -1;

    private WeChatLoadManager() {
    }

    /**
     * The context is not used; every caller gets the same manager.
     */
    public static synchronized WeChatLoadManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatLoadManager();
        }
        return instance;
    }

    /** Bytes of the main user's WeChat records. */
    public synchronized long getMainDataSize() {
        if (mainDataSize < 0) {
            mainDataSize = measure(Environment.getExternalStorageDirectory().getPath());
        }
        return mainDataSize;
    }

    /** Bytes of the twin user's WeChat records. */
    public synchronized long getExternalDataSize() {
        if (externalDataSize < 0) {
            externalDataSize = measure(TWIN_ROOT);
        }
        return externalDataSize;
    }

    private static long measure(String root) {
        long size = 0L;
        for (String dir : RECORD_DIRS) {
            // For example, folders of 10 and 5 bytes under one root give 15.
            size += FileUtils.fromFile(new File(root + dir)).getSize();
        }
        return size;
    }

    /** Forgets the measured sizes, so the next query measures again. */
    public synchronized void reset() {
        mainDataSize = -1;
        externalDataSize = -1;
    }

    /** Drops the manager. */
    public void release() {
        synchronized (WeChatLoadManager.class) {
            instance = null;
        }
    }
}
