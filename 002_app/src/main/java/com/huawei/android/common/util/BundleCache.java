/*
 * A single instance for the whole process holds one bundle by reference. Each setBundle replaces
 * the last one. getBundle does not clear it, so every reader gets the same bundle until it is set
 * again.
 */
package com.huawei.android.common.util;

import android.os.Bundle;

/**
 * Hands the selection of a local backup to the screen that runs it: an intent would have to carry
 * the whole, possibly large, bundle.
 */
public final class BundleCache {
    private static final BundleCache INSTANCE = new BundleCache();

    private Bundle bundle;

    private BundleCache() {
    }

    public static BundleCache getInstance() {
        return INSTANCE;
    }

    public synchronized void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * @return the bundle last set, or null
     */
    public synchronized Bundle getBundle() {
        return bundle;
    }
}
