/*
 * Holds no state: stopAll calls two singletons in turn, the protocol agent's shutdown first and
 * then BackupManager's stop.
 */
package com.brarodor.android.clone.core;

import com.brarodor.android.clone.cloneprotocol.CloneProtOldPhoneAgent;
import com.brarodor.android.clone.ui.logic.BackupManager;

/**
 * Stops what a previous clone may have left running on the sending side: the protocol client and
 * the search for receiving phones.
 */
public final class CloneServiceManager {
    private CloneServiceManager() {
    }

    public static void stopAll() {
        CloneProtOldPhoneAgent.getInstance().shutdown();
        BackupManager.getInstance().stop();
    }
}
