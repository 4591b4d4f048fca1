package com.huawei.systemmanager.netassistant;

import android.content.Context;

/**
 * Stand-in for the system manager's network policy service: policy bits per app uid (2 restricts
 * Wi-Fi). This system keeps no such policies, so no app is restricted and there is none to remove.
 */
public class HwNetworkManager {
    private static final HwNetworkPolicyManager MANAGER = new HwNetworkPolicyManager();

    public static HwNetworkPolicyManager getHwNetworkPolicyManager(Context context) {
        return MANAGER;
    }

    /** The policy bits of each uid. */
    public static class HwNetworkPolicyManager {
        public int getHwUidPolicy(int uid) {
            return 0;
        }

        public void removeHwUidPolicy(int uid, int policy) {
        }
    }
}
