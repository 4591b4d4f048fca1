/*
 * Describes the other phone as a peer device, built from its handshake type, name and photo id.
 */
package com.brarodor.android.clone.ui.appinfo;

import com.brarodor.android.clone.ui.logic.BackupManager;

/**
 * The other phone as its handshake describes it (device type, name and photo id). It is kept as
 * the peer device of AppInfoManager, which the sending screens read.
 */
public class AppPeerInfo extends BackupManager.DeviceInfo {
    private final String photoId;

    public AppPeerInfo(int deviceType, String name, String photoId) {
        // No hotspot name is kept, so the inherited equals compares the name against a null ssid.
        super(name, null);
        // This replaces the parent's default device type with the one from the handshake.
        this.deviceType = deviceType;
        this.photoId = photoId;
    }
}
