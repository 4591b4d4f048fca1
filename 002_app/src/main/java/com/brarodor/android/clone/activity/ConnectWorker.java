/*
 * Adds nothing to QuavaLixManager: the constructor passes context, handler and the isNewDevice
 * flag straight on, so all behaviour is the parent's.
 */
package com.brarodor.android.clone.activity;

import android.content.Context;
import android.os.Handler;

import app.quavalix.QuavaLixManager;

/**
 * Connection manager of the local (no-account) connect screens, made through their
 * createConnectActivity hook so that a screen variant can give its own.
 */
public class ConnectWorker extends QuavaLixManager {
    public ConnectWorker(Context context, Handler handler, boolean isNewDevice) {
        super(context, handler, isNewDevice);
    }
}
