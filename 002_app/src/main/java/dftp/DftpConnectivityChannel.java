/*
 * Acts as the base transport for DFTP channels: it registers a handler on the main looper that
 * turns messages with code 39, carrying String text, back into UTF-8 bytes. Those bytes are passed
 * to the listener set through setListener. Subclasses add the send side and address lookup, and
 * they call unregisterHandler when they are discarded.
 */
package dftp;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.UnsupportedEncodingException;

import app.quavalix.ChangeManager;
import app.log.Logger2;
import app.resources.BackupAppManager;
import app.transport.DataListener;
import app.transport.Transport;

public abstract class DftpConnectivityChannel extends Transport {

    public DataListener listener;

    public Handler handler;

    public DftpConnectivityChannel() {
        Application application = BackupAppManager.getInstance().getApplication();
        Looper mainLooper = application.getMainLooper();
        Logger2.info("DftpConnectivityChannel", "DftpConnectivityChannel create");
        // The handler is bound to the main looper, so incoming messages reach the listener on the
        // main thread, whatever thread posted them.
        handler = new Handler(mainLooper) {
            @Override
            public void handleMessage(Message msg) {
                Logger2.infoParts("DftpConnectivityChannel", "registerListener receive msg = ", msg.what);
                if (msg.what == 39) {
                    Object obj = msg.obj;
                    String content = null;
                    // A payload that is not a String is treated like a missing one: it is logged
                    // and dropped.
                    if (obj instanceof String) {
                        content = (String) obj;
                    }
                    if (content == null) {
                        Logger2.error("DftpConnectivityChannel", "registerListener receive content null");
                        return;
                    }
                    try {
                        byte[] contentByte = content.getBytes("UTF-8");
                        listener.onData(contentByte);
                    } catch (UnsupportedEncodingException e) {
                        Logger2.error("DftpConnectivityChannel", "registerListener receive");
                    }
                }
            }
        };
        // Any earlier registration of this handler under code 39 is removed before the handler is
        // registered.
        ChangeManager.getInstance().unregister(39,
                handler);
        ChangeManager.getInstance().register(39,
                handler);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setListener(DataListener listener) {
        this.listener = listener;
        Logger2.info("DftpConnectivityChannel", "registerListener start");
    }

    @Override
    public void close() {
        // Only logs; the handler stays registered until unregisterHandler is called.
        Logger2.info("DftpConnectivityChannel", "unregisterListener start");
    }

    public void unregisterHandler() {
        ChangeManager.getInstance().unregister(
                39,
                handler);
    }
}
