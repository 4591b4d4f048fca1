/*
 * Base of screen controllers: it holds the screen's activity and action listener, and passes each
 * unknown message on to that listener.
 */
package com.huawei.android.controller;

import android.app.Activity;
import android.os.Message;

import app.backup.task.MessageDispatcher;

/**
 * Routes the backup service's messages for one screen: the ones with a view slot go to the view,
 * every other one to the screen's action listener.
 */
public abstract class ControllerBase extends MessageDispatcher {
    protected ActionListener actionListener;

    protected Activity activity;

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handleUnknownMessage(Message msg) {
        // The field is read once into a local, so the listener checked for null is the one called
        // even if setActionListener changes it meanwhile. With no listener or a null message, the
        // message is dropped.
        ActionListener listener = actionListener;
        if (listener != null && msg != null) {
            listener.onMessage(msg);
        }
    }
}
