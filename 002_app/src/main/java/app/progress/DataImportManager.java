/*
 * Drives the receiving side of a clone import. One Handler is registered with ChangeManager for a
 * fixed set of protocol message ids, and each id is translated into a UI message id and forwarded,
 * with an optional payload, to every registered UI handler. startImport prepares the storage path
 * on a background thread and starts a dftp or ftp server. When the server reports success, its
 * port is written into the new-phone capacity, which is then sent to the peer. sending is set when
 * the clone start is confirmed and cleared on done, cancel, disconnect, offline, closeConnection
 * and release.
 */
package app.progress;

import android.os.Handler;
import android.os.Message;

import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.android.clone.cloneprotocol.protocol.CloneProtNewPhoneAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.quavalix.ChangeManager;
import app.clone2.CapacityInfo;
import app.clone2.DataCache;
import app.clone2.FtpServerUtil;
import app.crypto.AlgorithmFactory;
import app.quabetec.DftpServerManager;
import app.ftp.FtpClientContext;
import app.log.Logger2;
import app.resources.BackupAppManager;
import app.transfer.DftpManagerProvider;
import dftp.DftpClientEvent;
import dftp.DftpManager;
import dftp.DftpData;
import app.util3.FileUtils2;
import dftp.DftpManagerContext;
import device.wifi.ConnectDataCache;

public class DataImportManager {
    /**
     * Single shared instance, returned by getInstance.
     */
    public static DataImportManager INSTANCE = new DataImportManager();
    /**
     * The same array drives registerObserver and unregisterObserver, so every id added here is
     * both registered and removed with messageHandler.
     */
    public static final int[] OBSERVED_MSG_IDS = new int[]{0, 1, 2, 5, 6, 8, 10, 11, 12, 14, 18, 7, 9, 13, 26, 27, 28, 37};
    public DftpData ftpListener;
    /**
     * Read and written only through isImporting and setImporting; release resets it to false.
     */
    public boolean importing = false;
    /** True from the start confirmation until the import ends, is cancelled or the peer goes away. */
    public volatile boolean sending = false;
    public Handler messageHandler = new ImportMessageHandler();
    /**
     * registerUIHandler adds without a duplicate check, so setUIHandle checks contains first to
     * avoid sending each message twice to one handler.
     */
    public List<Handler> uiHandlers = new ArrayList();

    /**
     * Receives the server callbacks; startFtp2 installs a new instance on the manager before
     * starting it.
     */
    public class FtpListener implements DftpData {
        public FtpListener() {
        }

        @Override
        public void onConnectionChanged(boolean isDSC, int port) {
        }

        @Override
        public void onError(int errCode, String errMsg) {
            // Any server error reaches the UI as 1500; errCode and errMsg are not forwarded.
            DataImportManager.this.dispatchToUi(1500, null);
        }

        @Override
        public void onStartResult(int errCode, String errMsg) {
            // Only errCode 1 counts as started; any other code is only logged, so no capacity is
            // sent and the UI gets no message from this callback.
            if (errCode == 1) {
                Logger2.info("DataImportManager", " FTP started success,begin send clone request");
                // The server's port goes both to setCurrentState and into the new-phone capacity
                // (its ftp port) before the capacity is sent to the peer, which connects to it.
                int port = DftpManagerProvider.getManager().getPort();
                FtpServerUtil.getInstance().setCurrentState(port);
                CloneProtNewPhoneAgent mProtAgent = CloneProtNewPhoneAgent.getInstance();
                CapacityInfo newPhoneCapacity = DataCache.getInstance().getNewPhoneCapacity();
                newPhoneCapacity.setFtpPort(port);
                if (ConnectDataCache.getInstance().isHotspotEnabled()) {
                    ConnectDataCache.getInstance().setHotspotEnabled(false);
                }
                mProtAgent.sendClientCapacityInfo(newPhoneCapacity);
                return;
            }
            Logger2.warnArgs("DataImportManager", "Dftp/Ftp Server started fail! errCode:", Integer.valueOf(errCode), ", errMsg:", errMsg);
        }
    }

