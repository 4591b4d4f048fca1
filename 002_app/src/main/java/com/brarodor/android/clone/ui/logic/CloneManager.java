/*
 * Wraps the receiving phone's protocol agent and hotspot for the restore screens as one shared
 * instance. Screens register a handler with MessageDispatcher to get protocol events. startClone
 * resets the flags and confirms the start to the sender. closeService and closeConnection end the
 * session, and isServiceClosed tells whether the agent was shut down.
 */
package com.brarodor.android.clone.ui.logic;

import android.os.Handler;

import app.hotspot.WifiHotspotManager;

import com.brarodor.android.clone.MessageDispatcher;
import com.brarodor.android.clone.cloneprotocol.CloneProtNewPhoneAgent;

/**
 * The receiving side of a running clone: it confirms the start to the sending phone, passes the
 * protocol's events to the receiving screen, cancels, and at the end shuts the protocol down and
 * closes the hotspot the sender had joined.
 */
public final class CloneManager {
    private static final CloneManager INSTANCE = new CloneManager();

    /**
     * Volatile because it is set and read from different threads; it is true only after shutdown
     * has returned.
     */
    private volatile boolean serviceClosed;

    private volatile boolean finished;

    private CloneManager() {
    }

    public static CloneManager getInstance() {
        return INSTANCE;
    }

    public void registerHandler(Handler handler) {
        MessageDispatcher.getInstance().setHandler(handler);
    }

    public void unregisterHandler(Handler handler) {
        MessageDispatcher.getInstance().removeHandler(handler);
    }

    /**
     * Tells the sending phone to begin.
     */
    public void startClone() {
        // Both flags are cleared first, so a new clone does not inherit the end state of the last
        // one.
        serviceClosed = false;
        finished = false;
        CloneProtNewPhoneAgent.getInstance().sendConfirmStartCloneReq();
    }

    public void stopClone() {
        CloneProtNewPhoneAgent.getInstance().cancelClone();
    }

    /**
     * Everything received has been restored.
     */
    public void onAllFinished() {
        finished = true;
    }

    public void closeService() {
        // The flag is set after shutdown, so a true value means shutdown has already run.
        CloneProtNewPhoneAgent.getInstance().shutdown();
        serviceClosed = true;
    }

    public void closeConnection() {
        // This turns off this phone's hotspot, which disconnects the sending phone.
        WifiHotspotManager.getInstance().setWifiApEnabled(false, null, null, true);
    }

    public boolean isServiceClosed() {
        return serviceClosed;
    }
}
