package com.huawei.android.backup.base.listener;

import android.os.Message;

import com.huawei.android.controller.ActionListener;

/**
 * Empty defaults for every ActionListener method, so a screen overrides only what it handles.
 */
public abstract class BaseActionListener implements ActionListener {
    @Override
    public void onAbort(Message msg) {
    }

    @Override
    public void onError(Message msg) {
    }

    @Override
    public void onMessage(Message msg) {
    }

    @Override
    public void onRefresh() {
    }
}
