/*
 * Sets up the backup app's shared services when the process starts, and keeps a static list of
 * live BaseActivity instances. onCreate hands this instance to BackupAppManager and the context
 * holders, installs a crash handler and registers the storage and user-switch receivers. It then
 * starts logging and the module task manager. Each receiver forwards its broadcast to every
 * activity in the shared list, which activities join and leave through registerActivity and
 * unregisterActivity. The receiver fields also record whether each receiver is registered, so
 * registering twice does nothing.
 */
package com.huawei.android;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;

import com.huawei.android.common.activity.BaseActivity;

import app.resources.BackupAppManager;

import app.log.Logger2;

import app.task.ModuleTaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import app.context.BackupServiceContext;

import appcontext.AppContext;

import app.util2.ClickUtils;

import app.util3.FileUtils2;
import app.util3.IntentHelper;

public class HwBackupApplication extends Application {
    private static final String FILT_MANAGER_FLAG = "filemanager.flag";
    private static final String TAG = "HwBackupApplication";
    private static final String HIVIEW_REMOTE_LOG_STATE = "hiview_remote_log_state";
    /**
     * Both receivers iterate this list on each broadcast, so which activities get callbacks
     * depends entirely on their calls to registerActivity and unregisterActivity.
     */
    public static List<BaseActivity> activities = new ArrayList();
    public BroadcastReceiver sdCardReceiver = null;
    public BroadcastReceiver userSwitchReceiver = null;

