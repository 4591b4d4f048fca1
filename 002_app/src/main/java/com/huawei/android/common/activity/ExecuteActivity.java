/*
 * Runs the screen for one backup or restore: a list of task items, a round progress bar and, once
 * the run ends, a summary view in the same top bar. initData reads the intent extras and builds
 * the BackupOperation. onPrepareUi then builds the views, creates the controller and wires an
 * OperationHandler to it. Service messages reach OperationHandler.onMessage, which updates item
 * states and overall progress through dispatchMessage and scrolls the list to the item. Message
 * codes 4 and 5 end the run through onOperationFinished. A confirmed stop dialog sets canceling
 * before aborting, so the final view shows the canceled state.
 */
package com.huawei.android.common.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.R;
import com.huawei.android.backup.base.listener.BaseActionListener;
import com.huawei.android.backup.base.util.ResourceUtil;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.brarodor.android.clone.ui.view.HwCustomMenuItem;
import com.huawei.android.backup.base.widget.RoundProgressBar;
import com.brarodor.android.clone.ui.view.SlidingUpPanelLayout;
import com.huawei.android.backup.core.util.PathUtil;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.backup.service.utils.SystemUtils;
import com.huawei.android.controller.ActionListener;
import com.huawei.android.controller.ControllerBase;
import com.huawei.android.common.adapter.ItemAdapter;
import com.huawei.android.common.model.TaskItem;
import com.huawei.android.common.util.BundleCache;
import com.huawei.android.common.logic.ApkInstaller;
import com.huawei.android.common.logic.BackupOperation;
import com.huawei.android.common.logic.ExecuteController;
import com.huawei.android.immersion.ImmersionStyle;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import app.backup.task.MediaModuleWorker;
import app.backup2.DialogHelper;
import app.backup2.LocaleUtils;
import app.log.Logger;
import app.notification.BackupNotifyManager;
import app.ui.UiUtil;

import org.slf4j.LogUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Also serves as the click listener for the custom menu views and for the install buttons inside
 * list rows.
 */
public class ExecuteActivity extends BindServiceBaseActivity implements View.OnClickListener
{
    /**
     * Created by setupListeners; onSecondaryTextChanged calls it directly, so it must be set
     * before storage changes can be reported.
     */
    protected ActionListener operationCallback;

    /**
     * Taken from the shared BundleCache, not from the launching intent.
     */
    protected Bundle extras = null;

    protected String title;

    protected LinearLayout topBar;

    protected ItemAdapter adapter;

    /**
     * Read from key_action with default 113; 113 picks the backup strings and finish handling, 114
     * the restore ones, and other values get no finish text of their own.
     */
    protected int action;

    /**
     * Read from key_storage with default 1; getStatusText only maps 2, 3 and 4, so the default
     * gives an empty title.
     */
    protected int storageType;

    protected String savePath;

    protected String fileName;

    /**
     * Chooses between the plain and encrypted backup roots in getBackupPath.
     */
    protected boolean encrypted;

    protected BackupOperation operation;

    protected Intent intent;

    /**
     * True when SystemUtils reports a system app; the APK installer is only created when this is
     * false.
     */
    protected boolean bound;

    /**
     * When true, onPause skips posting the progress notification.
     */
    protected boolean interactive = false;

    /**
     * Shared by all instances: raised in onCreate and lowered in onDestroy, never below zero.
     */
    private static int activeCount = 0;

    /**
     * Set only after a confirmed stop, so onOperationFinished shows the canceled view and
     * updateFinishView shows the error icon; cleared by confirmExit and onDestroy.
     */
    private boolean canceling = false;

    /**
     * Set by showFinishView; it changes what back, home, the menus, notifications and
     * storage-change events do.
     */
    protected boolean finished = false;

    /**
     * Set only by onCancelRequested; like finished, it switches the menus to the OK state.
     */
    protected boolean cancelRequested = false;

    /**
     * Lets progress and finish updates go to the notification while the screen is not in front.
     */
    protected boolean paused = false;

    private ApkInstaller installer;

    protected ListView listView;

    protected String statusText = "";

    /**
     * Text used as the notification body; set when a backup or restore step starts and again by
     * the finish view.
     */
    protected String statusMessage = null;

    /**
     * Null until showFinishView inflates it; onResume only recolors it once it exists.
     */
    private View finishView;

    /**
     * Set to null by showFinishView, which makes later progress updates and notifications skip the
     * bar.
     */
    protected RoundProgressBar progressBar;

    protected TextView warningText;

    protected LayoutInflater inflater;

    protected int count = 0;

