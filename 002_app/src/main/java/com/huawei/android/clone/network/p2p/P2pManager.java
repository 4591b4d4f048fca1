/*
 * Holds a process-wide flag for P2P cloning and removes any leftover Wi-Fi P2P group.
 */
package com.huawei.android.clone.network.p2p;

import p2p.P2pGroupManager;

/**
 * Whether a Wi-Fi P2P clone may be used, and the reset of the P2P group between clones.
 */
public class P2pManager {
    private static final P2pManager INSTANCE = new P2pManager();
    /**
     * Volatile, so a value set on one thread is seen by all others. It starts as allowed.
     */
    private static volatile boolean enabled = true;

    public static P2pManager getInstance() {
        return INSTANCE;
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    /**
     * Removes a P2P group left from an earlier clone.
     */
    public void resetState() {
        // The group is removed through the P2P group manager, so a group from an earlier clone
        // does not remain when the next one starts.
        P2pGroupManager.getInstance().removeGroup();
    }
}