    public static class SdCardReceiver extends BroadcastReceiver {
        public SdCardReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null) {
                Logger2.info(HwBackupApplication.TAG, " receiver sd change receiver");
                String action = intent.getAction();
                // A mount broadcast whose filemanager.flag extra is true is ignored completely: it
                // causes no storage refresh and no activity callback. Without the extra, or for
                // eject and removal, processing continues.
                if (IntentHelper.getSafeBoolean(intent, HwBackupApplication.FILT_MANAGER_FLAG, false) && "android.intent.action.MEDIA_MOUNTED".equals(action)) {
                    return;
                }
                // Example: MEDIA_EJECT refreshes storage here and then, because it is not a mount,
                // also reaches every activity below. A plain MEDIA_MOUNTED only refreshes storage.
                if ("android.intent.action.MEDIA_MOUNTED".equals(action) || "android.intent.action.MEDIA_EJECT".equals(action) || "android.intent.action.MEDIA_REMOVED".equals(action)) {
                    FileUtils2.onStorageChanged(context);
                }
                // Activities receive the raw action string for every action except a mount.
                if (!"android.intent.action.MEDIA_MOUNTED".equals(action)) {
                    for (BaseActivity activity : HwBackupApplication.getActivities()) {
                        activity.onSecondaryTextChanged(action);
                    }
                }
            }
        }
    }

    public static class UserSwitchReceiver extends BroadcastReceiver {
        public UserSwitchReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null) {
                Logger2.info(HwBackupApplication.TAG, "user switch receiver");
                if ("android.intent.action.USER_BACKGROUND".equals(intent.getAction())) {
                    NotificationManager notificationManager = null;
                    // The instanceof check avoids a ClassCastException if the service is missing
                    // or of another type. Notification id 2 is cancelled only when a manager was
                    // obtained.
                    if (context.getSystemService("notification") instanceof NotificationManager) {
                        notificationManager = (NotificationManager) context.getSystemService("notification");
                    }
                    if (notificationManager != null) {
                        notificationManager.cancel(2);
                    }
                    // Each registered activity gets onResumeHook, and the student-mode flag is set
                    // once per activity. With no registered activities the flag is left untouched,
                    // but finishAll still runs.
                    for (BaseActivity activity : HwBackupApplication.getActivities()) {
                        activity.onResumeHook();
                        BaseActivity.setStudentModeSet(true);
                    }
                    BackupAppManager.getInstance().finishAll();
                }
            }
        }
    }

    public static List<BaseActivity> getActivities() {
        return activities;
    }

    public static boolean isRemoteLogEnabled(Context context) {
        if (context == null) {
            return false;
        }
        String remoteLogState = null;
        try {
            remoteLogState = Settings.Global.getString(context.getContentResolver(), HIVIEW_REMOTE_LOG_STATE);
        } catch (IllegalStateException e) {
            Logger2.error(TAG, "get remote log state error");
        }
        Logger2.infoWithDetail(TAG, "init remoteLogState: ", remoteLogState);
        // Returns true only when the setting exists and starts with '9': "9" or "90" give true,
        // while null, "" or "1" give false. A lookup that throws leaves the value null, so it also
        // gives false.
        if (remoteLogState == null || remoteLogState.length() <= 0 || remoteLogState.charAt(0) != '9') {
            return false;
        }
        return true;
    }

    public static void registerActivity(BaseActivity activity) {
        if (activities != null) {
            activities.add(activity);
        }
    }

    public static void unregisterActivity(BaseActivity activity) {
        if (activities != null) {
            activities.remove(activity);
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    public final void installCrashHandler() {
        // The current default handler is captured before it is replaced, so the wrapper can
        // delegate to it. Calling this method again would wrap the wrapper already installed.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Finalizer watchdog timeouts are only logged; everything else goes to the previous handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Both conditions must hold. A TimeoutException on any other thread, or any other
                // exception on the watchdog thread, still goes to the previous handler.
                if ((ex instanceof TimeoutException) && "FinalizerWatchdogDaemon".equals(thread.getName())) {
                    Logger2.error(HwBackupApplication.TAG, "timed out after 10 seconds");
                } else {
                    defaultHandler.uncaughtException(thread, ex);
                }
            }
        });
    }

    public final void registerSdCardReceiver() {
        IntentFilter unitFiler = new IntentFilter();
        unitFiler.addAction("android.intent.action.MEDIA_MOUNTED");
        unitFiler.addAction("android.intent.action.MEDIA_EJECT");
        unitFiler.addAction("android.intent.action.MEDIA_REMOVED");
        // Because the filter has a data scheme, only media intents whose data URI uses the file
        // scheme match.
        unitFiler.addDataScheme("file");
        // The filter is rebuilt on every call, but a receiver is created and registered only when
        // none is held, so repeated calls register it once.
        if (this.sdCardReceiver == null) {
            this.sdCardReceiver = new SdCardReceiver();
            registerReceiver(this.sdCardReceiver, unitFiler);
        }
    }

    public final void registerUserSwitchReceiver() {
        IntentFilter unitFiler = new IntentFilter();
        unitFiler.addAction("android.intent.action.USER_BACKGROUND");
        if (this.userSwitchReceiver == null) {
            this.userSwitchReceiver = new UserSwitchReceiver();
            registerReceiver(this.userSwitchReceiver, unitFiler);
        }
    }

    public final void registerReceivers() {
        Logger2.info(TAG, "Register broadcast receiver.");
        registerSdCardReceiver();
        registerUserSwitchReceiver();
    }

    public final void unregisterReceivers() {
        Logger2.info(TAG, "unRegisterBroadCastReceiver");
        unregisterSdCardReceiver();
        unregisterUserSwitchReceiver();
    }

    /**
     * Both unregister methods go through here. A null receiver is logged and skipped. The
     * IllegalArgumentException that Android throws for a receiver that is not registered is logged
     * instead of propagated.
     */
    public final void unregisterSafely(BroadcastReceiver receiver) {
        if (receiver == null) {
            Logger2.error(TAG, "receiver is null, do NOT unRegisterReceiver");
            return;
        }
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Logger2.infoWithDetail(TAG, "catch IllegalArgumentException when unRegisterReceiver: ", e.getMessage());
        }
    }

    public final void unregisterSdCardReceiver() {
        if (this.sdCardReceiver != null) {
            unregisterSafely(this.sdCardReceiver);
            // The field is cleared even if unregistering failed, so the next
            // registerSdCardReceiver call creates and registers a fresh receiver.
            this.sdCardReceiver = null;
        }
    }

    public final void unregisterUserSwitchReceiver() {
        if (this.userSwitchReceiver != null) {
            unregisterSafely(this.userSwitchReceiver);
            this.userSwitchReceiver = null;
        }
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onCreate() {
        super.onCreate();
        StrictMode.VmPolicy.Builder policyBuilder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(policyBuilder.build());
        if (Build.VERSION.SDK_INT >= 24) {
            policyBuilder.detectFileUriExposure();
        }
        // The application instance and contexts are handed out before the receivers are
        // registered. ModuleTaskManager is initialised last, after logging is set up.
        BackupAppManager.getInstance().setApplication(this);
        AppContext.init(this);
        BackupServiceContext.init(this);
        installCrashHandler();
        ClickUtils.init(true, this);
        registerReceivers();
        Logger2.init(this);
        if (isRemoteLogEnabled(this)) {
            Logger2.enableRemoteLog();
        }
        ModuleTaskManager.getInstance().init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Reverses registerReceivers; each unregister step is skipped if its receiver field is
        // already null.
        unregisterReceivers();
    }
}
