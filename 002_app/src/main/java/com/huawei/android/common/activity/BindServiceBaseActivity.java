/*
 * An abstract activity base that starts and binds to BackupLogicService, registers a callback with
 * it, passes the service's callbacks to a MessageDispatcher, and shows dialogs when the service
 * fails. onCreate, at once or after a 500 ms delay, calls startBootLogicService. That method
 * creates the callback and the connection, takes a client id from the static clientCount, and
 * binds. onServiceConnected then wraps the binder and registers the callback under that id.
 * clientCount, guarded by LOCK, is shared by every instance. If the service drops, the activity
 * rebinds unless it is unbinding on purpose, and finish or onDestroy unbinds once, guarded by
 * isFinished.
 */
package com.huawei.android.common.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteClientCallback;
import com.huawei.android.backup.backupremoteservice.IRemoteService;
import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteServiceCallback;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.huawei.android.clone.activity.receiver.ShowQRCodeActivity;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import app.resources.BackupAppManager;
import app.resources.StringResources;
import app.log.Logger2;
import app.notification.BackupNotifyManager;
import app.hotspot.MobileDataUtil;
import app.backup.task.MediaModuleWorker;
import app.backup.task.QueryAppInfoTask;

import config.ConfigPreferences;

import app.backup.task.MessageDispatcher;
import app.message.MessageRequest;
import app.message.MessageView;

import remote.ServiceRegisterListener;

public abstract class BindServiceBaseActivity extends BaseActivity implements MessageView {
    /**
     * Number of 2-second waits getService makes before giving up, checked in
     * isRestartLimitReached.
     */
    private static final int RESTART_COUNT_LIMIT = 5;

    /**
     * Guards clientCount; the getter, the setter and the reset each hold it for a single read or
     * write.
     */
    public static final Object LOCK = new Object();

    /**
     * Replaced in onCreate by the runtime subclass's simple name, which logs use and which the
     * delayed start compares.
     */
    public String className = "BindServiceBaseActivity";

    /**
     * Shared by all instances; starts at 1 and is the next id updateClientId hands out.
     * startBootLogicService also reads it to choose between starting the service and only binding.
     */
    public static int clientCount = 1;

    /**
     * Null until onServiceConnected accepts a binder, and cleared again on disconnect or unbind;
     * callers check it before each remote call.
     */
    public IRemoteService service = null;

    public ServiceConnection connection;

    /**
     * Passed to the service on register, unregister and abortDoing.
     */
    public int clientId;

    public IRemoteServiceCallback serviceCallback;

    /**
     * Result of the last bindService call; cleared on disconnect and on unbind.
     */
    public volatile boolean isBound;

    /**
     * Stops onServiceDisconnected from handling the same loss twice; onServiceConnected resets it.
     */
    public volatile boolean isDisconnected = false;

    public int restartCount = 0;

    public HwDialogInterface dialog2;

    public MessageDispatcher clientManager;

    /**
     * Set by finish so that onDestroy does not unbind a second time.
     */
    public volatile boolean isFinished;

    public ServiceRegisterListener registerListener;

    /**
     * Set by unbindRemoteService so that a later disconnect takes the no-restart branch.
     */
    public volatile boolean isDestroying = false;

    /**
     * When true, updateClientId reuses the last id instead of taking a new one.
     */
    public boolean clientExiting = false;

