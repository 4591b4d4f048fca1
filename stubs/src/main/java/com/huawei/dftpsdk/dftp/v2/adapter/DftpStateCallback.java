/*
 * Every event method is empty, so a subclass overrides only the events it needs.
 */
package com.huawei.dftpsdk.dftp.v2.adapter;

/**
 * Stand-in for the DFTP SDK's transfer state callback; a caller overrides the events it needs.
 */
public abstract class DftpStateCallback {
    public void onStarted(int transport, String info) {
    }

    public void onError(int code, int detail) {
    }

    public void onProgress(long size) {
    }

    public void onStopped(int code, String message) {
    }

    public void onRecvTarPath(String tarDir) {
    }

    public void onRecvFile(String filePath) {
    }

    public void onUploadOneFileStart(String fileName, String fileMsg) {
    }

    public void onUploadOneFileFinished(int result, String fileName, String errorMsg, String reservedMsg) {
    }

    public void onUploadOneFileProgress(String srcFilePath, String targetFilePath, long uploadSize, long fileSize) {
    }
}
