/*
 * Treats every message its base class does not handle as an answer from the service: the message's
 * bundle, if it has one, goes to the DataManager, and the action listener is asked to redraw.
 * setDataManager also makes the manager this controller's service. A message that arrives before
 * setDataManager only causes a redraw.
 */
package com.huawei.android.common.manager;

import android.os.Bundle;
import android.os.Message;

import com.huawei.android.controller.ActionListener;
import com.huawei.android.controller.ControllerBase;

/**
 * The controller of the local backup selection: answers of the backup service about module
 * counts and sizes go into the selection data, then the screen is told to redraw.
 */
public class SelectDataPresenter extends ControllerBase {
    private DataManager dataManager;

    public void setDataManager(DataManager dataManager) {
        this.dataManager = dataManager;
        setService(dataManager);
    }

    @Override
    public void handleUnknownMessage(Message msg) {
        if (msg == null) {
            return;
        }
        // peekData returns null rather than creating a bundle, so a message without data skips
        // parsing but still triggers the refresh.
        Bundle data = msg.peekData();
        if (dataManager != null && data != null) {
            dataManager.onBundleReady(data);
        }
        // Read once into a local, so the null check and the call use the same listener.
        ActionListener listener = actionListener;
        if (listener != null) {
            listener.onRefresh();
        }
    }
}
