/*
 * Declares the callbacks a backup run reports through: start, status changes, data, error codes,
 * failure, cancel, completion and finish.
 */
package com.huawei.android.backup.service.logic;

public interface BackupStatusListener {
    void onCancel();

    void onComplete();

    void onData(String str);

    void onErrorCode(int i);

    void onFail(String str);

    void onFinish();

    void onStart();

    void onStatusChanged(int i);
}
