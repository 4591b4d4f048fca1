/*
 * Collects two messages from the dispatcher and opens the ftp through the callback only after both
 * have arrived: 1073 carries the device message and 1075 is the request to open. The two may
 * arrive in either order, so each case sets its flag and then calls openFtpIfReady, which only
 * logs until both flags are set. Message 1074 bypasses this and goes straight to
 * onMessageReceived. Nothing is handled while the callback is null.
 */
package app.progress;

import android.os.Message;

import app.backup.task.MessageDispatcher;
import app.log.Logger2;

public class ConnectRespondHandler extends MessageDispatcher {
    public Message deviceMsg = null;
    public boolean deviceMsgReceived = false;
    public boolean ftpRequested = false;

    @Override
    public void handleUnknownMessage(Message msg) {
        if (this.callback != null && msg != null) {
            int what = msg.what;
            Logger2.debug("ConnectRespondService", "msg.what=", Integer.valueOf(what));
            switch (what) {
                case 1073:
                    Logger2.infoArgs("ConnectRespondService", "save device msg ", Integer.valueOf(msg.what));
                    // Message.obtain(msg) keeps a separate copy, so later reuse of msg does not
                    // change what onOpenFtp receives.
                    this.deviceMsg = Message.obtain(msg);
                    this.deviceMsgReceived = true;
                    openFtpIfReady();
                    return;
                case 1074:
                    this.callback.onMessageReceived(msg);
                    return;
                case 1075:
                    Logger2.infoArgs("ConnectRespondService", "request open ftp ", Integer.valueOf(what));
                    this.ftpRequested = true;
                    openFtpIfReady();
                    return;
                default:
                    return;
            }
        }
    }

    // The ftp is opened only after both the device message and the open request arrived.
    public final void openFtpIfReady() {
        // Neither flag is ever reset here, so once both have been set, a repeated 1073 or 1075
        // calls onOpenFtp again, using the latest saved device message.
        if (!this.ftpRequested || !this.deviceMsgReceived) {
            Logger2.warnArgs("ConnectRespondService", "jump here! isConnectOK ", Boolean.valueOf(this.ftpRequested));
        } else if (this.callback == null || this.deviceMsg == null) {
            Logger2.error("ConnectRespondService", "mListener or deviceMsg is null");
        } else {
            Logger2.info("ConnectRespondService", "begin open ftp");
            this.callback.onOpenFtp(this.deviceMsg);
        }
    }
}
