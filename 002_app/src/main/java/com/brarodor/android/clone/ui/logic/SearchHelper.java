/*
 * Routes the dispatcher's events to a handler from construction onward, starts the client with
 * setDeviceInfo, and detaches the handler with release. The calls go in that order: constructor,
 * setDeviceInfo, then release once the screen leaves.
 */
package com.brarodor.android.clone.ui.logic;

import android.os.Handler;

import com.brarodor.android.clone.MessageDispatcher;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine;
import com.brarodor.android.clone.cloneprotocol.CloneProtNewPhoneAgent;
import com.brarodor.android.clone.ui.model.AppInfoManager;

/**
 * The receiving side's protocol endpoint while it waits for a sending phone: it is opened with
 * this phone's name and portrait, and the protocol's events go to the waiting screen's handler.
 */
public class SearchHelper {
    /**
     * Device type this phone announces: an Android phone.
     */
    private static final int DEVICE_TYPE_ANDROID = 1;

    private Handler handler;

    public SearchHelper(Handler handler) {
        this.handler = handler;
        // Registered at once, so events that follow createClient already find the handler.
        MessageDispatcher.getInstance().setHandler(handler);
    }

    public void setDeviceInfo(String deviceName, String deviceIcon) {
        CloneProtDataDefine.ClientInfo clientInfo = new CloneProtDataDefine.ClientInfo(DEVICE_TYPE_ANDROID,
                deviceName, deviceIcon);
        // The local app info goes along with the client details when the client is created.
        CloneProtNewPhoneAgent.getInstance().createClient(clientInfo, AppInfoManager.getInstance().getLocalAppInfo());
    }

    /**
     * The waiting screen is gone: its handler no longer gets the events.
     */
    public void release() {
        MessageDispatcher.getInstance().removeHandler(handler);
        // Cleared so this helper no longer holds the screen's handler.
        handler = null;
    }
}
