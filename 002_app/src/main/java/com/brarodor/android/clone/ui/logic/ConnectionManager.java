/*
 * Holds the receiving phone's handshake session number as one shared instance; reset clears it and
 * shuts down the protocol agent.
 */
package com.brarodor.android.clone.ui.logic;

import com.brarodor.android.clone.cloneprotocol.CloneProtNewPhoneAgent;

/**
 * The receiving side's link to a sending phone: the session of the handshake. A new search starts
 * from nothing: a protocol client left from an earlier attempt is shut down.
 */
public final class ConnectionManager {
    private static final ConnectionManager INSTANCE = new ConnectionManager();

    /**
     * Volatile so a session set on one thread is seen by readers on others; 0 stands for none.
     */
    private volatile int session;

    private ConnectionManager() {
    }

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    public void reset() {
        // The session is cleared before shutdown, so a reader never sees the old session after
        // reset returns.
        session = 0;
        CloneProtNewPhoneAgent.getInstance().shutdown();
    }

    /**
     * The session the sending phone opened in the handshake.
     */
    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }
}