    /**
     * Number of items reported done; the basis of overall progress.
     */
    protected int finishedCount = 0;

    /**
     * Starts at 1 and is replaced by the module count in initData; an empty module list makes it
     * 0, and the double division in updateProgress then yields infinity or NaN rather than
     * throwing.
     */
    protected int totalCount = 1;

    protected Configuration configuration;

    protected SlidingUpPanelLayout slidingPanel;

    protected ActionBarHelper actionBarHelper;

    /**
     * List position of the last item scrolled to, including list header views.
     */
    protected int selectedPosition = 0;

    /**
     * Fraction from 0 to 1 of the running item, as current divided by total.
     */
    protected double itemProgress = 0;

    /**
     * Last percentage pushed to the bar; updateProgress only pushes again once the new value is
     * more than one point higher.
     */
    protected double lastProgress;

    /**
     * Overall percentage last computed by updateProgress.
     */
    protected double totalProgress;

    /**
     * Created lazily by updateNotification or cancelNotification.
     */
    protected BackupNotifyManager notifier = null;

    protected boolean notified = false;

    protected String canceledMessage;

    /**
     * Only looked up when isEmui30 is false; with isEmui30 the menu items are used instead, so
     * every use checks for null.
     */
    protected HwCustomMenuItem execMenuView;

    protected HwCustomMenuItem okMenuView;

    /**
     * Routes the service's messages about the run to operationCallback; null until
     * createController.
     */
    protected ExecuteController controller;

    /**
     * Created in onPrepareUi before the listeners are wired.
     */
    protected EventHandler eventHandler;

    /**
     * Turns the controller's callbacks into work on the outer activity: abort, error dialog, or
     * message dispatch.
     */
    public class OperationHandler extends BaseActionListener
    {
        @Override
        public void onAbort(Message msg)
        {
            // A failing abort is only logged, so the abort callback never throws back into the
            // caller.
            try
            {
                ExecuteActivity.this.operation.abortTask();
            }
            catch (Exception e)
            {
                if (LogUtil.isErrorLogEnable())
                {
                    Logger.error("ExecuteActivity", "mOperation.abortDoing");
                }
            }
        }

        @Override
        public void onError(Message msg)
        {
            // Any open dialog is closed first; the error dialog uses code 212, which onButtonClick
            // answers by aborting and finishing.
            DialogHelper.dismissDialog(ExecuteActivity.this);
            String dlgString = ResourceUtil.getErrorMessage(msg.arg1);
            DialogHelper.showMessageDialog(ExecuteActivity.this, ExecuteActivity.this.getStringById(R.string.dialog_title),
                dlgString, ExecuteActivity.this, 212,
                1, false, false);
        }

        @Override
        public void onMessage(Message msg)
        {
            // Null messages are dropped before dispatchMessage reads msg.what.
            if (msg == null)
            {
                return;
            }
            // State is updated before scrolling, so the list shows the item already in its new
            // state.
            ExecuteActivity.this.dispatchMessage(msg);
            ExecuteActivity.this.scrollToMessageItem(msg);
        }
    }

