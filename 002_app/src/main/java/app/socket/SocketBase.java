/*
 * Shared base for connection tasks: a subclass's run() sets up a socket and reports the outcome
 * through handleConnected or notifyConnectFailed, which forward to the SocketListener. cancel()
 * routes to the overridable doCancel, which drops the listener and closes the stored connection.
 * Callbacks read the listener into a local first, so a cancel on another thread between the null
 * check and the call cannot cause a NullPointerException. Once cancelled, no further callbacks are
 * delivered.
 */
package app.socket;

import nearby.common.EventBus;
import nearby.common.NearbyLog;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public abstract class SocketBase implements Runnable {
    public Socket socket;
    public SocketListener listener;
    public int failCount = 0;

    public SocketBase(SocketListener listener) {
        this.listener = listener;
    }

    /**
     * Final, so every caller goes through doCancel, and subclasses extend the cleanup by
     * overriding doCancel and calling super.
     */
    public final void cancel() {
        this.doCancel();
    }

    public void doCancel() {
        NearbyLog.debug("SocketBase", "[SocketBase] doCancel "+ EventBus.describeSocket(this.socket));
        // The listener is cleared before the socket is closed, so errors caused by the close
        // itself are not reported as connect failures.
        this.listener = null;
        if(this.socket != null){
            try {
                this.socket.close();
            } catch (IOException e) {
                NearbyLog.error("SocketBase", "[doCancel] close IOException");
            }
            this.socket = null;
        }
    }

    public final void notifyConnectFailed(String fail){
        SocketListener ct = this.listener;
        if(ct != null){
            ct.onSocketConnectFailed(fail);
        }
    }

    public final void handleConnected(Socket socket){
        NearbyLog.debug("SocketBase", "[socket base]onConnected");
        try {
            // TCP_NODELAY sends small writes at once, and a read timeout of 0 makes reads block
            // with no limit. If setting either fails, the error is only logged and the connection
            // is still handed over.
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(0);
        } catch (SocketException e) {
            NearbyLog.warn("SocketBase", "[socket connect]set Propertity fail,SocketException:" + EventBus.sanitizeMessage(e.getMessage()));
        }
        failCount = 0;
        // The socket is stored before the callback, so a cancel made from inside onSocketConnected
        // closes this socket.
        this.socket = socket;
        SocketListener ct = this.listener;
        if(ct != null){
            ct.onSocketConnected(socket);
        }
    }
}
