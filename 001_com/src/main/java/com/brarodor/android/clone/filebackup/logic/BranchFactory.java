/*
 * Returns a new ControlBranch for every call; both arguments are ignored.
 */
package com.brarodor.android.clone.filebackup.logic;

public class BranchFactory {
    public static ControlBase createControl(String txId, String deviceName) {
        return new ControlBranch();
    }
}
