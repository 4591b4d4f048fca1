/*
 * Shows a screen that follows a restore whose progress arrives as broadcasts. onCreate registers a
 * receiver for eight connect and restore actions (two strings per event) and sends a query
 * broadcast. Each received intent moves hisuiteState through 0 not connected, 1 connected, 2
 * started, 3 in progress and 4 done, and refreshUi switches between three inflated ViewStub panels
 * and dialogs to match. Back, home, the return texts and the result button all go through tryExit
 * or callBraroDorOnRestoreSuccess, which broadcast a migrate result whose resultId is 0 only after
 * a completed, uncancelled restore. entryType, read from the launching intent, selects the OOBE
 * layout (1) or the normal one, and also sets the size ratios that updateLayout applies at setup
 * and on every configuration change.
 */
package com.huawei.android.clone.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.immersion.ImmersionStyle;
import com.huawei.cp3.widget.WidgetBuilder;

import com.huawei.android.backup.base.widget.ActionBarHelper;
import app.json2.BundleUtils;
import app.dialog.HideNavigationAlertDialog;
import app.util3.IntentHelper;
import app.util2.SafeActivityUtils;
import app.log.Logger;
import app.clone.report.BiUtil;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.clone2.RingUtil;
import app.ui.ActionBarStyler;
import app.ui.UiUtil;
import app.ui.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class RestoreFromHisuiteActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RestoreFromHisuiteActivity";

    /**
     * Each event is accepted under two action strings, one from each constant of a pair;
     * processHisuiteBroadcast and registerConnectReceiver handle both members of a pair the same
     * way.
     */
    private static final String CONNECT_STATE_ACTION = "com.huawei.hisuite.action.CONNECT_STATE";

    private static final String OHTER_CONNECT_STATE_ACTION = "com.huawei.appmarket.action.CONNECT_STATE";

    private static final String RESTORE_START_ACTION = "com.huawei.hisuite.action.RESTORE_START";

    private static final String OTHER_RESTORE_START_ACTION = "com.huawei.appmarket.action.RESTORE_START";

    private static final String RESTORE_PROGRESS_ACTION = "com.huawei.hisuite.action.RESTORE_PROGRESS";

    private static final String OTHER_RESTORE_PROGRESS_ACTION = "com.huawei.appmarket.action.RESTORE_PROGRESS";

    private static final String RESTORE_DONE_ACTION = "com.huawei.hisuite.action.RESOTRE_DONE";

    private static final String OTHER_RESTORE_DONE_ACTION = "com.huawei.appmarket.action.RESOTRE_DONE";

    /**
     * Action of the result broadcast built in sendMigrateResult; only receivers holding
     * HEMS_MIGRATE_RECEIVE_RESULT_PERMISSION get it.
     */
    private static final String HEMS_MIGRATE_RESULT_ACTION =
        "com.huawei.android.intent.action.MIGRATE_DATA";

    private static final String HEMS_MIGRATE_RECEIVE_RESULT_PERMISSION =
        "com.huawei.brarodor.permission.MIGRATE_DATA";

    /**
     * Sent once from registerConnectReceiver, after the receiver is registered.
     */
    private static final String HISUITE_CONNECT_STATE_ACTION =
        "com.brarodor.android.clone.action.hisuite.QUERY_CONNECT_STATE";

    /**
     * Sent by AbortClickListener when the user confirms the abort dialog.
     */
    private static final String HISUITE_RESTORE_ABORT_ACTION =
        "com.brarodor.android.clone.action.hisuite.RESTORE_ABORT";

    /**
     * Used in both directions: the receiver only accepts broadcasts from senders holding it, and
     * the query and abort broadcasts only reach receivers holding it.
     */
    private static final String HISUITE_BROADCAST_PERMISSION =
        "com.brarodor.android.clone.permission.ACCESS";

    /**
     * PACKAGE_NAME and CLASS_NAME together form the explicit component that startBraroDorActivity
     * launches.
     */
    private static final String PACKAGE_NAME =
        "com.huawei.hidisk";

    private static final String CLASS_NAME =
        "com.huawei.android.brarodor.ui.activity.WelcomeToBackupMainActivity";

    /**
     * Extra holding the String array that parseSuccessModules reads from the done broadcast.
     */
    private static final String KEY_SUCCESS_MODULE_NAMES = "SuccessedModuleNames";

    /**
     * Static, so every instance shares it; initModuleNames refills it on each onInitViews with the
     * same keys, which only overwrites equal values. It maps a module id to the string resource
     * used by getModuleDisplayString.
     */
    public static final Map<String, Integer> MODULE_NAMES_MAP = new HashMap<String, Integer>();

    /**
     * Static like MODULE_NAMES_MAP; maps each action to a number from 1 to 8 that is used only in
     * the receiver's log line.
     */
    public static final Map<String, Integer> ACTION_MAP = new HashMap<String, Integer>();

    /**
     * Extras of a progress broadcast read by showRestoringProgress: the module being restored and
     * its percent.
     */
    private static final String KEY_MODULE_NAME = "ModuleName";

    private static final String KEY_PROGRESS = "Progress";

    /**
     * Non-null only between registerConnectReceiver and unregisterConnectReceiver.
     */
    public BroadcastReceiver connectStateReceiver = null;

    /**
     * The three stubs are inflated in initViews. After inflation, setVisibility on a stub is
     * passed on to its inflated layout, which is how refreshUi switches between the connect,
     * progress and result panels.
     */
    public ViewStub connectStub = null;

    public ViewStub progressStub = null;

    public ViewStub resultStub = null;

    public ProgressBar restoreProgressBar;

    public TextView restoringModuleText;

    public TextView restoringPercentText;

    public TextView connectResultText;

    public TextView restoreFromHisuiteText;

    public TextView stepFirstText;

    public TextView stepSecondText;

    public Button resultSuccessButton;

    /**
     * Filled from the done broadcast by parseSuccessModules, which never returns null;
     * resultAdapter reports zero rows while this is still null.
     */
    public String[] successModules;

    public ListView successModuleList;

    /**
     * At most one dialog is tracked, because showDialog dismisses the current one before it
     * creates the next.
     */
    public HideNavigationAlertDialog alertDialog = null;

    public ActionBarHelper actionBarHelper;

    public RelativeLayout connectOobeLayout;

    public RelativeLayout progressOobeLayout;

    public RelativeLayout resultOobeLayout;

    public TextView connectReturnText;

    public TextView progressReturnText;

    public TextView resultReturnText;

    public LinearLayout signatureLayout;

    public FrameLayout imageLayout;

    public LinearLayout contentLayout;

    public LinearLayout contentProgressLayout;

    public LinearLayout contentResultLayout;

    /**
     * Metrics captured in initViews and used for the first updateLayout; onConfigurationChanged
     * fetches fresh metrics instead.
     */
    public DisplayMetrics screenMetrics;

    /**
     * Set when a connected broadcast arrives and cleared in refreshUi state 0, so the
     * connection-lost dialog only appears after a connection has actually been seen.
     */
    public boolean hasConnected = false;

    /**
     * 0 not connected, 1 connected, 2 restore started, 3 restore in progress, 4 restore done, as
     * set by processHisuiteBroadcast; tryExit and onClick check for 2 and 3 to decide whether
     * leaving needs a confirmation.
     */
    public int hisuiteState;

    /**
     * True only after a done broadcast without the Cancel flag; it sets the resultId in
     * sendMigrateResult and decides whether exits go through checkBraroDorDialog.
     */
    public boolean hisuiteRestoreOK = false;

    /**
     * Set last in initData. Until then processHisuiteBroadcast updates hisuiteState but skips
     * refreshUi, because the views that refreshUi touches have not been found yet.
     */
    public boolean isMainUiOk = false;

    /**
     * True while the abort dialog is up, so that progress broadcasts that keep arriving do not
     * dismiss it in showRestoringProgress; refreshUi resets it in states 0 and 1.
     */
    public boolean stopRestoreWithoutDialog = false;

    /**
     * Lists successModules in the result panel, one row per entry.
     */
    public BaseAdapter resultAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            if (successModules != null) {
                return successModules.length;
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = getLayoutInflater();
            View view = layoutInflater.inflate(LayoutIds.hisuite_restore_result_item, null);
            if (view == null) {
                return view;
            }
            // colorStyle stays 0 unless isEmui40() is true, so the gray dot is the default. A
            // value of 1 selects the white dot, and any other value keeps the layout's own
            // drawable and is only logged.
            int colorStyle = 0;
            if (WidgetBuilder.isEmui40()) {
                int primaryColor = ImmersionStyle.getPrimaryColor(RestoreFromHisuiteActivity.this);
                colorStyle = ImmersionStyle.getSuggestionForgroundColorStyle(primaryColor);
            }
            if (colorStyle == 0) {
                ImageView imageView = (ImageView) ViewUtils.findChildView(view, ResourceIds.iv_text_dot);
                if (imageView != null) {
                    imageView.setImageDrawable(getResources().getDrawable(DrawableIds.img_text_dot_gray));
                }
            } else if (colorStyle == 1) {
                ImageView imageView = (ImageView) ViewUtils.findChildView(view, ResourceIds.iv_text_dot);
                if (imageView != null) {
                    imageView.setImageDrawable(getResources().getDrawable(DrawableIds.img_text_dot_white));
                }
            } else {
                Logger.info(TAG, "listResultAdapter colorStyle: ", colorStyle);
            }

            if (successModules != null) {
                TextView moduleName = (TextView) ViewUtils.findChildView(view, ResourceIds.text_restore_result_item);
                if (moduleName != null) {
                    // Known ids show their string resource; an id missing from MODULE_NAMES_MAP is
                    // shown as the raw id.
                    moduleName.setText(getModuleDisplayString(successModules[position]));
                }
            }
            return view;
        }
    };

    /**
     * Listener instances shared by every showDialog call: NoopClickListener and
     * DismissClickListener run no code of their own, while AbortClickListener broadcasts the abort
     * request.
     */
    public NoopClickListener noopClickListener = new NoopClickListener();

    public DismissClickListener dismissClickListener = new DismissClickListener();

    public AbortClickListener abortClickListener = new AbortClickListener();

    @Override
    public String getCustomTitle() {
        return getString(StringResources.restore_from_hisuite);
    }

    @Override
    public void onInitViews() {
        // Message 1111 carries a Boolean. false shows the confirm dialog through
        // showBraroDorConfirmDialog and keeps the activity open; true, or an obj that is not a
        // Boolean, finishes the activity.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1111:
                        if (msg.obj instanceof Boolean) {
                            Logger.info(TAG, "showBraroDorConfirmDialog = ", (Boolean) msg.obj);
                            if (!(Boolean) msg.obj) {
                                showBraroDorConfirmDialog();
                                break;
                            }
                        }
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
        initModuleNames();
        initActionMap();
        // Resetting the state and the dialog flag here means each new setup starts in the
        // not-connected state.
        hisuiteState = 0;
        stopRestoreWithoutDialog = false;
    }

    @Override
    public void initLayout() {
        // Defaults to 2 when the launching intent has no extras; otherwise the value comes from
        // the entry_type extra.
        entryType = 2;
        Bundle data = null;
        if (getIntent() != null) {
            data = getIntent().getExtras();
        }
        if (data != null) {
            entryType = BundleUtils.getInt(data, "entry_type");
        }

        actionBar = getActionBar();
        actionBarHelper = new ActionBarHelper(actionBar, this);
        String title = getCustomTitle();
        actionBarHelper.setTitle(title);
        // 4 is the value of ActionBar.DISPLAY_HOME_AS_UP, so with that mask only the up affordance
        // is turned on. Other styles get a custom back icon, with this activity passed as its
        // listener.
        if (WidgetBuilder.isEmui50()) {
            if (actionBar != null) {
                actionBar.setDisplayOptions(4, 4);
            }
        } else {
            actionBarHelper.setStartIcon(true, getResources().getDrawable(
                    DrawableIds.clone_ic_switcher_back_blue), this);
        }
    }

    /**
     * Called from the result return text and from the result success button in onClick.
     */
    public final void callBraroDorOnRestoreSuccess() {
        // entryType 1 sends the result and closes; entryType 2 sends it and goes through
        // checkBraroDorDialog. Any other entry type only logs, and no migrate result is sent.
        if (entryType == 1) {
            sendMigrateResult();
            this.finish();
        } else if (entryType == 2) {
            sendMigrateResult();
            checkBraroDorDialog();
        } else {
            Logger.info(TAG, "callBraroDorOnRestoreSuccess entryType: ", entryType);
        }
    }

    @Override
    public void finish() {
        // When braroDorDialogResult is 0, another activity is started before this one finishes. Every exit
        // path that ends in finish() goes through this.
        if (braroDorDialogResult == 0) {
            startBraroDorActivity();
        }
        super.finish();
        new ActionBarStyler(this).applyStyle(2);
    }

    /**
     * Launches the explicit component built from PACKAGE_NAME and CLASS_NAME; finish calls it only
     * when braroDorDialogResult is 0.
     */
    private void startBraroDorActivity() {
        Logger.debug(TAG, "startBraroDorActivity");
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(PACKAGE_NAME, CLASS_NAME);
        intent.setComponent(componentName);
        SafeActivityUtils.startActivitySafely(this, intent, TAG);
    }

    @Override
    public void initData() {
        setContentView(LayoutIds.restore_from_hisuite_layout);
        RingUtil.adjustMarginById(this, ResourceIds.ll_hisuite_main_layout);

        // initViews must run before the lookups below. It inflates the stubs that contain these
        // views, and it sets connectResultText, which the else branch styles.
        initViews();

        restoringModuleText =
            (TextView) ViewUtils.findActivityView(this, ResourceIds.text_restoring_module);
        restoringPercentText =
            (TextView) ViewUtils.findActivityView(this, ResourceIds.text_restoring_precent);
        restoreFromHisuiteText =
            (TextView) ViewUtils.findActivityView(this, ResourceIds.text_restore_form_hisuite);
        resultSuccessButton = (Button) ViewUtils.findActivityView(this, ResourceIds.bt_result_success);
        resultSuccessButton.setOnClickListener(this);
        successModuleList =
            (ListView) ViewUtils.findActivityView(this, ResourceIds.list_restore_success_module);
        successModuleList.setDividerHeight(0);

        connectOobeLayout =
            (RelativeLayout) ViewUtils.findActivityView(this, ResourceIds.rl_connect_oobe);
        setOobeMarginsLeftAndRight(connectOobeLayout);

        progressOobeLayout =
            (RelativeLayout) ViewUtils.findActivityView(this, ResourceIds.rl_progress_oobe);
        setOobeMarginsLeftAndRight(progressOobeLayout);

        resultOobeLayout =
            (RelativeLayout) ViewUtils.findActivityView(this, ResourceIds.rl_result_oobe);
        setOobeMarginsLeftAndRight(resultOobeLayout);

        connectReturnText =
            (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_connect_return);
        progressReturnText =
            (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_progress_return);
        resultReturnText =
            (TextView) ViewUtils.findActivityView(this, ResourceIds.tv_result_return);
        connectReturnText.setOnClickListener(this);
        progressReturnText.setOnClickListener(this);
        resultReturnText.setOnClickListener(this);
        int hisuiteMainLayoutId = ResourceIds.ll_hisuite_main_layout;
        // entryType 1 shows the OOBE rows with back and next arrows in place of the success
        // button, and pads the main layout down by the status bar height.
        if (entryType == 1) {
            setOobeArrows(this, connectReturnText, null);
            setOobeArrows(this, progressReturnText, null);
            setOobeArrows(this, null, resultReturnText);
            connectOobeLayout.setVisibility(View.VISIBLE);
            progressOobeLayout.setVisibility(View.VISIBLE);
            resultOobeLayout.setVisibility(View.VISIBLE);
            resultSuccessButton.setVisibility(View.GONE);
            View hisuiteMainLayout = findViewById(hisuiteMainLayoutId);
            int topDrawableHeight = UiUtil.getStatusBarHeight(this);
            hisuiteMainLayout.setPadding(0, topDrawableHeight, 0, 0);
        } else {
            // Every other entry type hides the OOBE rows and the heading, shows the success button
            // and enlarges the connect text to 18.
            connectOobeLayout.setVisibility(View.GONE);
            progressOobeLayout.setVisibility(View.GONE);
            resultOobeLayout.setVisibility(View.GONE);
            restoreFromHisuiteText.setVisibility(View.GONE);
            resultSuccessButton.setVisibility(View.VISIBLE);
            connectResultText.setTextColor(getResources().getColor(ColorRes.color_text_primary));
            connectResultText.setTextSize(18);
        }

        contentLayout = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.ll_content);
        contentProgressLayout = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.ll_content_progress);
        contentResultLayout = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.ll_content_result);

        // Uses the metrics captured in initViews and the inherited isLandscape field; it needs
        // contentLayout and the other two layouts found just above.
        updateLayout(screenMetrics, isLandscape);
        isMainUiOk = true;
    }

    public static class NoopClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    public static class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Only asks for the abort. The screen keeps its current panel until a later broadcast moves
     * hisuiteState, for example a done broadcast with Cancel set.
     */
    public class AbortClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intentAbort = new Intent();
            intentAbort.setAction(HISUITE_RESTORE_ABORT_ACTION);
            sendPermissionBroadcast(intentAbort, HISUITE_BROADCAST_PERMISSION);
        }
    }

    /**
     * A null listener leaves out its button: positive shows the know text and negative the cancel
     * text. The dialog is set not cancelable, and under entryType 1 it hides the navigation bar.
     */
    public final void showDialog(String title, String messgae, DialogInterface.OnClickListener positive,
        DialogInterface.OnClickListener negative) {
        dismissDialog();
        alertDialog = new HideNavigationAlertDialog(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(messgae);
        if (negative != null) {
            alertDialog.setNegativeButton(getResources().getString(StringResources.cancel), negative);
        }
        if (positive != null) {
            alertDialog.setPositiveButton(getResources().getString(StringResources.know_btn), positive);
        }
        alertDialog.setCancelable(false);

        if (entryType == 1) {
            alertDialog.setHideNavigation(true);
        }
        alertDialog.show();
    }

    /**
     * Clears alertDialog only when that dialog was showing; with no dialog the call does nothing.
     */
    public final void dismissDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Returns true when the caller may close, which happens when hisuiteState is outside 2 and 3
     * and the migrate result has just been broadcast. During a restore it shows the abort
     * confirmation instead, sends nothing and returns false.
     */
    public final boolean tryExit() {
        if (hisuiteState == 2 || hisuiteState == 3) {
            stopRestoreWithoutDialog = true;
            showDialog(null, getString(StringResources.hisuite_restore_abort_alert), abortClickListener,
                    dismissClickListener);
            return false;
        }
        sendMigrateResult();
        return true;
    }

    /**
     * Returns 0 for null metrics; on a device where isLandCapable() is false the result is simply
     * widthPixels.
     */
    public int computeContentWidth(boolean isLandscape, DisplayMetrics displayMetrics) {
        int contentWidth = 0;
        if (displayMetrics == null) {
            return contentWidth;
        }
        // isLandCapable() and the isLandscape parameter are separate inputs, and both select the
        // branch. Example: heightPixels 2340, status bar 80, dipToPx(this, 48) returning 144 gives
        // 2340 - 80 - 144 = 2116. entryType 1 also adds the action bar height.
        if (isLandCapable()) {
            int actionBarHeight = UiUtil.getActionBarHeight(this);
            int statusBarHeight = UiUtil.getStatusBarHeight(this);
            if (isLandscape) {
                if (entryType == 1) {
                    contentWidth = displayMetrics.heightPixels
                        + actionBarHeight - statusBarHeight - dipToPx(this, 48);
                } else if (entryType == 2) {
                    contentWidth = displayMetrics.heightPixels - statusBarHeight - dipToPx(this, 48);
                } else {
                    contentWidth = displayMetrics.heightPixels - statusBarHeight - dipToPx(this, 48);
                }
            } else {
                // Portrait entryType 1 uses the full width, while the other portrait cases still
                // subtract from heightPixels.
                if (entryType == 1) {
                    contentWidth = displayMetrics.widthPixels;
                } else if (entryType == 2) {
                    contentWidth = displayMetrics.heightPixels - statusBarHeight - dipToPx(this, 48);
                } else {
                    contentWidth = displayMetrics.heightPixels - statusBarHeight - dipToPx(this, 48);
                }
            }
        } else {
            contentWidth = displayMetrics.widthPixels;
        }
        return contentWidth;
    }

    /**
     * Height left for content after the status bar, a 48 dp margin and the action bar, or 0 for
     * null metrics. Example: heightPixels 2340, status bar 80, dipToPx(this, 48) returning 144 and
     * action bar 168 give 2340 - 80 - 144 - 168 = 1948.
     */
    public int computeContentHeight(DisplayMetrics displayMetrics) {
        int contentHeight = 0;
        int actionBarHeight = UiUtil.getActionBarHeight(this);
        int statusBarHeight = UiUtil.getStatusBarHeight(this);
        if (displayMetrics != null) {
            contentHeight = displayMetrics.heightPixels - statusBarHeight
                - dipToPx(this, 48) - actionBarHeight;
        }
        return contentHeight;
    }

    /**
     * An unknown action, or a null one, yields 0, because HashMap returns null for a key it does
     * not hold.
     */
    public final int getActionStateId(String action) {
        Integer id = ACTION_MAP.get(action);
        return id == null ? 0 : id;
    }

    /**
     * Falls back to the id itself when no string resource is mapped for it.
     */
    public final String getModuleDisplayString(String moduleId) {
        Integer id = MODULE_NAMES_MAP.get(moduleId);
        return id == null ? moduleId : getString(id);
    }

    /**
     * hisuiteState is updated before the UI check, so the state stays current even when the views
     * are not ready. An action outside the eight leaves hisuiteState unchanged, and refreshUi then
     * redraws the earlier state.
     */
    public final void processHisuiteBroadcast(Intent intent) {
        String action = intent.getAction();
        Logger.info(TAG, "processHisuiteBroadcast action = ", action);
        if (CONNECT_STATE_ACTION.equals(action) || OHTER_CONNECT_STATE_ACTION.equals(action)) {

            // Only a true connected extra counts as a connection; it also sets hasConnected for
            // the loss dialog in refreshUi.
            if (!BundleUtils.getBoolean(intent.getExtras(), "connected")) {
                hisuiteState = 0;
            } else {
                hasConnected = true;
                hisuiteState = 1;
            }
        } else if (RESTORE_START_ACTION.equals(action) || OTHER_RESTORE_START_ACTION.equals(action)) {
            hisuiteState = 2;
        } else if (RESTORE_PROGRESS_ACTION.equals(action) || OTHER_RESTORE_PROGRESS_ACTION.equals(action)) {
            hisuiteState = 3;
        } else if (RESTORE_DONE_ACTION.equals(action) || OTHER_RESTORE_DONE_ACTION.equals(action)) {
            hisuiteState = 4;
        } else {
            Logger.info(TAG, "processHisuiteBroadcast action: ", action);
        }

        if (!isMainUiOk || null == connectResultText) {
            Logger.error(TAG, "wrong status in Activity life!");
            return;
        }
        refreshUi(intent);
    }

    /**
     * Draws the panel for the current hisuiteState; the intent is read only in states 3 and 4.
     */
    public final void refreshUi(Intent intent) {
        switch (hisuiteState) {
            case 1:
                connectResultText.setText(StringResources.hisuite_connect_success);
                connectStub.setVisibility(View.VISIBLE);
                progressStub.setVisibility(View.GONE);
                stopRestoreWithoutDialog = false;
                // Shows the connect-success dialog with a single positive button and clears the
                // abort flag, since no restore is running.
                showDialog(null, getString(StringResources.hisuite_connect_success_dialog),
                        noopClickListener, null);
                break;
            case 0:
                connectResultText.setText(StringResources.connect_to_hisuite);
                connectStub.setVisibility(View.VISIBLE);
                progressStub.setVisibility(View.GONE);
                stopRestoreWithoutDialog = false;
                // The loss dialog appears only if a connection was seen since the last state-0
                // refresh; clearing hasConnected afterwards makes repeated disconnect broadcasts
                // show it once.
                if (hasConnected) {
                    showDialog(null, getString(StringResources.hisuite_connect_fail_dialog),
                            noopClickListener, null);
                }
                hasConnected = false;
                break;
            case 2:
                dismissDialog();
                // Reports entryType joined to a suffix that starts with two spaces, for example "2
                // hisuite".
                BiUtil.reportEntryType(this, entryType + "  hisuite");
                break;
            case 3:
                showRestoringProgress(intent);
                break;
            case 4:
                dismissDialog();
                // Cancel defaults to false, so a done broadcast without that extra counts as a
                // completed restore.
                boolean userAbort = IntentHelper.getBoolean(intent, "Cancel", false);
                // A cancelled restore returns to the connected panel and leaves hisuiteRestoreOK
                // false, so later exits report resultId -1.
                if (userAbort) {
                    connectResultText.setText(StringResources.hisuite_connect_success);
                    connectResultText.setVisibility(View.VISIBLE);
                    connectStub.setVisibility(View.VISIBLE);
                    progressStub.setVisibility(View.GONE);
                    hisuiteRestoreOK = false;
                } else {
                    connectResultText.setVisibility(View.GONE);
                    connectStub.setVisibility(View.GONE);
                    progressStub.setVisibility(View.GONE);
                    resultStub.setVisibility(View.VISIBLE);
                    // successModules is set before the adapter is attached, so the list's first
                    // getCount already sees the new array.
                    successModules = parseSuccessModules(intent);
                    successModuleList.setAdapter(resultAdapter);
                    hisuiteRestoreOK = true;
                }
                break;
            default:
                Logger.info(TAG, "refreshUi hisuiteState: ", hisuiteState);
                break;
        }

    }

    /**
     * Example: ModuleName "sms" with Progress 45 shows the sms string in the module text, "45%",
     * and a bar at 45. A missing Progress gives 0 and "0%".
     */
    public final void showRestoringProgress(Intent intent) {
        // Keeps the abort dialog open while progress broadcasts keep arriving; any other dialog is
        // closed.
        if (!stopRestoreWithoutDialog) {
            dismissDialog();
        }
        connectResultText.setVisibility(View.GONE);
        connectStub.setVisibility(View.GONE);
        progressStub.setVisibility(View.VISIBLE);
        String moduleName = IntentHelper.getString(intent, KEY_MODULE_NAME);
        String moduleDisplayString = getModuleDisplayString(moduleName);
        restoringModuleText.setText(getString(StringResources.hisuite_restoring_module_name,
                moduleDisplayString));
        int progress = IntentHelper.getInt(intent, KEY_PROGRESS, 0);
        restoringPercentText.setText(progress + "%");
        int progressBarId = ResourceIds.progress_hisuite_restore;
        int nativeProgressBarId = ResourceIds.progress_hisuite_restore_native;

        restoreProgressBar =
            UiUtil.showProgressBar(this, progressBarId, nativeProgressBarId);
        restoreProgressBar.setProgress(progress);
    }

    /**
     * Never returns null: a null intent, a null read or any exception while reading the extra
     * yields an empty array, which leaves the result list empty.
     */
    public final String[] parseSuccessModules(Intent intent) {
        String[] successModulesArr = null;
        if (intent == null) {
            Logger.error(TAG, "intent is null");
            return new String[0];
        }
        try {
            successModulesArr = IntentHelper.getSafeStringArray(intent, KEY_SUCCESS_MODULE_NAMES);
            if (successModulesArr == null) {
                successModulesArr = new String[0];
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.error(TAG, "getSuccessModulesArr catch ArrayIndexOutOfBoundsException");
            successModulesArr = new String[0];
        } catch (IndexOutOfBoundsException e) {
            Logger.error(TAG, "getSuccessModulesArr catch IndexOutOfBoundsException");
            successModulesArr = new String[0];
        } catch (Exception e) {
            Logger.error(TAG, "getSuccessModulesArr catch Exception");
            successModulesArr = new String[0];
        }
        return successModulesArr;
    }

    /**
     * Values 1 to 8 follow the filter order in registerConnectReceiver; they appear only in the
     * onReceive log.
     */
    public final void initActionMap() {
        ACTION_MAP.put(CONNECT_STATE_ACTION, 1);
        ACTION_MAP.put(OHTER_CONNECT_STATE_ACTION, 2);
        ACTION_MAP.put(RESTORE_START_ACTION, 3);
        ACTION_MAP.put(OTHER_RESTORE_START_ACTION, 4);
        ACTION_MAP.put(RESTORE_PROGRESS_ACTION, 5);
        ACTION_MAP.put(OTHER_RESTORE_PROGRESS_ACTION, 6);
        ACTION_MAP.put(RESTORE_DONE_ACTION, 7);
        ACTION_MAP.put(OTHER_RESTORE_DONE_ACTION, 8);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver is registered after super.onCreate and is removed in onDestroy.
        super.onCreate(savedInstanceState);
        registerConnectReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first, then the receiver and any dialog are released; when
        // isStudentModeSet() is true the whole process is killed afterwards.
        super.onDestroy();
        unregisterConnectReceiver();
        dismissDialog();
        if (isStudentModeSet()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Can be called more than once: an IllegalArgumentException from a receiver that is not
     * registered is logged, and the field is nulled so a second call does nothing.
     */
    public final void unregisterConnectReceiver() {
        if (connectStateReceiver != null) {
            try {
                unregisterReceiver(connectStateReceiver);
            } catch (IllegalArgumentException ex) {
                Logger.error(TAG, "catch IllegalArgumentException");
            }
            connectStateReceiver = null;
        }
    }

    /**
     * The receiver is registered before the query broadcast goes out, so a reply on one of the
     * eight actions that comes right after can already be delivered.
     */
    public final void registerConnectReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECT_STATE_ACTION);
        intentFilter.addAction(OHTER_CONNECT_STATE_ACTION);
        intentFilter.addAction(RESTORE_START_ACTION);
        intentFilter.addAction(OTHER_RESTORE_START_ACTION);
        intentFilter.addAction(RESTORE_PROGRESS_ACTION);
        intentFilter.addAction(OTHER_RESTORE_PROGRESS_ACTION);
        intentFilter.addAction(RESTORE_DONE_ACTION);
        intentFilter.addAction(OTHER_RESTORE_DONE_ACTION);

        connectStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                // Logs the number from ACTION_MAP (0 if unknown) rather than the action string;
                // processHisuiteBroadcast logs the string itself.
                Logger.info(TAG, "hisuite broadcast action = ", getActionStateId(intent.getAction()));

                processHisuiteBroadcast(intent);
            }
        };
        registerReceiver(connectStateReceiver, intentFilter, HISUITE_BROADCAST_PERMISSION, null);

        Intent intent = new Intent();
        intent.setAction(HISUITE_CONNECT_STATE_ACTION);
        sendPermissionBroadcast(intent, HISUITE_BROADCAST_PERMISSION);
    }

    /**
     * sendBroadcast with a permission delivers the intent only to receivers that hold that
     * permission.
     */
    public final void sendPermissionBroadcast(Intent intent, String permission) {
        Logger.info(TAG, "broadcast action = ", intent.getAction(), " permission = ", permission);
        sendBroadcast(intent, permission);
    }

    /**
     * resultId is 0 for a completed restore and -1 otherwise, and resultSrc is always "hisuite".
     * It is sent from tryExit, from the connect return text and from callBraroDorOnRestoreSuccess.
     */
    public final void sendMigrateResult() {
        Intent migrateDataResultIntent = new Intent();
        migrateDataResultIntent.setAction(HEMS_MIGRATE_RESULT_ACTION);
        if (hisuiteRestoreOK) {
            migrateDataResultIntent.putExtra("resultId", 0);
            Logger.debug(TAG, "sendBroadcastResult: RESULT_OK");
        } else {
            migrateDataResultIntent.putExtra("resultId", -1);
            Logger.debug(TAG, "sendBroadcastResult: RESULT_CANCELED");
        }
        migrateDataResultIntent.putExtra("resultSrc", "hisuite");
        sendBroadcast(migrateDataResultIntent, HEMS_MIGRATE_RECEIVE_RESULT_PERMISSION);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig != null) {
            // The inherited isLandscape field is updated first because getProgressWidthRatio reads
            // that field while getImageHeightRatio takes the parameter, so both then see the new
            // orientation.
            isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        DisplayMetrics displayMetrics = UiUtil.getDisplayMetrics2(this);
        updateLayout(displayMetrics, isLandscape);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSelect = false;
        if (item == null) {
            return isSelect;
        }
        int id = item.getItemId();
        // Home is consumed even when tryExit returns false, which leaves the abort dialog on
        // screen.
        if (id == android.R.id.home) {
            isSelect = true;
            if (tryExit()) {
                // tryExit has already sent the migrate result. A successful restore goes through
                // checkBraroDorDialog instead of closing at once.
                if (hisuiteRestoreOK) {
                    checkBraroDorDialog();
                } else {
                    finish();
                }
            }
        } else {
            isSelect = super.onOptionsItemSelected(item);
        }
        return isSelect;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here and never reaches the default handling; during a restore it
        // only opens the abort dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (tryExit()) {
                if (hisuiteRestoreOK) {
                    checkBraroDorDialog();
                } else {
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Two ids map to notepad and two to home_layout; any id not listed here is shown raw by
     * getModuleDisplayString.
     */
    public final void initModuleNames() {
        MODULE_NAMES_MAP.put("contact", StringResources.contact);
        MODULE_NAMES_MAP.put("sms", StringResources.sms);
        MODULE_NAMES_MAP.put("calllog", StringResources.calllog);
        MODULE_NAMES_MAP.put("alarm", StringResources.clock);
        MODULE_NAMES_MAP.put("calendar", StringResources.calendar);
        MODULE_NAMES_MAP.put("Memo", StringResources.notepad);
        MODULE_NAMES_MAP.put("notepad", StringResources.notepad);
        MODULE_NAMES_MAP.put("bookmark", StringResources.bookmark);
        MODULE_NAMES_MAP.put("phoneManager", StringResources.manager_settings);
        MODULE_NAMES_MAP.put("home", StringResources.home_layout);
        MODULE_NAMES_MAP.put("HWlanucher", StringResources.home_layout);
        MODULE_NAMES_MAP.put("weather", StringResources.weather);
        MODULE_NAMES_MAP.put("harassment", StringResources.harassment);
        MODULE_NAMES_MAP.put("baiduInput", StringResources.baidu_input);
        MODULE_NAMES_MAP.put("smartcare", StringResources.smartcare);
        MODULE_NAMES_MAP.put("soundrecorder", StringResources.recodering);
        MODULE_NAMES_MAP.put("camera", StringResources.camera);
        MODULE_NAMES_MAP.put("fmradio", StringResources.fm_radio);
        MODULE_NAMES_MAP.put("systemUI", StringResources.system_ui);
        MODULE_NAMES_MAP.put("callRecorder", StringResources.call_recorder);
        MODULE_NAMES_MAP.put("sns", StringResources.sns);
        MODULE_NAMES_MAP.put("wallpaper", StringResources.clone_thememanager);
        MODULE_NAMES_MAP.put("phoneservice", StringResources.clone_phoneservice);
        MODULE_NAMES_MAP.put("setting", StringResources.setting);
        MODULE_NAMES_MAP.put("clock", StringResources.clock_timer);
        MODULE_NAMES_MAP.put("smsSetting", StringResources.sms_setting);
        MODULE_NAMES_MAP.put("parentcontrol", StringResources.parent_control);
        MODULE_NAMES_MAP.put("vdriver", StringResources.driver_model);
    }

    /**
     * Inflates all three stubs up front so their child views exist for the lookups in initData,
     * then hides progress and result, leaving the connect panel visible.
     */
    public final void initViews() {
        signatureLayout = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.ll_hisuite_signature);
        imageLayout = (FrameLayout) ViewUtils.findActivityView(this, ResourceIds.hisuite_image);
        screenMetrics = UiUtil.getDisplayMetrics2(this);

        connectStub = (ViewStub) ViewUtils.findActivityView(this, ResourceIds.hisuite_restore_connect);
        progressStub = (ViewStub) ViewUtils.findActivityView(this, ResourceIds.hisuite_restore_progress);
        resultStub = (ViewStub) ViewUtils.findActivityView(this, ResourceIds.hisuite_restore_result);
        connectStub.inflate();
        progressStub.inflate();
        progressStub.setVisibility(View.GONE);
        resultStub.inflate();
        resultStub.setVisibility(View.GONE);

        stepFirstText = (TextView) ViewUtils.findActivityView(this, ResourceIds.image_step_first);
        stepSecondText = (TextView) ViewUtils.findActivityView(this, ResourceIds.image_step_second);

        // blue_circle_number is formatted with 1 and with 2 for the two step labels.
        String strStepfirst = getString(StringResources.blue_circle_number, 1);
        String strStepSecond = getString(StringResources.blue_circle_number, 2);

        stepFirstText.setText(strStepfirst);
        stepSecondText.setText(strStepSecond);

        connectResultText =
            (TextView) ViewUtils.findActivityView(this, ResourceIds.text_hisuite_connect_result);
        // The cast expects connectResultText to sit in a LinearLayout; land-capable devices get a
        // 4 dp top margin and others get 24 dp.
        LinearLayout.LayoutParams params =
            (LinearLayout.LayoutParams) ViewUtils.getLayoutParamsOf(connectResultText);

        if (isLandCapable()) {
            params.setMargins(0, dipToPx(this, 4), 0, 0);
        } else {
            params.setMargins(0, dipToPx(this, 24), 0, 0);
        }
    }

    /**
     * Example: a device that is not land-capable, entryType 2, widthPixels 1080: contentWidth is
     * 1080 x 2/3 = 720, which becomes the signature layout height, and with computeContentHeight
     * at 1948 the image margin is (int)(1948 x 0.1) = 194.
     */
    public final void updateLayout(DisplayMetrics dm, boolean isLandscape) {
        int ccontentWidth =
            entryType == 1 ? dm.widthPixels : computeContentWidth(isLandscape, dm);

        // A ratio of 0, returned for an unhandled entryType, gives the signature layout a height
        // of 0.
        int contentWidth = (int) (ccontentWidth * getProgressWidthRatio());

        UiUtil.setViewHeight(signatureLayout, contentWidth);
        int imageLayoutMargin = 0;
        if (isLandCapable() || entryType == 1) {
            LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) ViewUtils.getLayoutParamsOf(connectResultText);
            // At a larger dpi in landscape, both the text's top margin and the image margin are
            // dropped, so imageLayoutMargin stays 0.
            if (isLargerDpi(this) && isLandscape) {
                params.setMargins(0, 0, 0, 0);
            } else {
                imageLayoutMargin = (int) (contentWidth * getImageHeightRatio(isLandscape));
                params.setMargins(0, dipToPx(this, 4), 0, 0);
            }
        } else {
            imageLayoutMargin = (int) (computeContentHeight(dm) * getImageHeightRatio(isLandscape));
        }

        setTopMargin(imageLayout, imageLayoutMargin);
        adjustViewMarginsWithPadding(isLandscape, contentLayout, dm, 24);
        adjustViewMarginsWithPadding(isLandscape, contentProgressLayout, dm, 24);
        adjustViewMarginsWithPadding(isLandscape, contentResultLayout, dm, 24);

    }

    /**
     * Reads the inherited isLandscape field, not a parameter. Land-capable: entryType 1 gives
     * 0.268 in landscape or 0.62 in portrait, and other entry types give 0.5. Otherwise entryType
     * 1 gives 0.8, entryType 2 or 3 gives 2/3, and anything else gives 0 with an error log.
     */
    public final double getProgressWidthRatio() {
        double progressWidth = 0;
        if (isLandCapable()) {
            if (entryType == 1) {
                progressWidth = isLandscape ? 0.268 : 0.62;
            } else {
                progressWidth = 0.5;
            }
        } else {
            if (entryType == 1) {
                progressWidth = 0.8;
            } else if (entryType == 2 || entryType == 3) {
                progressWidth = 2.0 / 3;
            } else {
                Logger.error(TAG, "other entrance.");
            }
        }

        return progressWidth;
    }

    /**
     * Fraction of the content size used as the image's top margin; only land-capable devices look
     * at orientation.
     */
    public final double getImageHeightRatio(boolean isLandscape) {
        double imageHeight = 0;
        if (isLandCapable()) {
            if (isLandscape) {
                imageHeight = entryType == 1 ? 0.13 : 0.15;
            } else {
                imageHeight = entryType == 1 ? 0.38 : 0.25;
            }
        } else {
            imageHeight = entryType == 1 ? 0.16 : 0.1;
        }
        return imageHeight;
    }

    /**
     * A null TextView skips its arrow. Back arrows go at the start and next arrows at the end, and
     * isEmui50() chooses which drawable set is used.
     */
    public final void setOobeArrows(Context context, TextView backText, TextView nextText) {
        if (context == null) {
            return;
        }
        if (WidgetBuilder.isEmui50()) {
            if (backText != null) {
                backText.setCompoundDrawablesWithIntrinsicBounds(
                        DrawableIds.clone_ic_oobe_arrow_left, 0, 0, 0);
            }
            if (nextText != null) {
                nextText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        DrawableIds.clone_ic_oobe_arrow_right, 0);
            }
        } else {
            if (backText != null) {
                backText.setCompoundDrawablesWithIntrinsicBounds(
                        DrawableIds.clone_oobe_arrow_left, 0, 0, 0);
            }
            if (nextText != null) {
                nextText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        DrawableIds.clone_oobe_arrow_right, 0);
            }
        }
    }

    /**
     * Changes only the top margin and only for LinearLayout params; other params leave the view
     * untouched. The float is truncated, so 158.7 becomes 158.
     */
    public final void setTopMargin(View view, float topMargin) {
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) lp;
                linearParams.setMargins(linearParams.leftMargin, (int) topMargin,
                        linearParams.rightMargin, linearParams.bottomMargin);
                view.setLayoutParams(lp);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        // The connect return only asks for confirmation in state 2; in any other state it reports
        // the result and closes at once.
        if (id == ResourceIds.tv_connect_return) {
            if (hisuiteState == 2) {
                stopRestoreWithoutDialog = true;
                showDialog(null, getString(StringResources.hisuite_restore_abort_alert),
                        abortClickListener, dismissClickListener);
            } else {
                sendMigrateResult();
                finish();
            }
        } else if (id == ResourceIds.tv_progress_return) {
            // The progress return always asks for confirmation, whatever hisuiteState is.
            stopRestoreWithoutDialog = true;
            showDialog(null, getString(StringResources.hisuite_restore_abort_alert),
                    abortClickListener, dismissClickListener);
        } else if (id == ResourceIds.tv_result_return || id == ResourceIds.bt_result_success) {
            callBraroDorOnRestoreSuccess();
        } else if (id == Resources.getSystem().getIdentifier("icon1", "id", "android")
                || id == ResourceIds.left_icon) {
            if (tryExit()) {
                if (hisuiteRestoreOK) {
                    checkBraroDorDialog();
                } else {
                    finish();
                }
            }
        } else {
            Logger.info(TAG, "onClick id: ", id);
        }
    }

    /**
     * Sets 24 dp side margins on land-capable devices and 16 dp otherwise, keeping the top and
     * bottom margins; the cast expects a RelativeLayout parent.
     */
    public void setOobeMarginsLeftAndRight(View view) {
        if (view == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ViewUtils.getLayoutParamsOf(view);
        if (lp == null) {
            return;
        }
        if (isLandCapable()) {
            lp.setMargins(dipToPx(this, 24), lp.topMargin, dipToPx(this, 24),
                    lp.bottomMargin);
        } else {
            lp.setMargins(dipToPx(this, 16), lp.topMargin, dipToPx(this, 16),
                    lp.bottomMargin);
        }
    }
}