    /**
     * Storage change while running: shows a dialog with code 512, whose positive button finishes
     * the activity, aborts the task and marks the run canceled; once finished it is ignored.
     * onCancelRequested leaves this dialog open because it checks for code 512.
     */
    @Override
    public void onSecondaryTextChanged(String message)
    {
        if (finished)
        {
            return;
        }
        DialogHelper.showMessageDialog(this, getString(R.string.dialog_title), getString(R.string.storage_changed),
            this, 512, 1, false, false);
        Message msg = Message.obtain();
        this.operationCallback.onAbort(msg);
        onCancelRequested();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        if (Logger.isDebugEnabled())
        {
            Logger.debug("ExecuteActivity", "-----------------------onCreate----------- =");
        }
        // Counted on every creation, even if the activity is recreated.
        activeCount++;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Marks the item for the given package as state 12 with its install button shown; an unknown
     * package changes nothing.
     */
    private void refreshItem(String pkg)
    {
        TaskItem item = operation.findItem(pkg);
        if (item != null)
        {
            item.setState(12);
            item.setShowInstall(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing beyond logging when no installer exists, that is, for a system app.
     */
    private void installApk(String path)
    {
        if (Logger.isInfoEnabled())
        {
            Logger.info("ExecuteActivity", " do install apk :" + path);
        }
        if (installer != null)
        {
            installer.install(path);
        }
    }

    /**
     * Builds the operation before anything that reads it; totalCount comes from the number of
     * module names, and the installer is made only when bound is false.
     */
    @Override
    public void initData()
    {
        readIntentExtras();
        operation = new BackupOperation();
        totalCount = operation.getModuleNames().length;
        bound = SystemUtils.isSystemApp(this);
        if (!bound)
        {
            installer = new ApkInstallerImpl(this, this);
        }
    }

    /**
     * Missing extras fall back to action 113, storage 1 and not encrypted; file name and save path
     * stay null.
     */
    public void readIntentExtras()
    {
        intent = getIntent();
        extras = BundleCache.getInstance().getBundle();
        this.action = intent.getIntExtra("key_action", 113);
        this.storageType = intent.getIntExtra("key_storage", 1);
        this.fileName = intent.getStringExtra("key_file_name");
        this.savePath = intent.getStringExtra("key_save_path");
        this.encrypted = intent.getBooleanExtra("key_is_encrpted", false);
    }

    /**
     * Stores the controller in the field that setupListeners checks; if this has not run first,
     * the handler is created but never attached.
     */
    protected ControllerBase createController()
    {
        controller = new ExecuteController();
        return controller;
    }

    /**
     * Gives the controller the operation as its service and the new handler as listener, then
     * attaches this activity to it.
     */
    protected void setupListeners()
    {
        operationCallback = new OperationHandler();
        if (this.controller != null)
        {
            this.controller.setService(operation);
            this.controller.setActionListener(operationCallback);
            this.controller.attachActivity(this);
        }
    }

    /**
     * Picks the title for the run. For example, action 113 with storage 3 gives
     * local_backup_btn_new, while action 114 with storage 1 gives an empty string.
     */
    protected String getStatusText()
    {
        String ret = "";
        if (113 == action)
        {
            switch (storageType)
            {
                case 2:
                    ret = getString(R.string.local_backup_intra);
                    break;
                case 3:
                    ret = getString(R.string.local_backup_btn_new);
                    break;
                case 4:
                    ret = getString(R.string.otg_backup_btn);
                    break;
                default:
                    break;
            }
        }
        else
        {
            switch (storageType)
            {
                case 2:
                    ret = getString(R.string.local_restore_intra);
                    break;
                case 3:
                    ret = getString(R.string.local_restore_btn_new);
                    break;
                case 4:
                    ret = getString(R.string.otg_restore_btn);
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * Picks the blur list layout only when isEmui30 holds and isEmui40 does not; otherwise a
     * resource lookup by name, with the bundled layout as fallback.
     */
    @Override
    public void onInitViews()
    {
        if (isEmui30 && !isEmui40)
        {
            setContentView(R.layout.executeactivity_main_list_blur);
        }
        else
        {
            setContentView(ResourceUtil.getLayoutId(this, "executeactivity_main_list", R.layout.executeactivity_main_list));
        }
    }

    /**
     * Binds the adapter to the operation's item list and inflates the progress bottom bar into
     * topBar, which stays hidden. The title falls back to the status text, and actionBarHelper
     * comes from initLayout.
     */
    private void initViews()
    {
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.uppanel);
        if (!isEmui30)
        {
            execMenuView = (HwCustomMenuItem) findViewById(R.id.exe_menu);
            okMenuView = (HwCustomMenuItem) findViewById(R.id.ok_menu);
        }
        topBar = (LinearLayout) findViewById(R.id.top_bar);
        listView = (ListView) findViewById(R.id.list_lv);
        this.adapter = new ItemAdapter(this, this.action);
        this.adapter.setItems(operation.getItemList());
        this.adapter.setClickListener(this);
        listView.setAdapter(this.adapter);
        // Clears topBar first so it holds exactly one bottom bar.
        topBar.removeAllViews();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.execute_bottombar, null);
        warningText = (TextView) view.findViewById(R.id.warning_tx);
        progressBar = (RoundProgressBar) view.findViewById(R.id.round_progress);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        topBar.addView(view, lp);
        topBar.setVisibility(View.GONE);
        if (title == null)
        {
            title = getStatusText();
        }
        actionBarHelper.setTitle(title);
        getWindow().getDecorView().setContentDescription(getStatusText());
    }

    @Override
    public void onConfigurationUpdated(Configuration config)
    {
        this.configuration = config;
    }

    /**
     * Returns the root that backups for storageType live under, from the encrypted or plain path
     * as encrypted says.
     */
    final String getBackupPath()
    {
        if (!encrypted)
        {
            return PathUtil.getBackupPath(HwBackupBaseApplication.getInstance(), this.storageType);
        }
        else
        {
            return PathUtil.getEncryptedBackupPath(HwBackupBaseApplication.getInstance(), this.storageType);
        }
    }

    protected void createEventHandler()
    {
        eventHandler = new EventHandler(this);
    }

    /**
     * Recolors the finish view for the current primary color: a color style of 0 selects the light
     * icons. The finish text gets the error icon when canceling, or when counts[1] is not zero.
     */
    private void updateFinishView()
    {
        int color = ImmersionStyle.getSuggestionForgroundColorStyle(ImmersionStyle.getPrimaryColor(this));
        Drawable iconv = null;
        Drawable iconError = null;
        if (color == 0)
        {
            iconError = getResources().getDrawable(R.drawable.execute_error_light);
            iconv = getResources().getDrawable(R.drawable.execute_finish_light);
        }
        else
        {
            iconError = getResources().getDrawable(R.drawable.execute_error);
            iconv = getResources().getDrawable(R.drawable.execute_finish);
        }
        TextView finishTx = (TextView) finishView.findViewById(R.id.finish);
        TextView restartTx = (TextView) finishView.findViewById(R.id.restart);
        finishTx.setTextColor(UiUtil.getSuggestedTextColor(this, color));
        restartTx.setTextColor(UiUtil.getSuggestedTextColor(this, color));
        iconError.setBounds(0, 0, iconError.getMinimumWidth(), iconError.getMinimumHeight());
        Integer[] counts = operation.countCompletedAndPending(this);
        if (!canceling)
        {
            if (counts[1].intValue() == 0)
            {
                finishTx.setCompoundDrawablesWithIntrinsicBounds(null, iconv, null, null);
            }
            else
            {
                finishTx.setCompoundDrawablesWithIntrinsicBounds(null, iconError, null, null);
            }
        }
        else
        {
            finishTx.setCompoundDrawablesWithIntrinsicBounds(null, iconError, null, null);
        }
    }

    /**
     * Clears the progress notification and keeps the screen on while visible. With isEmui40 it
     * recolors the running bar if one exists, otherwise the finish view if one exists.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        paused = false;
        cancelNotification();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (isEmui40 && progressBar != null)
        {
            topBar.setBackground(new ColorDrawable(ImmersionStyle.getPrimaryColor(this)));
            int color =
                ImmersionStyle.getSuggestionForgroundColorStyle(ImmersionStyle.getPrimaryColor(this));
            progressBar.setRoundBgColor(UiUtil.getSuggestedTextColor(this, color));
            progressBar.setBigTextColor(UiUtil.getSuggestedTextColor(this, color));
            warningText.setTextColor(UiUtil.getSuggestedTextColor(this, color));
        }
        else if (isEmui40 && finishView != null)
        {
            topBar.setBackground(new ColorDrawable(ImmersionStyle.getPrimaryColor(this)));
            updateFinishView();
        }
    }

    /**
     * Drops the keep-screen-on flag and posts the current progress as a notification, unless the
     * run is interactive or finished.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        paused = true;
        if (!interactive && !finished)
        {
            updateNotification();
        }
    }

    @Override
    public void onPrepareUi()
    {
        super.onPrepareUi();
        // The views bind the operation and the action, which initData makes after onInitViews.
        initViews();
        // Nothing else starts the run's controller: it is made and wired once the data is read.
        createController();
        createEventHandler();
        setupListeners();
        slidingPanel.setSlidingEnabled(true);
        slidingPanel.setScrollableView(listView);
        showRestartTip();
        if (progressBar != null)
        {
            progressBar.setProgress(0);
        }
        if (execMenuView != null)
        {
            execMenuView.setOnClickListener(this);
        }
        if (okMenuView != null)
        {
            okMenuView.setOnClickListener(this);
        }
    }

    /**
     * Checked before the superclass so back cannot leave a running task without the stop dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back while running asks for confirmation first and consumes the event.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !finished)
        {
            showStopDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected MenuItem cancelMenuItem;

    protected MenuItem okMenuItem;

    /**
     * Two menu forms: isEmui30 inflates real menu items, other versions toggle the custom views.
     * Either way, cancel shows while running and OK shows after finishing or a cancel request.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (isEmui30)
        {
            getMenuInflater().inflate(R.menu.exe_menu, menu);
            cancelMenuItem = menu.findItem(R.id.menu_cancel);
            okMenuItem = menu.findItem(R.id.menu_ok);
            if (cancelRequested || finished)
            {
                cancelMenuItem.setVisible(false);
                okMenuItem.setVisible(true);
            }
            else
            {
                cancelMenuItem.setVisible(true);
                okMenuItem.setVisible(false);
            }
        }
        else
        {
            if (null != execMenuView)
            {
                if (cancelRequested || finished)
                {
                    execMenuView.setVisibility(View.GONE);
                    okMenuView.setVisibility(View.VISIBLE);
                }
                else
                {
                    execMenuView.setVisibility(View.VISIBLE);
                    okMenuView.setVisibility(View.GONE);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home behaves like back while running, opening the stop dialog; afterwards it finishes
     * directly.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            if (!finished)
            {
                showStopDialog();
            }
            else
            {
                finish();
            }
        }
        else if (id == R.id.menu_cancel)
        {
            onCancelClicked();
        }
        else if (id == R.id.menu_ok)
        {
            confirmExit();
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Cleans up the media worker, clears the notification and releases the installer. A leftover
     * dialog is dismissed only when the activity is not finishing.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        MediaModuleWorker.getInstance().cleanup();
        canceling = false;
        cancelNotification();
        if (installer != null)
        {
            installer.release();
        }
        if (activeCount > 0)
        {
            activeCount--;
        }
        if (dialog != null && !isFinishing())
        {
            dialog.dismiss();
            dialog = null;
        }
    }

    private HwDialogInterface dialog;

    /**
     * Codes 8, 201, 212 and 210 abort the task and close the screen whatever button was pressed.
     * Codes 509 and 512 close it only on the positive button, and 1001 is the stop dialog.
     */
    @Override
    public void onButtonClick(int dialogCode, View sender, int which)
    {
        switch (dialogCode)
        {
            case 8:
            case 201:
            case 212:
                DialogHelper.dismissDialog(this);
                operation.abortTask();
                finish();
                break;
            case 210:
                DialogHelper.dismissDialog(this);
                operation.abortTask();
                finish();
                break;
            case 509:
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    finish();
                }
                break;
            case 512:
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    finish();
                }
                break;
            case 1001:
                onStopConfirmed(which);
                break;
            default:
                break;
        }
    }

    /**
     * Sets isEmui30 before the views are chosen; actionBarHelper stays null when there is no
     * action bar.
     */
    @Override
    public void initLayout()
    {
        isEmui30 = WidgetBuilder.isEmui30();
        this.actionBar = this.getActionBar();
        if (this.actionBar != null)
        {
            this.actionBarHelper = new ActionBarHelper(this.actionBar, this);
        }
    }

    /**
     * Shows the warning text only while the bottom bar exists.
     */
    private void showRestartTip()
    {
        if (warningText != null)
        {
            warningText.setText(getStringById(R.string.not_restart_alert));
        }
    }

    /**
     * Finished: posts the status message, defaulting to completed_msg. Running: posts the message
     * with the whole percent, so lastProgress 42.7 appends " 42%". Nothing is posted before a
     * start message sets statusMessage, nor once the bar is gone.
     */
    public void updateNotification()
    {
        if (notifier == null)
        {
            notifier = new BackupNotifyManager(this);
        }
        if (finished)
        {
            if (statusMessage == null)
            {
                statusMessage = getStringById(R.string.completed_msg);
            }
            notifier.sendOtherNotification(2, getStatusText(), statusMessage);
        }
        else
        {
            if (statusMessage != null && progressBar != null)
            {
                notifier.sendOtherNotification(2, getStatusText(), statusMessage + " " + (int) lastProgress + "%");
            }
        }
    }

    /**
     * Uses notification id 2, the same one updateNotification posts.
     */
    public void cancelNotification()
    {
        if (notifier == null)
        {
            notifier = new BackupNotifyManager(this);
        }
        notifier.cancelNotification(2);
    }

    /**
     * Maps the message's package key to a list position, adding the header count. Index 3 with one
     * header gives 4; an unknown package or a message without obj gives -1.
     */
    private int getItemPosition(Message msg)
    {
        int pos = -1;
        if (msg.obj != null)
        {
            String pkgObj = ((BackupConstant.MsgData) msg.obj).obj;
            int index = operation.getIndex(pkgObj);
            pos = index < 0 ? -1 : index + listView.getHeaderViewsCount();
        }
        return pos;
    }

    /**
     * Hook for subclasses: returning true stops dispatchMessage before any built-in handling.
     */
    protected boolean interceptMessage(Message msg)
    {
        return false;
    }

    /**
     * Resolves the item before anything else. The subclass hook gets first look, then the start,
     * done and finish codes, then the remaining item-state codes here; unknown codes are ignored.
     */
    protected void dispatchMessage(Message msg)
    {
        final int what = msg.what;
        TaskItem item = operation.getItem(msg);
        if (interceptMessage(msg))
        {
            return;
        }
        if (handleItemAction(what, item))
        {
            return;
        }
        switch (what)
        {
            case 9:
                resetItemState(item);
                break;
            case 12:
            case 13:
                updateItemProgress(item);
                break;
            case 23:
                clearItemRunning(item);
                break;
            case 27:
                setItemState(msg, item);
                break;
            default:
                break;
        }
    }

    /**
     * Even with no matching item the list is refreshed.
     */
    private void resetItemState(TaskItem item)
    {
        if (item != null)
        {
            item.setRunning(false);
            item.setResultCode(9);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores msg.arg1 as the item's result code.
     */
    private void setItemState(Message msg, TaskItem item)
    {
        if (item != null)
        {
            item.setRunning(false);
            item.setResultCode(msg.arg1);
        }
        adapter.notifyDataSetChanged();
    }

    private void clearItemRunning(TaskItem item)
    {
        if (item != null)
        {
            item.setRunning(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike onItemProgress, this does not advance the item's counter; it only recomputes the
     * share from the counts already held. Current 3 of total 20 gives 0.15, which is above 0.1 and
     * so moves overall progress.
     */
    private void updateItemProgress(TaskItem item)
    {
        if (item != null)
        {
            item.setState(11);
            item.setRunning(false);
            itemProgress = item.getTotal() == 0 ? 0 : item.getCurrent() * 1.0 / item.getTotal();
            if (itemProgress > 0.1)
            {
                updateProgress(false);
                if (item.getSubState() == 507)
                {
                    item.setSubStateDone(true);
                }
            }
            // refresh the list only every tenth step
            if (item.getCurrent() % 10 == 0)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns true for every code it handles, including 6, which is consumed without any effect;
     * false lets dispatchMessage try the remaining codes.
     */
    private boolean handleItemAction(int what, TaskItem item)
    {
        switch (what)
        {
            case 0:
            case 1:
                onItemProgress(item);
                break;
            case 2:
            case 3:
                onItemDone(item);
                break;
            case 4:
                // Codes 4 and 5 are handled the same way: finish view, dialog closed, screen no
                // longer kept on.
                onOperationFinished();
                DialogHelper.dismissDialog(this);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case 5:
                onOperationFinished();
                DialogHelper.dismissDialog(this);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case 6:
                break;
            case 11:
                showReadError(item);
                break;
            case 28:
                onBackupStart(item);
                break;
            case 29:
                onRestoreStart(item);
                break;
            case 1067:
                onItemRestart(item);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Shows the read error with dialog code 8, which onButtonClick answers by aborting and
     * closing.
     */
    private void showReadError(TaskItem item)
    {
        if (item != null)
        {
            item.setRunning(false);
        }
        DialogHelper.showMessageDialog(this, getStringById(R.string.dialog_title), getStringById(R.string.read_storage_error),
            this, 8, 1, false, false);
    }

    /**
     * Advances the item's counter first, then recomputes its share. Current 1 of 10 becomes 2,
     * giving 0.2, so overall progress is updated.
     */
    private void onItemProgress(TaskItem item)
    {
        if (item != null)
        {
            item.setState(11);
            item.increaseCurrent();
            itemProgress = item.getTotal() == 0 ? 0 : item.getCurrent() * 1.0 / item.getTotal();
            if (itemProgress > 0.1)
            {
                updateProgress(false);
                if (item.getSubState() == 507)
                {
                    item.setSubStateDone(true);
                }
            }
            // With a counter of 20 the list is refreshed; at 21 it is not.
            if (item.getCurrent() % 10 == 0)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The finished count rises even when no item matches the message.
     */
    private void onItemDone(TaskItem item)
    {
        if (item != null)
        {
            item.setState(12);
        }
        incrementFinished();
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks the item pending again with result 1067; the list is not refreshed here.
     */
    private void onItemRestart(TaskItem item)
    {
        if (item != null)
        {
            item.setPending(true);
            item.setRunning(false);
            item.setResultCode(1067);
        }
    }

    /**
     * Marks the item running and sets the restoring text for the notification.
     */
    private void onRestoreStart(TaskItem item)
    {
        if (item != null)
        {
            item.setState(14);
            item.setRunning(true);
        }
        adapter.notifyDataSetChanged();
        statusMessage = getStringById(R.string.restoring);
    }

    /**
     * Same as onRestoreStart but with the backing-up text.
     */
    private void onBackupStart(TaskItem item)
    {
        if (item != null)
        {
            item.setState(14);
            item.setRunning(true);
        }
        adapter.notifyDataSetChanged();
        statusMessage = getStringById(R.string.backuping);
    }

    /**
     * Progress is only recomputed while the bar exists.
     */
    public void incrementFinished()
    {
        finishedCount++;
        if (progressBar != null)
        {
            updateProgress(true);
        }
    }

    /**
     * With totalCount 4, finishedCount 1 and itemProgress 0.5: base is 25 and the total is 25 + 25
     * × 0.5 = 37.5. When itemDone is true the total is just 25.
     */
    public void updateProgress(boolean itemDone)
    {
        // percentage of finished items plus the share of the running item
        double base = finishedCount * 1.0 / totalCount * 100.0;
        if (itemDone)
        {
            totalProgress = base;
        }
        else
        {
            totalProgress = base + 100.0 / totalCount * itemProgress;
        }
        // If lastProgress was 30, 37.5 is pushed. A rise of 1 or less, or any fall, is dropped.
        if (totalProgress - lastProgress > 1)
        {
            setProgress(totalProgress, itemDone);
        }
    }

    /**
     * Marks the run finished and swaps the bottom bar for the finish view. The bar fields are
     * nulled so later progress calls skip them. Actions 113 and 114 differ only in what the second
     * text line shows.
     */
    private void showFinishView(boolean canceled)
    {
        finished = true;
        adapter.setCanceled(canceled);
        topBar.removeAllViews();
        progressBar = null;
        warningText = null;
        finishView = inflater.inflate(R.layout.execute_finish, null);
        TextView finishTx = (TextView) finishView.findViewById(R.id.finish);
        TextView restartTx = (TextView) finishView.findViewById(R.id.restart);
        if (LocaleUtils.isRtlLanguage())
        {
            restartTx.setGravity(Gravity.RIGHT);
        }
        // Default error icon; only isEmui40 with color style 0 swaps in the light one.
        Drawable iconError = getResources().getDrawable(R.drawable.execute_error);
        if (isEmui40)
        {
            int color = ImmersionStyle.getSuggestionForgroundColorStyle(ImmersionStyle.getPrimaryColor(this));
            if (color == 0)
            {
                iconError = getResources().getDrawable(R.drawable.execute_error_light);
                finishTx.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                    .getDrawable(R.drawable.execute_finish_light), null, null);
            }
            else if (color == 1)
            {
                finishTx.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                    .getDrawable(R.drawable.execute_finish), null, null);
            }
            finishTx.setTextColor(UiUtil.getSuggestedTextColor(this, color));
            restartTx.setTextColor(UiUtil.getSuggestedTextColor(this, color));
        }
        iconError.setBounds(0, 0, iconError.getMinimumWidth(), iconError.getMinimumHeight());
        // Looked up once and passed to showCompletedState for the half-finished text.
        Integer[] counts = operation.countCompletedAndPending(this);
        if (action == 113)
        {
            if (!canceled)
            {
                showCompletedState(finishTx, iconError, counts);
                statusMessage = finishTx.getText().toString();
                restartTx.setVisibility(View.GONE);
            }
            else
            {
                showCanceledState(finishTx, restartTx, iconError);
            }
        }
        else if (action == 114)
        {
            if (!canceled)
            {
                showCompletedState(finishTx, iconError, counts);
                statusMessage = finishTx.getText().toString();
                showSummary(restartTx);
            }
            else
            {
                showCanceledState(finishTx, restartTx, iconError);
            }
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        topBar.addView(finishView, lp);
    }

    /**
     * Hides the second line and keeps the canceled text for the notification and in
     * canceledMessage.
     */
    private void showCanceledState(TextView finishTx, TextView restartTx, Drawable iconError)
    {
        finishTx.setCompoundDrawablesWithIntrinsicBounds(null, iconError, null, null);
        finishTx.setText(getStringById(R.string.canceled_msg));
        restartTx.setVisibility(View.GONE);
        statusMessage = finishTx.getText().toString();
        canceledMessage = getString(R.string.canceled_msg);
    }

    /**
     * counts[1] of 0 gives completed_msg; otherwise, for counts {5, 2}, half_finish is formatted
     * with 5 then 2 and the error icon is set.
     */
    private void showCompletedState(TextView finishTx, Drawable iconError, Integer[] counts)
    {
        if (counts[1].intValue() == 0)
        {
            finishTx.setText(getStringById(R.string.completed_msg));
        }
        else
        {
            finishTx.setText(String.format(getStringById(R.string.half_finish), counts[0], counts[1]));
            finishTx.setCompoundDrawablesWithIntrinsicBounds(null, iconError, null, null);
        }
    }

    /**
     * Switches whichever menu form exists to the OK state.
     */
    protected void updateMenuState()
    {
        if (cancelMenuItem != null)
        {
            cancelMenuItem.setVisible(false);
            okMenuItem.setVisible(true);
        }
        if (null != execMenuView)
        {
            execMenuView.setVisibility(View.GONE);
            okMenuView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared end of the run for service completion, cancel and finish requests. It also posts the
     * final notification when the screen is paused and releases the wake lock.
     */
    private void onOperationFinished()
    {
        if (canceling)
        {
            showFinishView(true);
        }
        else
        {
            showFinishView(false);
        }
        if (paused)
        {
            updateNotification();
        }
        updateMenuState();
        adapter.notifyDataSetChanged();
        releaseWakeLock();
    }

    /**
     * Hides the second line when no apps failed. When a failure list exists but no summary is
     * built, its visibility is left unchanged.
     */
    private void showSummary(TextView restartTx)
    {
        ArrayList<String> failedApps = operation.getFailedApps();
        if (failedApps == null || failedApps.isEmpty())
        {
            restartTx.setVisibility(View.GONE);
            return;
        }
        String failedSummary = operation.getFailedSummary(this, failedApps);
        if (failedSummary != null)
        {
            restartTx.setVisibility(View.VISIBLE);
            restartTx.setText(failedSummary);
        }
    }

    /**
     * Values of 100 or more are ignored and leave lastProgress unchanged, so the bar tops out
     * below 100; the finish view replaces it. 99.6 is shown as 99.
     */
    public void setProgress(double progress, boolean itemDone)
    {
        if (progress >= 100.0d)
        {
            return;
        }
        lastProgress = progress;
        if (progressBar != null)
        {
            progressBar.setProgress((int) progress);
            if (paused)
            {
                updateNotification();
            }
        }
    }

    /**
     * Acts only on the positive button. canceling is set and the task aborted only when a
     * controller exists, but the canceling dialog is shown either way; the finish view follows
     * when the service reports the end.
     */
    public void onStopConfirmed(int which)
    {
        if (DialogInterface.BUTTON_POSITIVE != which)
        {
            return;
        }
        try
        {
            if (null != controller)
            {
                canceling = true;
                operation.abortTask();
            }
            DialogHelper.showProgressDialog(this, getStringById(R.string.canceling_msg), false);
        }
        catch (Exception e)
        {
            if (LogUtil.isErrorLogEnable())
            {
                Logger.error("ExecuteActivity", "processStopWarningDialog error.");
            }
        }
    }

    public void onCancelClicked()
    {
        showStopDialog();
    }

    /**
     * Clears canceling before closing.
     */
    private void confirmExit()
    {
        canceling = false;
        finish();
    }

    /**
     * The answer returns through onButtonClick with code 1001 and reaches onStopConfirmed.
     */
    private void showStopDialog()
    {
        String alertMsg = 113 == action ? getStringById(R.string.backup_stop_alert)
            : getStringById(R.string.restore_stop_alert);
        DialogHelper.showMessageDialog(this, getStringById(R.string.dialog_title), alertMsg,
            this, 1001,
            2,
            false, false);
    }

    /**
     * Ends the run as canceled right away. Any open dialog is closed except the storage-changed
     * one with code 512, so the user can still answer it.
     */
    public void onCancelRequested()
    {
        this.cancelRequested = true;
        adapter.setStopped(true);
        onOperationFinished();
        if (DialogHelper.getRequestCode() != 512)
        {
            DialogHelper.dismissDialog(this);
        }
    }

    /**
     * Closes any dialog first, then shows the finish view.
     */
    public void onFinishRequested()
    {
        DialogHelper.dismissDialog(this);
        onOperationFinished();
    }

    /**
     * Scrolls only for item done (2, 3) and item start (28, 29) messages, and only when the item's
     * position is known.
     */
    public void scrollToMessageItem(Message msg)
    {
        final int what = msg.what;
        if (what == 2 || what == 3
            || what == 28 || what == 29)
        {
            selectedPosition = getItemPosition(msg);
            if (selectedPosition != -1)
            {
                listView.setSelection(selectedPosition);
            }
        }
    }

    /**
     * The install button's path is built as backup root, file name and APK name plus ".apk", each
     * joined by the platform separator; rows without a task tag are ignored.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.exe_menu)
        {
            onCancelClicked();
        }
        else if (id == R.id.ok_menu)
        {
            confirmExit();
        }
        else if (id == R.id.install_button)
        {
            TaskItem taskItem = (TaskItem) v.getTag();
            if (taskItem != null)
            {
                installApk(getBackupPath() + File.separator + fileName + File.separator + taskItem.getApkName() + ".apk");
            }
        }
    }
}
