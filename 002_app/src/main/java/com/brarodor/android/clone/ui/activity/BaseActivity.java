/*
 * Base class for the app's screens. Its onCreate calls a fixed series of hooks that subclasses
 * override for data, content view, menu, service start and listeners. It can start and bind
 * BackupLogicService through a serviceConnection the subclass supplies, and onDestroy unregisters
 * the callback and unbinds. The bound IRemoteService fills the shared UiCache once with module
 * resources, module order and storage locations. While one of four transfer pages is resumed it
 * holds a screen wake lock, which it releases on pause.
 */
package com.brarodor.android.clone.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.backupRemoteService.IRemoteService;
import com.brarodor.android.clone.backupRemoteService.IRemoteServiceCallback;
import com.huawei.android.backup.service.logic.BackupLogicService;
import com.brarodor.android.clone.logic.CloneLogicUtils;
import com.brarodor.android.clone.ui.activity.receiver.ExecuteActivity;
import com.brarodor.android.clone.ui.activity.receiver.WaitConnectActivity;
import com.brarodor.android.clone.ui.activity.sender.DataSelectActivity;
import com.brarodor.android.clone.ui.activity.sender.ExecuteBackupActivity;
import com.brarodor.android.clone.ui.util.UiCache;
import com.brarodor.android.clone.ui.view.DialogActionListener;
import com.brarodor.android.clone.util.Logger;
import com.huawei.cp3.widget.custom.dialog.HwDialogCustom;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends Activity {

    /**
     * onCreate clears this through clearCallback, so any value set before creation is dropped.
     */
    public ActionCallback callback;

    /**
     * Stays null until something assigns it; loadUICache and unbindRemoteService both check for
     * null before using it.
     */
    public IRemoteService remoteService = null;
    public IRemoteServiceCallback remoteCallback;
    protected ServiceConnection serviceConnection;


    protected abstract void initMenu();

    protected abstract void initContentView();

    /**
     * onCreate calls this but does not keep the result.
     */
    protected IRemoteServiceCallback getRemoteCallback() {
        return remoteCallback;
    }

    protected void initData() {
    }

    protected String getTitleText() {
        return null;
    }

    protected void initListeners() {
    }

    protected void initExtra() {
    }

    protected void startBackupService() {
    }

    protected void startAndBindService() {
        // startService comes before bindService, so the service keeps running after this activity
        // unbinds until stopService is called. bindService needs serviceConnection to be set
        // already; MainActivity sets it in initData, which runs earlier in onCreate.
        Intent service = new Intent("com.brarodor.android.clone.backupRemoteService.IRemoteService");
        service.setComponent(new ComponentName(this.getPackageName(), BackupLogicService.class.getName()));
        startService(service);
        bindService(service, this.serviceConnection, android.content.Context.BIND_AUTO_CREATE);
    }

    protected void unbindRemoteService() {
        // Does nothing unless both the service and the callback are set. The callback is
        // unregistered while the binding still exists, and only then is the service unbound. Any
        // exception is logged and swallowed so onDestroy can go on.
        if (remoteService != null && remoteCallback != null) {
            try {
                if (Logger.isDebugEnabled())
                    Logger.debug("NewBaseActivity", "mConnection call unregisterCallback. mCallback=" + remoteCallback.toString());
                remoteService.unregisterCallback(remoteCallback);
                unbindService(serviceConnection);
            } catch (Exception e) {
                if (Logger.isErrorEnabled())
                    Logger.error("NewBaseActivity", "", e);
            }
        }
    }

    /**
     * A new lock replaces this on each resume of a waiting page; only the latest lock is released
     * on pause.
     */
    protected PowerManager.WakeLock wakeLock;

    protected void applyConfiguration(Configuration paramConfiguration) {
    }

    /**
     * onCreate calls this after initMenu, so a callback assigned during data, content or menu
     * setup is discarded.
     */
    protected void clearCallback() {
        callback = null;
    }

    protected DisplayMetrics getScreenMetrics() {
        return getApplicationContext().getResources().getDisplayMetrics();
    }

    public static interface ActionCallback {
        public void onAction();
    }

    /**
     * The dialog cannot be cancelled, so the OK button with RestartClickListener is the only way
     * out. It is not shown while the activity is finishing, and any exception from show is
     * ignored.
     */
    public void showRestartDialog() {
        HwDialogCustom dialog = new HwDialogCustom(BaseActivity.this, R.style.CustomDialogTheme);
        dialog.setTitle(this.getResources().getString(R.string.dialog_title));
        dialog.setMessage((this.getResources().getString(R.string.system_err_need_restart_app)));
        dialog.setPositiveButton(this.getResources().getString(R.string.btn_ok), new RestartClickListener(this));
        dialog.setCancelable(false);
        if (!isFinishing()) {
            try {
                dialog.show();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Both buttons get the caller's listener and the dialog itself. The dialog cannot be
     * cancelled, and like showRestartDialog it is not shown while the activity is finishing.
     */
    protected void showConfirmDialog(String title, String message, final DialogActionListener dialogActionListener) {
        final HwDialogCustom confirmDialog = new HwDialogCustom(BaseActivity.this, R.style.CustomDialogTheme);
        confirmDialog.setTitle(title);
        confirmDialog.setMessage(message);

        confirmDialog.setPositiveButton(this.getResources().getString(R.string.btn_ok), new ConfirmPositiveListener(this, dialogActionListener, confirmDialog));
        confirmDialog.setNegativeButton(this.getResources().getString(R.string.cancel), new ConfirmNegativeListener(this, dialogActionListener, confirmDialog));
        confirmDialog.setCancelable(false);
        if (!isFinishing()) {
            try {
                confirmDialog.show();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * 设置沉浸式状态栏
     */
    protected void setTranslucentStatus() {
        // Below KitKat the window is left unchanged. The flag is ORed into the current attributes
        // so flags already set stay on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            int addFlag = 0x04000000; // WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= addFlag;
            window.setAttributes(winParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set after super.onCreate but before initContentView calls setContentView,
        // so inflated views use it. initMenu runs after initContentView because MainActivity's
        // menu needs a view found there. startBackupService runs after initData so the subclass's
        // connection exists before binding.
        setTheme(R.style.cp3_Theme_Emui);
        setTranslucentStatus();
        getRemoteCallback();
        initData();
        initContentView();
        initMenu();
        clearCallback();
        startBackupService();
        initListeners();
        initExtra();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the bind made by startAndBindService before the logic utilities are told the
        // activity is gone.
        unbindRemoteService();
        CloneLogicUtils.onActivityDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the four pages accepted by isWaitingPage keep the screen on, and only between
        // onResume and onPause.
        if (isWaitingPage(this)) {
            releaseWakeLock();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isWaitingPage(this)) {
            acquireWakeLock();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyConfiguration(newConfig);
    }

    public void initUICache() {
        // Loads only while UiCache is not yet marked initialized. If the load throws, the method
        // returns before setInitialized, so a later call tries again.
        if (!UiCache.isInitialized()) {
            UiCache.getInstance();
            try {
                Logger.info("NewBaseActivity", "initUICache : " + this);
                loadUICache();
            } catch (Exception e) {
                Logger.error("NewBaseActivity", "initUICache", e);
                return;
            }
            UiCache.setInitialized(true);
        }
    }

    protected void loadUICache() throws Exception {
        // With no service nothing is loaded and nothing throws, so initUICache still marks the
        // cache initialized.
        if (remoteService != null) {
            fetchModuleInfo();
            String[] location = remoteService.getLocation();
            // A null first location throws, which initUICache catches. The locations stay unset
            // and the cache stays uninitialized, though the module resources from fetchModuleInfo
            // are already stored by then.
            if (location[0] == null) {
                throw new Exception("USB storage mode on!");
            }
            UiCache.getInstance().setLocations(location);
        }
    }

    /**
     * Maps each module name reported by the service to a {string resource, icon resource} pair;
     * all three share one icon. If the service returns the same name twice, the later put replaces
     * the earlier entry.
     */
    private void fetchModuleInfo() throws Exception {
        Map<String, Integer[]> map = new HashMap<String, Integer[]>();
        Integer[] q1 = {R.string.contact, R.mipmap.icon};
        Integer[] q2 = {R.string.sms, R.mipmap.icon};
        Integer[] q3 = {R.string.calllog, R.mipmap.icon};
        map.put(remoteService.getContactModule(), q1);
        map.put(remoteService.getSmsModule(), q2);
        map.put(remoteService.getCallLogsModule(), q3);

        UiCache.getInstance().setModuleResources(map);

        // An existing order is kept. The contact, SMS, call log order is used only when no order
        // is set yet.
        if (UiCache.getInstance().getModuleOrder() == null) {
            UiCache.getInstance().setModuleOrder(new String[]{remoteService.getContactModule(),
                    remoteService.getSmsModule(), remoteService.getCallLogsModule()});
        }
    }

    /**
     * Checked with instanceof, so subclasses of these four activities also count as waiting pages.
     */
    private boolean isWaitingPage(Context ctx) {
        return (ctx instanceof WaitConnectActivity)
                || (ctx instanceof DataSelectActivity) || (ctx instanceof ExecuteActivity) || (ctx instanceof ExecuteBackupActivity);
    }

    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while the lock is held.
        // ON_AFTER_RELEASE resets the user activity timer on release, so the screen does not turn
        // off at once.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "DPA");
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        // The null check covers the case where no lock was ever created.
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

}
