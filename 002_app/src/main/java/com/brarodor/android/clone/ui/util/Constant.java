/*
 * Plain int message codes shared by the sender's BackupManager and the connect screen; the
 * CONNECT_RESULT values are what arg1 carries with CHG_PHONE_MSG_UI_CONNECT_RESULT.
 */
package com.brarodor.android.clone.ui.util;

/**
 * Message codes that the sending side's BackupManager posts to the connect screen. They lie apart
 * from the protocol's own event codes (0 to 28), which reach the screens unchanged.
 */
public final class Constant {
    /** obj: the receiving phones found, a Collection of BackupManager.DeviceInfo, or null. */
    public static final int CHG_PHONE_MSG_UI_FIND_PEERS = 3001;

    /**
     * Posted with no documented payload.
     */
    public static final int CHG_PHONE_MSG_UI_DEVICES_VANISH = 3002;

    /** The phones are connected and agreed: the data can be chosen. */
    public static final int CHG_PHONE_MSG_UI_CONNECTION = 3003;

    public static final int CHG_PHONE_MSG_UI_RESTART_SEARCH = 3004;

    public static final int CHG_PHONE_MSG_UI_SOCKET_FAIL = 3005;

    /** arg1: the protocol's reconnect event. */
    public static final int CHG_PHONE_MSG_UI_RECONNECT = 3006;

    /** obj: the update progress text, or "success", "fail", "usercancel". */
    public static final int CHG_MSG_UI_UPGRADE = 3007;

    /** arg1: a return code of the update. */
    public static final int CHG_MSG_UI_RETURN_CODE = 3008;

    /** arg1: CloneConfig.CANCEL_CODE or FAIL_CODE. */
    public static final int CHG_MSG_UI_UPGRADE_ERROR = 3009;

    /** obj: the handshake's ShakehandInfo. */
    public static final int CHG_PHONE_MSG_UI_SHAKE_RESULT = 3010;

    /** arg1: 2121 versions differ (obj ShakehandInfo), 2125 joined, anything else failed. */
    public static final int CHG_PHONE_MSG_UI_CONNECT_RESULT = 3011;

    /**
     * arg1 value of CHG_PHONE_MSG_UI_CONNECT_RESULT when the versions differ; obj then carries the
     * ShakehandInfo.
     */
    public static final int CONNECT_RESULT_VERSION_DIFFERS = 2121;

    public static final int CONNECT_RESULT_JOINED = 2125;

    /**
     * One failure value, but a receiver should treat any arg1 other than 2121 or 2125 as failed.
     */
    public static final int CONNECT_RESULT_FAILED = 2126;

    private Constant() {
    }
}