    public class ImportMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Ids 7, 8 and 37 carry per-file or send progress, so they are logged at debug level;
            // all other ids are logged at info level.
            if (msg.what == 8 || msg.what == 7 || msg.what == 37) {
                Logger2.debug("DataImportManager", "DataImportManager msg.what = ", Integer.valueOf(msg.what));
            } else {
                Logger2.infoArgs("DataImportManager", "DataImportManager msg.what = ", Integer.valueOf(msg.what));
            }
            // dispatchWhat handles the ids that carry a payload or need a delayed close and
            // returns true when it consumed the message; the switch below runs only for the
            // remaining ids.
            if (!dispatchWhat(msg)) {
                switch (msg.what) {
                    case 0:
                        DataImportManager.this.handleStartSuccess();
                        return;
                    case 1:
                        DataImportManager.this.handleStartFail();
                        return;
                    case 10:
                        DataImportManager.this.handleCancelClone();
                        return;
                    case 11:
                        DataImportManager.this.handleCanceledConfirmed();
                        return;
                    case 12:
                        DataImportManager.this.handleNewPhoneDisconnected();
                        return;
                    case 13:
                        DataImportManager.this.handleImportDone();
                        return;
                    case 14:
                        DataImportManager.this.handleNewPhoneOffline();
                        return;
                    case 26:
                        // 26 is the start of a reconnect: the dftp server is restarted before the UI
                        // hears of it.
                        DftpManagerProvider.getManager().restartDftp();
                        DataImportManager.this.dispatchToUi(1806, null);
                        return;
                    case 27:
                        DataImportManager.this.dispatchToUi(1807, null);
                        return;
                    case 28:
                        DataImportManager.this.dispatchToUi(1808, null);
                        return;
                    default:
                        return;
                }
            }
        }

        /**
         * Returns true for 7, 8, 9, 18 and 37 after calling their handler, and false for every
         * other id.
         */
        public final boolean dispatchWhat(Message msg) {
            switch (msg.what) {
                case 7:
                    DataImportManager.this.handleOneFileTransfed(msg);
                    return true;
                case 8:
                    DataImportManager.this.handleFileProgress(msg);
                    return true;
                case 9:
                    DataImportManager.this.handleDisconnectDelayed();
                    return true;
                case 18:
                    DataImportManager.this.handleCurrentFileName(msg);
                    return true;
                case 37:
                    DataImportManager.this.handleSendProgress(msg);
                    return true;
                default:
                    return false;
            }
        }
    }

    public static synchronized DataImportManager getInstance() {
        return INSTANCE;
    }

    public void registerObserver() {
        Logger2.info("DataImportManager", "registerObserver");
        for (int i : OBSERVED_MSG_IDS) {
            ChangeManager.getInstance().register(i, this.messageHandler);
        }
    }

    public void unregisterObserver() {
        Logger2.info("DataImportManager", "unregisterObserver");
        for (int i : OBSERVED_MSG_IDS) {
            ChangeManager.getInstance().unregister(i, this.messageHandler);
        }
    }

    /**
     * Only sends the cancel to the peer. It leaves sending and the server as they are;
     * stopTransport also closes the ftp.
     */
    public void cancelImport2() {
        Logger2.info("DataImportManager", " cancelImport() ");
        CloneProtNewPhoneAgent.getInstance().cancelClone();
    }

    public void registerUIHandler(Handler uiHandler) {
        Logger2.infoArgs("DataImportManager", "registerUIHandler ", uiHandler);
        this.uiHandlers.add(uiHandler);
    }

    public void unregisterUIHandler(Handler uiHandler) {
        Logger2.infoArgs("DataImportManager", "unregisterUIHandler ", uiHandler);
        this.uiHandlers.remove(uiHandler);
    }

    /**
     * Protocol 0 maps to UI 1102; handleStartFail maps 1 to 1103. Neither message carries a
     * payload.
     */
    public final void handleStartSuccess() {
        Logger2.infoArgs("DataImportManager", "procMsgNewPhoneStartNewPhoneSuccess,send to UI MsgId:", Integer.valueOf(1102));
        dispatchToUi(1102, null);
    }

    public final void handleStartFail() {
        Logger2.infoArgs("DataImportManager", "procMsgNewPhoneStartNewPhoneFail,send to UI MsgId:", Integer.valueOf(1103));
        dispatchToUi(1103, null);
    }

    /**
     * Protocol 13 ends the import: sending is cleared before the UI receives 1104, so a handler
     * that checks isSending then already sees false.
     */
    public final void handleImportDone() {
        this.sending = false;
        Logger2.infoArgs("DataImportManager", "Send to UI MsgId:", Integer.valueOf(1104));
        dispatchToUi(1104, null);
    }

    /**
     * A cancel from the peer clears sending, tells the UI with 1107, and then shuts down the
     * protocol agent.
     */
    public final void handleCancelClone() {
        this.sending = false;
        Logger2.infoArgs("DataImportManager", "procMsgRecCancelClone,send to UI MsgId:", Integer.valueOf(1107));
        dispatchToUi(1107, null);
        closeSocket();
    }

    public final void handleCanceledConfirmed() {
        this.sending = false;
        Logger2.infoArgs("DataImportManager", "procMsgCanceledCloneConfirmed,send to UI MsgId:", Integer.valueOf(1106));
        dispatchToUi(1106, null);
    }

    public final void handleNewPhoneDisconnected() {
        this.sending = false;
        Logger2.infoArgs("DataImportManager", "procMsgNewPhoneDisconnected,send to UI MsgId:", Integer.valueOf(1408));
        dispatchToUi(1408, null);
    }

    public final void handleNewPhoneOffline() {
        this.sending = false;
        Logger2.infoArgs("DataImportManager", "procMsgNewPhoneOffline,send to UI MsgId:", Integer.valueOf(2117));
        dispatchToUi(2117, null);
    }

    /**
     * The UI gets 1403 at once, and the socket is closed one second later. Timer(true) runs as a
     * daemon thread, so a pending close does not keep the process alive.
     */
    public final void handleDisconnectDelayed() {
        dispatchToUi(1403, null);
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                DataImportManager.this.closeSocket();
            }
        }, 1000);
    }

    /**
     * A missing or wrongly typed payload still sends 1410 to the UI, with a null obj.
     */
    public final void handleFileProgress(Message msg) {
        CloneProtDataDefine.OneFileTransfProgress progress = null;
        if (msg.obj instanceof CloneProtDataDefine.OneFileTransfProgress) {
            progress = (CloneProtDataDefine.OneFileTransfProgress) msg.obj;
        }
        dispatchToUi(1410, progress);
    }

    public final void handleCurrentFileName(Message msg) {
        String fileName = null;
        if (msg.obj instanceof String) {
            fileName = (String) msg.obj;
        }
        dispatchToUi(1411, fileName);
    }

    public final void handleSendProgress(Message msg) {
        CloneProtDataDefine.SendProgressInfo sendProgressInfo = null;
        if (msg.obj instanceof CloneProtDataDefine.SendProgressInfo) {
            sendProgressInfo = (CloneProtDataDefine.SendProgressInfo) msg.obj;
        }
        dispatchToUi(1814, sendProgressInfo);
    }

    /**
     * Unlike the progress handlers, a message without a OneFileTransfedInfo payload sends nothing
     * to the UI.
     */
    public final void handleOneFileTransfed(Message msg) {
        Logger2.debug("DataImportManager", "Send to UI MsgId:", Integer.valueOf(1402));
        if (msg.obj instanceof CloneProtDataDefine.OneFileTransfedInfo) {
            dispatchToUi(1402, (CloneProtDataDefine.OneFileTransfedInfo) msg.obj);
        }
    }

    /**
     * Each handler gets its own Message from obtainMessage(what, obj), but all of them share the
     * same payload object; null entries are skipped.
     */
    public final void dispatchToUi(int mgsId, Object bundle) {
        for (Handler handler : this.uiHandlers) {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(mgsId, bundle));
            }
        }
    }

    public void sendConfirmStartClone() {
        CloneProtNewPhoneAgent.getInstance().sendConfirmStartCloneReq();
    }

    /**
     * Both failure paths, a failed path refresh and failed location creation, send 1501. On
     * success no UI message is sent here; the outcome arrives later through
     * FtpListener.onStartResult.
     */
    public void startImport() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (DataImportManager.this.canStartFtp()) {
                    if (FtpServerUtil.getInstance().createLocations()) {
                        DataImportManager.this.startFtp2();
                        return;
                    } else {
                        DataImportManager.this.dispatchToUi(1501, null);
                        return;
                    }
                }
                DataImportManager.this.dispatchToUi(1501, null);
            }
        }).start();
    }

    public boolean canStartFtp() {
        return FtpServerUtil.getInstance().refreshCachedPath(BackupAppManager.getInstance().getApplication());
    }

    public void startFtp2() {
        Logger2.info("DataImportManager", "start Ftp");
        String userName = FtpServerUtil.getInstance().getDeviceName();
        // The password is derived from the cached log suffix and model and is applied only in the
        // plain ftp branch below.
        String pwd = AlgorithmFactory.generatePassword(DataCache.getInstance().getLogSuffix(), DataCache.getInstance().getModel(), BackupAppManager.getInstance().getApplication());
        String clonePath = FtpServerUtil.getInstance().getExternalPath(true);
        Logger2.infoArgs("DataImportManager", "startFtp(): path= ", FileUtils2.toLogPath(clonePath));
        this.ftpListener = new FtpListener();
        DftpManager dftpManager = DftpManagerProvider.getManager();
        DftpClientEvent context;
        // Server type 1 uses a DftpManagerContext with no credentials or port. Any other type uses
        // an FtpClientContext on fixed port 2122 with the device name and generated password. Both
        // get the clone root path, and the listener is set before start so the start result
        // reaches FtpListener.
        if (dftpManager.getServerType() == 1) {
            context = new DftpManagerContext();
        } else {
            context = new FtpClientContext();
            context.setPort(2122);
            context.setPassword(pwd);
            context.setUserName(userName);
        }
        context.setRootPath(clonePath);
        dftpManager.setListener(this.ftpListener);
        dftpManager.start(context);
    }

    public boolean isImporting() {
        return this.importing;
    }

    public void setImporting(boolean importing) {
        this.importing = importing;
    }

    public void closeFtp() {
        Logger2.info("DataImportManager", "Close ftp.");
        DftpManagerProvider.closeManager();
    }

    public void closeSocket() {
        Logger2.info("DataImportManager", "Close socket.");
        CloneProtNewPhoneAgent.getInstance().shutdown();
    }

    public void setDftpCpuAffinity() {
        // A no-op unless wifi160 is in use and the current manager is a DftpServerManager.
        if (!ConnectDataCache.getInstance().isUseWifi160()) {
            return;
        }
        Logger2.info("DataImportManager", "setDftpClientCpuAffinity");
        DftpManager manager = DftpManagerProvider.getManager();
        if (!(manager instanceof DftpServerManager)) {
            return;
        }
        ((DftpServerManager) manager).applyCpuAffinity();
    }

    /**
     * Registers a UI handler for import messages and starts observing the protocol messages.
     *
     * @param uiHandler the UI handler
     */
    public void setUIHandle(Handler uiHandler) {
        // Null and already registered handlers are skipped, but registerObserver still runs on
        // every call.
        if (uiHandler != null && !this.uiHandlers.contains(uiHandler)) {
            registerUIHandler(uiHandler);
        }
        registerObserver();
    }

    /**
     * Removes a UI handler; the protocol messages stop being observed once none is left.
     *
     * @param uiHandler the UI handler
     */
    public void delUIHandle(Handler uiHandler) {
        unregisterUIHandler(uiHandler);
        // Observers are removed only when the last UI handler is gone; removing a handler that was
        // never added leaves the list unchanged.
        if (this.uiHandlers.isEmpty()) {
            unregisterObserver();
        }
    }

    /**
     * Confirms the start of the clone to the old phone; from now on data is being sent.
     */
    public void sendConfirmStartCloneReq() {
        // The flag is set before the request goes out, so isSending is already true while the
        // request is being sent.
        this.sending = true;
        sendConfirmStartClone();
    }

    /**
     * Whether the old phone is still sending (the start was confirmed and the import has not ended).
     *
     * @return true while sending
     */
    public boolean isSending() {
        return this.sending;
    }

    /**
     * Stops the transfer: asks the old phone to cancel the clone and closes the ftp/dftp server.
     */
    public void stopTransport() {
        Logger2.info("DataImportManager", "stopTransport");
        // The cancel request is sent to the peer first, and only then is the local server closed.
        cancelImport2();
        closeFtp();
    }

    /**
     * Cancels the import by asking the old phone to cancel the clone.
     */
    public void cancelImport() {
        cancelImport2();
    }

    /**
     * Closes the ftp/dftp server and the protocol socket.
     */
    public void closeConnection() {
        // Clears sending but leaves importing and the UI handlers as they are. release does the
        // opposite: it clears the flags and handlers but closes neither the server nor the socket.
        this.sending = false;
        closeFtp();
        closeSocket();
    }

    /**
     * Drops every UI handler and stops observing the protocol messages.
     */
    public void release() {
        Logger2.info("DataImportManager", "release");
        this.sending = false;
        this.importing = false;
        this.uiHandlers.clear();
        unregisterObserver();
    }
}
