package com.huawei.android.backup.service.logic;

/**
 * Declares no members; it sends nothing as it stands.
 */
public final class DownloadIpcSender {
}