    /**
     * restartService reuses this connection object, so each reconnect runs these same handlers.
     */
    private void createServiceConnection() {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder targetService) {
                Logger2.info("BindServiceBaseActivity", "Activity and service bind success.");
                // Only a binder from BackupLogicService is accepted; for any other component,
                // service stays null and no callback is registered.
                if (className == null || !BackupLogicService.class.getName().equals(className.getClassName())) {
                    Logger2.info("BindServiceBaseActivity", "Class name illegality.");
                    return;
                }
                service = IRemoteService.Stub.asInterface(targetService);
                // Registration uses clientId, which updateClientId set before bindService was
                // called.
                registerServiceCallback();
                isDisconnected = false;
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                if (!isDisconnected) {
                    Logger2.debugArgs("BindServiceBaseActivity", "receive onServiceDisconnected, clz: ",
                            className(BindServiceBaseActivity.this));
                    service = null;
                    isBound = false;
                    isDisconnected = true;
                    // unbindRemoteService sets isDestroying before unbinding, so an intended
                    // unbind is only logged here and not restarted.
                    if (isDestroyingActivity(BindServiceBaseActivity.this)) {
                        Logger2.infoArgs("BindServiceBaseActivity",
                                "mConnection onServiceDisconnected : activity onDestroy. clz: ",
                                className(BindServiceBaseActivity.this));
                    } else {
                        // Without a dispatcher the activity neither rebinds nor reports the loss.
                        if (clientManager != null) {
                            triggerRestartService(BindServiceBaseActivity.this);
                            Logger2.infoArgs("BindServiceBaseActivity", "send service restart message, clz: ",
                                    className(BindServiceBaseActivity.this));
                            clientManager.sendWhat(1053);
                        }
                    }
                }
            }
        };
    }

    public static String className(BindServiceBaseActivity activity) {
        return activity.className;
    }

    public final int getClientCount() {
        synchronized (LOCK) {
            return clientCount;
        }
    }

    public final void setClientCount(int currentCount) {
        synchronized (LOCK) {
            clientCount = currentCount;
        }
    }

    public static void resetClientCount() {
        synchronized (LOCK) {
            clientCount = 1;
        }
    }

    private void showDialogIfActive() {
        // Each show dialog method replaces dialog2 before calling this, so only the most recent
        // dialog is the one onDestroy dismisses.
        if (dialog2 == null) {
            return;
        }
        // If the current activity is not finished then show dialog
        if (!isFinishing()) {
            dialog2.show();
        }
    }

    public void onServiceInitFail() {
        Logger2.error("BindServiceBaseActivity", "onServiceInitFail");
        showInitFailDialog();
    }

    /**
     * Empty hooks for subclasses to override.
     */
    public void onServiceCleanup() {
    }

    public void onServiceIdle() {
    }

    public void onServiceTimeOut() {
        Logger2.error("BindServiceBaseActivity", "onServiceTimeOut");
        showTimeoutDialog();
    }

    public void onServiceDisconnect() {
        Logger2.error("BindServiceBaseActivity", "onServiceDisconnect");
        // Cancels the ongoing notification before showing the dialog that cannot be dismissed
        // without pressing OK.
        clearNotify();
        showServiceErrorDialog();
    }

    // The client manager (MessageDispatcher) reports the service's states under the view's names:
    // 19 the service's run ended (after an abort), 1052 the restarts gave up, 1053 the service was
    // lost and is being restarted, 2000 the service could not start its work, 1055 it timed out.
    @Override
    public void onBackupRefresh() {
        onServiceCleanup();
    }

    @Override
    public void onReturnSuccess() {
        onServiceDisconnect();
    }

    @Override
    public void onReturnFail() {
        onServiceIdle();
    }

    @Override
    public void onKillAppPermissionFail() {
        onServiceInitFail();
    }

    @Override
    public void onSpaceWarning() {
        onServiceTimeOut();
    }

    @Override
    public void onResumeHook() {
        Logger2.infoArgs("BindServiceBaseActivity", "forceStopClientConnection mClientId:", clientId);
        // Before the service connects this does nothing; otherwise it asks the service to abort
        // the work tied to clientId, and a RemoteException is only logged.
        if (service == null) {
            return;
        }
        try {
            service.abortDoing(clientId);
        } catch (RemoteException remoteException) {
            Logger2.error("BindServiceBaseActivity", "Stop Client Connection");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        Logger2.info("BindServiceBaseActivity", "life_cycle:onCreate");
        super.onCreate(bundle);
        // Must run before the delayed task below, which compares this name.
        className = this.getClass().getSimpleName();
        // For ShowQRCodeActivity, entryType 4 or 5 starts the service at once, and any value other
        // than 3 never starts it here. Value 3 falls through to the delayed start unless the
        // agreement dialog is no longer required and mobile data is connected.
        if (this instanceof ShowQRCodeActivity) {
            Logger2.infoArgs("BindServiceBaseActivity", "the entryType is ", entryType);
            if (entryType == 4 || entryType == 5) {
                startBootLogicService();
                Logger2.infoArgs("BindServiceBaseActivity", "the entryType is ", entryType);
                return;
            }
            if (entryType != 3) {
                return;
            }
            if (!shouldShowAgreementDialog()
                    && MobileDataUtil.isMobileDataConnected(BindServiceBaseActivity.this)) {
                return;
            }
            Logger2.warn("BindServiceBaseActivity", "Mobile data is connected but not show MobileDataTipDialog.");
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Every activity that reaches this point starts the service 500 ms later, except
                // one whose class is OldPhoneBreakPointTransActivity.
                if (!TextUtils.equals(className(BindServiceBaseActivity.this), "OldPhoneBreakPointTransActivity")) {
                    startBootLogicService();
                }
            }
        }, 500L);

    }

    public void startBootLogicService() {
        Logger2.info("BindServiceBaseActivity", "Start bootLogicService.");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(), BackupLogicService.class.getName()));
        // Only while the shared counter is at 1 or below is the service started explicitly. For
        // example, a count of 1 starts it, while a count of 3 only binds. BIND_AUTO_CREATE below
        // creates the service in any case if it is not running.
        if (getClientCount() <= 1) {
            Logger2.info("BindServiceBaseActivity", "Client counter less 1, start Service.");
            startService(intent);
        }
        // The return value is discarded. createServiceCallback reads the clientManager field as it
        // stands, so the field must already be set; otherwise the callback drops every message.
        getClientManager();
        createServiceCallback();
        // The connection must exist before updateClientId, which returns without assigning an id
        // when it is null.
        createServiceConnection();
        updateClientId();
        onServiceBindHook();
        // This runs after onServiceBindHook, so a listener set in the hook or earlier is dropped.
        // Only a listener set after this call is told of the registration.
        clearRegisterListener();

        if (connection != null && serviceCallback != null) {
            Logger2.info("BindServiceBaseActivity", "Start bind service.");
            isBound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onDestroy() {
        Logger2.info("BindServiceBaseActivity", "onDestroy");
        super.onDestroy();
        if (dialog2 != null) {
            dialog2.dismiss();
        }
        if (clientManager != null) {
            clientManager.release();
        }
        // finish already unbound and set isFinished, so this branch covers an activity destroyed
        // without finish.
        if (!isFinished) {
            Logger2.info("BindServiceBaseActivity", "onDestroy UnbindService");
            unbindRemoteService();
            isFinished = true;
        }
    }

    @Override
    public void finish() {
        Logger2.info("BindServiceBaseActivity", "finish");
        // Unbinds before super.finish so that onDestroy later skips this step.
        unbindRemoteService();
        isFinished = true;
        registerListener = null;
        super.finish();
    }

    public void unbindRemoteService() {
        Logger2.info("BindServiceBaseActivity", "unbindService start");
        // Unregistering needs both references, so when either is null the method stops here and
        // also skips unbindService.
        if (service == null || serviceCallback == null) {
            return;
        }
        try {
            // On a RemoteException both references are kept, but unbinding still continues below.
            this.service.unregisterCallback(clientId, serviceCallback);
            this.service = null;
            this.serviceCallback = null;
            Logger2.info("BindServiceBaseActivity", "unbindService success");
        } catch (RemoteException e) {
            Logger2.error("BindServiceBaseActivity", "unregisterCallback error.");
        }

        if (connection == null || !this.isBound) {
            return;
        }
        Logger2.info("BindServiceBaseActivity", "unbindService start mIsServiceRegistered");
        this.isBound = false;
        // Set before unbinding so that onServiceDisconnected does not try to restart the service.
        this.isDestroying = true;
        try {
            unbindService(connection);
        } catch (IllegalArgumentException e) {
            Logger2.error("BindServiceBaseActivity", "unbindService failed due to IllegalArgumentException");
        } catch (Exception e) {
            Logger2.error("BindServiceBaseActivity", "unbindService failed due to unknown error");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (clientManager != null) {
            // Re-enables the dispatcher each time the activity comes to the front.
            clientManager.setEnabled(true);
        }
    }

    public final IRemoteServiceCallback createServiceCallback() {
        // The callback keeps the dispatcher that is current at creation, and a later change to the
        // field does not reach it.
        serviceCallback = new ServiceCallback(this.clientManager);
        return this.serviceCallback;
    }

    public void registerServiceCallback() {
        Logger2.info("BindServiceBaseActivity", "Start register service callback.");

        if (serviceCallback == null) {
            Logger2.error("BindServiceBaseActivity", "mServiceCallback is null.");
            return;
        }

        int mRegisterResult = 0;
        try {
            // A return code of 0 counts as registered and notifies registerListener; any other
            // value is logged.
            mRegisterResult = service.registerCallback(clientId, 1, serviceCallback);
        } catch (RemoteException e) {
            Logger2.error("BindServiceBaseActivity", "Register callback error.");
        }

        if (mRegisterResult == 0) {
            Logger2.info("BindServiceBaseActivity", "Register service callback success.");
            if (null != registerListener) {
                registerListener.onRegistered();
            }
        } else {
            Logger2.infoArgs("BindServiceBaseActivity", "Register service callback fail, ", mRegisterResult);
        }
    }

    public final synchronized void updateClientId() {
        if (connection == null) {
            return;
        }
        // A new client takes the current count as its id and bumps the count: a count of 1 gives
        // id 1 and leaves 2. An exiting client reuses count minus one (1 for a count of 2) and
        // leaves the count unchanged.
        if (!clientExiting) {
            clientId = getClientCount();
            setClientCount(clientId + 1);
        } else {
            clientId = getClientCount() - 1;
        }

    }

    public final void showInitFailDialog() {
        // The dialog is built and shown only when BackupAppManager reports this activity as the
        // top one.
        if (BackupAppManager.getInstance().isTopActivity(this)) {
            dialog2 = WidgetBuilder.createDialog(this);
            dialog2.setMessage(getResources().getString(StringResources.service_state_error));
            showDialogIfActive();
        }
    }

    /**
     * Display an error popup.
     */
    public final void showServiceErrorDialog() {
        Logger2.info("BindServiceBaseActivity", "showServiceErrorDialog");
        dialog2 = WidgetBuilder.createDialog(this);
        dialog2.setMessage(getResources().getString(StringResources.system_err_need_restart_app));
        // OK runs OkClickListener, which finishes every activity. Because the dialog is not
        // cancelable, that button is the only way to close it.
        dialog2.setPositiveButton(getResources().getString(StringResources.btn_ok), new OkClickListener());
        dialog2.setCancelable(false);
        showDialogIfActive();
    }

    public final void showTimeoutDialog() {
        dialog2 = WidgetBuilder.createDialog(this);
        dialog2.setMessage(getResources().getString(StringResources.sc_request_timeout));
        showDialogIfActive();
    }

    public MessageDispatcher getClientManager() {
        return this.clientManager;
    }

    /**
     * Static entry point used by the anonymous connection above.
     */
    public static void triggerRestartService(BindServiceBaseActivity activity) {
        activity.restartService();
    }

    public final void restartService() {
        Logger2.infoArgs("BindServiceBaseActivity", "restartService start, clz: ", className(this));
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(), BackupLogicService.class.getName()));
        // Binding is skipped once unbindRemoteService has cleared serviceCallback, and isBound
        // then keeps its previous value. Reconnecting runs onServiceConnected, which registers the
        // callback again.
        if (connection != null && serviceCallback != null) {
            Logger2.infoArgs("BindServiceBaseActivity", "restartService start bind, clz: ", className(this));
            isBound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
        Logger2.infoArgs("BindServiceBaseActivity", "restartService result: ", isBound, ", clz: ", className(this));
    }

    public IRemoteService getService() {
        // Blocks the calling thread, polling every 2000 ms. After five waits, about 10 s, it
        // returns service even if that is still null.
        restartCount = 0;
        while (service == null || !isBound) {
            try {
                Logger2.info("BindServiceBaseActivity", "mService is null,getService");
                Thread.sleep(2000);
                restartCount++;
                if (isRestartLimitReached()) {
                    break;
                }
            } catch (InterruptedException e) {
                // An interrupted wait is not counted; the loop tries again.
                Logger2.error("BindServiceBaseActivity", "get server error");
            }
        }
        return service;
    }

    public final boolean isRestartLimitReached() {
        if (restartCount >= RESTART_COUNT_LIMIT) {
            // Sends 1052 only while service is still null; if service exists but isBound is false,
            // the wait just ends.
            if (service == null) {
                Logger2.error("BindServiceBaseActivity", "restart service error after 5 times!");
                if (clientManager != null) {
                    clientManager.sendWhat(1052);
                }
            }
            return true;
        }
        return false;
    }


    public boolean hasOtherClients() {
        // True whenever the shared counter is above its reset value of 1, which is the case after
        // any client has taken an id since the last resetClientCount.
        return (getClientCount() > 1);
    }

    public void stopPreload() {
        // The local cleanup steps run even when no service is connected.
        MediaModuleWorker.getInstance().cleanup();
        if (service != null) {
            Logger2.info("BindServiceBaseActivity", "stopPreloadModuleInfo start");
            try {
                service.stopPreloadModuleInfo();
            } catch (RemoteException e) {
                Logger2.info("BindServiceBaseActivity", "stopPreloadModuleInfo RemoteException");
            }
        }
        QueryAppInfoTask.release();
    }

    public void clearNotify() {
        Logger2.error("BindServiceBaseActivity", "onServiceDisconnect clearNotify");
        BackupNotifyManager backupNotifyManager = new BackupNotifyManager(BindServiceBaseActivity.this);
        // Uses a fresh BackupNotifyManager to cancel the notification with id 2.
        backupNotifyManager.cancelNotification(2);
    }

    public void onServiceBindHook() {
    }

    // 判断在Activity onDestroy()时是否与服务断开
    public static boolean isDestroyingActivity(BindServiceBaseActivity activity) {
        return activity.isDestroying;
    }

    public final boolean shouldShowAgreementDialog() {
        // Read from the "config_info" preferences and defaults to true when the key is unset.
        ConfigPreferences preferences = new ConfigPreferences(this, "config_info");
        return preferences.getBoolean("show_agreement_dialog", true);
    }

    public void setClientExiting(boolean isClientExiting) {
        this.clientExiting = isClientExiting;
    }

    public void clearRegisterListener() {
        registerListener = null;
    }

    public static class OkClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogFace, int paramInt) {
            // Calls setStudentModeSet(true) and then has BackupAppManager finish all of its
            // activities.
            BaseActivity.setStudentModeSet(true);
            BackupAppManager.getInstance().finishAll();
        }
    }

    /**
     * Binder stub that wraps each call from the service in a MessageRequest and hands it to the
     * dispatcher.
     */
    public static class ServiceCallback extends IRemoteServiceCallback.ServiceCallbackStub {

        public MessageDispatcher clientManager;

        public ServiceCallback(MessageDispatcher clientManager) {
            this.clientManager = clientManager;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void callback(int what, int arg1, int arg2, String obj, Bundle bundle,
            IRemoteClientCallback remoteClientCallback) throws RemoteException {
            // Calls that arrive while there is no dispatcher are dropped. Otherwise
            // remoteClientCallback is passed along with the request.
            if (clientManager != null) {
                MessageRequest msg = new MessageRequest(what, arg1, arg2, obj, bundle);
                clientManager.sendRequest(msg, remoteClientCallback);
            }
        }
    }
}
