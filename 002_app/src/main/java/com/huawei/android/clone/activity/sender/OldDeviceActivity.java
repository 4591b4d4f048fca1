/*
 * Runs the sending phone's side of a phone-to-phone clone, from finding the receiving phone to
 * handing off to data selection or transfer. onCreate passes uiHandler to OldDeviceLogic, builds a
 * QuavaLixManager and starts ConnectThread; onResume starts the Wi-Fi scan and onPause stops it.
 * Scan results, handshake replies, password checks and upgrade progress all arrive as numbered
 * messages on uiHandler, which redraws the paged device list, opens dialogs or starts another
 * activity. A tap on a device leads to the password dialog, then connectDevice and
 * connectWifiHotspot. Dialog listeners and handlers share selectedDevice, resumable,
 * hasUncompleteTask and the dialog fields, so the flags one path sets steer the next.
 */
package com.huawei.android.clone.activity.sender;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.backup.base.R;
import com.huawei.android.backup.service.clone.protocol.util.ShakeHandParser;
import app.region.RegionUtils;
import com.huawei.android.clone.cloneprotocol.protocol.CloneProtOldPhoneAgent;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import app.backup2.SpaceCache;
import app.clone2.DataCache;
import app.hotspot.WifiHotspotManager;
import app.prefs.NamedPrefs;
import app.quavalix.QuavaLixManager;
import app.transfer.BreakpointManager;
import app.transfer.OldDeviceLogic;
import app.transfer.OldDeviceLogic.HostInfo;
import app.util3.NumberParser;
import device.wifi.ConnectDataCache;
import com.huawei.android.clone.view.HelpDialog;
import com.huawei.android.clone.view.ProgressOverlay;
import com.huawei.android.common.activity.BaseActivity;
import app.log.Logger;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OldDeviceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "OldDeviceActivity";

    /**
     * Fills the length placeholder in the password hint and in the wrong-password toast.
     * PasswordWatcher checks the length with its own literal 8, so both must be changed together.
     */
    private static final int PASSWORD_LENGTH = 8;

    /**
     * Set by connectDevice and by ConnectClickListener. startConnect and ConnectDialogListener
     * read its ssid, so one of those two must have run before either reads it.
     */
    private HostInfo selectedDevice;

    private TextView chooseDeviceText;

    private TextView deviceNameView;

    private TextView displayPassView;

    /**
     * Replaced each time showPasswordDialog inflates a new dialog. The confirm and cancel
     * listeners and the eye toggle all act on whichever field is current.
     */
    EditText passwordEdit;

    private TextView searchTipsView;

    private LinearLayout pointGroup;

    private HwProgressDialogInterface progressDialog;

    private ImageView devicePortrait;

    /**
     * Has one worker thread. onInitViews schedules SearchAnimTask on it every 600 ms, and
     * onDestroy stops it with shutdownNow.
     */
    private ScheduledThreadPoolExecutor searchExecutor = new ScheduledThreadPoolExecutor(1);

    int searchIndex = 0;

    private QuavaLixManager connectionManager = null;

    /**
     * Holds one indicator image per page of the device pager, in page order. PageChangeListener
     * indexes it by page number, so its size has to match pageList.
     */
    private ArrayList dotViews;

    /**
     * Flipped by each click on the eye layout in the password dialog. The same value then drives
     * both the eye icon and the text transformation.
     */
    private boolean passwordVisible = false;

    private RelativeLayout searchAnimLayout;

    private View searchAnimView;

    private RelativeLayout hotsList;

    private HwDialogInterface passwordDialog;

    private LinearLayout connectBySelfLayout;

    int pageIndex = 0;

    ViewPager viewPager;

    /**
     * Holds the page views handed to DevicePagerAdapter, with up to three device rows per page.
     * onDestroy clears it and sets it to null.
     */
    ArrayList pageList;

    /**
     * Holds the devices in display order. Each icon's tag is an index into this list, so its order
     * must not change while the pages are showing.
     */
    ArrayList devices;

    /**
     * Takes the result of isSameDeviceList for each new scan. The list is rebuilt and faded in
     * only when the scan result changed.
     */
    private boolean animate;

    /**
     * Holds the continue-or-discard dialog from showContinueTaskDialog. Message 2148 dismisses it
     * before the abort dialog replaces it.
     */
    private HwDialogInterface reconnectDialog = null;

    private View titleView;
    private ProgressOverlay titleOverlay;

    /**
     * Keeps the pending task so that message 2149 can offer it again after the abort dialog
     * closes. hasUncompleteTask stays true until the user keeps or discards the task, and onResume
     * does not restart scanning while it is true.
     */
    private CloneProtDataDefine.UncompleteTaskInfo uncompleteInfo = null;
    private boolean hasUncompleteTask = false;

    /**
     * Chooses what handleRetry does. When true, the connection is torn down through
     * resetConnection. When false, a failure path has already cut the connection and restarted the
     * scan, so only the search and the progress dialog are handled.
     */
    private boolean resumable = true;
    private HwDialogInterface abortDialog = null;
    /**
     * One listener instance serves every abort dialog, because it holds no per-dialog state.
     */
    private CancelAbortListener abortListener = new CancelAbortListener();

    /**
     * Attached to every device icon that addDeviceItems creates, so it is shared across all pages.
     */
    View.OnTouchListener iconTouchListener = new IconTouchListener(this);

    View.OnTouchListener itemTouchListener = new ItemTouchListener(this);

    /**
     * Offered once when the phone is already on a network at resume. OK leads to
     * ConnectClickListener, which rebuilds selectedDevice from the current SSID, and Cancel only
     * closes the dialog.
     */
    protected void showAlreadyConnectedDialog() {
        HwDialogInterface mDialog = WidgetBuilder.createDialog(this);
        mDialog.setTitle(getResources().getString(R.string.dialog_title));
        String content;
        // The network is called "wifi" in the message unless RegionUtils reports a WLAN region or
        // the language is German, in which case it is called "wlan". The other two arguments are
        // the same in both cases.
        if (!RegionUtils.isWlanRegion() && !Locale.getDefault().getLanguage().equals("de")) {
            content = String.format(getString(R.string.has_allready_connected_new),
                    getString(R.string.wifi),
                    getString(R.string.phone_clone_app_name),
                    getString(R.string.next_btn));
        } else {
            content = String.format(getString(R.string.has_allready_connected_new),
                    getString(R.string.wlan),
                    getString(R.string.phone_clone_app_name),
                    getString(R.string.next_btn));
        }

        if (content != null) {
            mDialog.setMessage(content);
        }
        mDialog.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogDismissListener(mDialog));
        mDialog.setPositiveButton(getResources().getString(R.string.btn_ok),
                new ConnectClickListener(mDialog));
        mDialog.setCancelable(false);
        showDialog((Dialog) mDialog);
    }

    long startTime;

    /**
     * Stops showAlreadyConnectedDialog from opening again on every resume. openWifiSettings clears
     * it, so returning from system settings while connected offers the dialog again.
     */
    private boolean dialogShown;

    /**
     * Messages with what 1, 2 and 3 reveal and animate circles 1, 3 and 2 in that order, so the
     * ripples can be started at different times. Any other value is ignored.
     */
    Handler animationHandler = new AnimationHandler();

    /**
     * Converts dp to pixels and rounds half up by adding 0.5 before the int cast. For example, 3
     * dp at density 1.5 gives 4.5 + 0.5 = 5.0, which is 5 px.
     */
    private int dpToPx(Context context, float f) {
        return (int) ((f * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    private HwDialogInterface sdcardDialog = null;

    private ImageView searchCircle;
    private ImageView searchCircle1;
    private ImageView searchCircle2;
    private ImageView searchCircle3;

    /**
     * Built while the activity is constructed on the main thread, so every message posted to it by
     * OldDeviceLogic, the agents or the connection manager runs on the UI thread. It can therefore
     * touch views directly.
     */
    Handler uiHandler = new UiHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.clone_olddevice_activity);
        super.onCreate(savedInstanceState);

        // OldDeviceLogic receives the handler before any scan starts, because onResume calls
        // startScanWifi later and the results are delivered to this handler.
        OldDeviceLogic.getInstance().initOldDevice(uiHandler, getApplicationContext());
        connectionManager = createConnectionManager(this, uiHandler, true);
        new Thread(new ConnectThread(this)).start();
    }

    protected QuavaLixManager createConnectionManager(Context context, Handler uiHandler,
                                                             boolean isOldPhone) {
        return new QuavaLixManager(context, uiHandler, isOldPhone);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the already-connected prompt at most once until dialogShown is cleared again.
        if (OldDeviceLogic.getInstance().isConnected() && !dialogShown) {
            showAlreadyConnectedDialog();
            dialogShown = true;
        }

        // While a continue-task prompt is waiting for an answer, scanning stays off so that new
        // device lists do not arrive behind the dialog.
        if (!hasUncompleteTask) {
            OldDeviceLogic.getInstance().startScanWifi();
            startNetworkSearch();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops scanning whenever the screen is not in front. onResume starts it again.
        OldDeviceLogic.getInstance().shutdownScanWifi();
        stopNetworkSearch();
    }

    @Override
    public void initData() {
    }

    @Override
    public void onPrepareUi() {
        super.onPrepareUi();
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void initLayout() {
    }

    /**
     * strID is the handshake string from the other phone. When ShakeHandParser accepts it, the
     * capacity check result is sent first and then the handshake, using the second parsed element.
     * When the parser returns null, the connection is cut, the scan restarts, and resumable is
     * cleared so a later retry message does not tear down again.
     */
    private void handlePasswordCheck(String strID) {
        String[] strArray = ShakeHandParser.parse(strID);

        if (strArray != null) {
            CloneProtOldPhoneAgent.getInstance().sendPasswordCheckOk(DataCache.getInstance().getOldPhoneCapacity());
            // Needs at least two elements in the parsed array, because element 1 is sent as the
            // handshake value.
            CloneProtOldPhoneAgent.getInstance().shakeHand(strArray[1]);

        } else {
            showProgressDialog(getResources().getString(R.string.clone_connect_failed));
            resumable = false;
            OldDeviceLogic.getInstance().cutCurrentConnection();
            OldDeviceLogic.getInstance().startScanWifi();
        }
    }

    /**
     * Replaces this screen with the search-failure screen, so this activity finishes and does not
     * stay in the back stack.
     */
    protected void startSearchWifiFail() {
        Intent intent = new Intent();
        intent.setClass(this, SearchWifiFailActivity.class);
        startActivity(intent);
        finish();
    }

    // Returns true when the device list differs from the last one.
    private boolean isSameDeviceList(Collection<HostInfo> nowDevices,
                                     Collection<HostInfo> lastDevices) {
        // Edge cases: both null means no change; exactly one null means changed. Lists of equal
        // size are changed only when some current entry is missing from the last one. Membership
        // uses HostInfo equality.
        if (nowDevices == null) {
            return lastDevices != null;
        } else if (lastDevices == null) {
            return true;
        } else if (nowDevices.size() != lastDevices.size()) {
            return true;
        }
        // Example: now [A, B] and last [B, A] have the same size and every entry is found, so the
        // result is false and nothing is redrawn. Now [A, C] and last [A, B] gives true because C
        // is missing. Only the current list is checked against the last one, so now [A, A] and
        // last [A, B] also gives false.
        for (HostInfo info : nowDevices) {
            if (!lastDevices.contains(info)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The progress dialog is closed before this activity finishes, so it does not stay attached to
     * a finishing window.
     */
    private void startDataSelect() {
        dismissProgressDialog();
        Logger.info(TAG, "start DataSelectActivity");
        Intent intent = new Intent().setClass(this, OldPhoneGridSelectDataActivity.class);
        startActivity(intent);
        finish();
    }

    class AnimationHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    searchCircle1.setVisibility(View.VISIBLE);
                    animateCircle(searchCircle1);
                    break;
                case 2:
                    searchCircle3.setVisibility(View.VISIBLE);
                    animateCircle(searchCircle3);
                    break;
                case 3:
                    searchCircle2.setVisibility(View.VISIBLE);
                    animateCircle(searchCircle2);
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Each message goes to handleCommonMessage first. handleDialogMessage runs only if that
     * returned false, because || stops at the first true, and the switch below runs only if both
     * returned false. A code listed in an earlier stage therefore hides the same code in a later
     * one.
     */
    class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Logger.debug(TAG, "uiHandler message : " + msg.what);

            if (handleCommonMessage(msg) || handleDialogMessage(msg)) {
                // do nothing
            } else {
                switch (msg.what) {
                    case 1801:
                        handleUpgradeCancel(msg);
                        break;
                    case 1802:
                        handleUpgradeResult(msg);
                        break;
                    case 2051:
                        // Resets the screen to the searching state by clearing the device and page
                        // lists and hiding the pager. lastDevices is left as it is.
                        setChooseDeviceText(getResources()
                                .getString(R.string.searching_newphone));
                        if (devices != null) {
                            devices.clear();
                        }
                        if (pageList != null) {
                            pageList.clear();
                        }
                        if (viewPager != null) {
                            viewPager.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 2052:
                        startDataSelect();
                        break;
                    case 2054:
                        // msg.obj must be a String. A null value passes the cast, and
                        // ShakeHandParser then decides the outcome.
                        String strID = (String) msg.obj;
                        handlePasswordCheck(strID);
                        break;
                    case 2055:
                        startNetworkSearch();
                        break;
                    case 2056:
                        CloneProtDataDefine.UncompleteTaskInfo info = (CloneProtDataDefine.UncompleteTaskInfo) msg.obj;
                        handleUncompleteTask(info);
                        break;
                    case 2113:
                        startExecuteActivity();
                        break;
                    case 2140:
                        // Ends the FTP client side and resets the sync state, without changing the
                        // scan or the connection.
                        connectionManager.stopFtpClient();
                        connectionManager.cancelClientProgress();
                        connectionManager.resetSyncState();
                        break;
                    case 2142:
                    case 2145:
                        // Both codes reveal the manual-connect link that onInitViews hid at start.
                        connectBySelfLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2147:
                        handleSearchFinished();
                        break;
                    case 2200:
                        DataCache.getInstance().setNewAppInfo((CloneProtDataDefine.PhoneCloneAppInfo) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Returns false only from the default branch, so any code listed here ends the dispatch
         * after its branch.
         */
        private boolean handleCommonMessage(Message msg) {
            boolean handled = true;
            switch (msg.what) {
                case 2100:
                    handleDeviceName();
                    break;
                case 2134:
                    handleRetryConnect(msg);
                    break;
                case 2102:
                    // resumable is set back to true before leaving, because this path cuts the
                    // connection and restarts the scan itself before moving to the search-failure
                    // screen.
                    OldDeviceActivity.this.resumable = true;
                    OldDeviceLogic.getInstance().cutCurrentConnection();
                    OldDeviceLogic.getInstance().startScanWifi();
                    startSearchWifiFail();
                    break;
                case 2104:
                    dismissProgressDialog();
                    Toast.makeText(OldDeviceActivity.this, R.string.connectwifi_fail_tip,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 2105:
                    handleShakeHandResult(msg);
                    break;
                case 2106:
                    handleConnectResult(msg);
                    break;
                case 2107:
                    stopNetworkSearch();
                    break;
                case 2108:
                    handleConnectFailed(msg);
                    break;
                case 2117:
                    handleRetry();
                    break;
                case 2127:
                    dismissProgressDialog();
                    // Pressing OK in this dialog reconnects to selectedDevice with the password
                    // cached by startConnect, through ConnectDialogListener.
                    showInfoDialog(
                            getResources().getString(R.string.dialog_title),
                            String.format(
                                    getResources().getString(R.string.makesure_iphone_isInterface_new),
                                    getResources().getString(R.string.phone_clone_app_name),
                                    getResources().getString(R.string.next_btn)));
                    break;
                case 2101:
                    handleDeviceList(msg);
                    break;
                case 2137:
                    handleTransferResult(msg);
                    break;
                case 2150:
                    dismissProgressDialog();
                    // The length placeholder in the toast text comes from PASSWORD_LENGTH.
                    Toast.makeText(OldDeviceActivity.this,
                            getString(R.string.wifi_password_error,
                                    PASSWORD_LENGTH),
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }

        /**
         * 2148 stops scanning and swaps the continue-task dialog for the abort dialog. 2149 closes
         * the abort dialog and, if a task is still pending, runs handleUncompleteTask again so the
         * user gets another chance to keep or drop it.
         */
        private boolean handleDialogMessage(Message msg) {
            boolean handled;
            if (msg.what == 2148) {
                stopNetworkSearch();
                OldDeviceActivity.this.dismissDialog((Dialog) reconnectDialog);
                showAbortDialog(getResources().getString(R.string.dialog_title),
                        getString(R.string.try_to_reconnect));
                handled = true;
            } else if (msg.what == 2149) {
                OldDeviceActivity.this.dismissDialog((Dialog) abortDialog);
                if (hasUncompleteTask
                        && uncompleteInfo != null) {
                    handleUncompleteTask(uncompleteInfo);
                }
                handled = true;
            } else {
                handled = false;
            }
            return handled;
        }

        /**
         * Runs when a search round ends. Any upgrade dialog is hidden, and the help dialog opens
         * only when no device was found.
         */
        private void handleSearchFinished() {
            connectionManager.hideUpgradeDialog();

            // 如果没搜到手机，则弹出帮助
            if (devices == null || devices.isEmpty()) {
                showHelpDialog();
            }

        }

        /**
         * resumable is set back to true after either branch, so a failure path that set it to
         * false affects only the next retry.
         */
        private void handleRetry() {
            if (true == resumable) {
                resetConnection();
            } else {
                startNetworkSearch();
                dismissProgressDialog();
            }

            resumable = true;
        }

        /**
         * Messages whose obj is not a Collection are dropped. The unchecked cast assumes the
         * elements are HostInfo. lastDevices is updated even when nothing is redrawn, so each scan
         * is compared with the one just before it.
         */
        private void handleDeviceList(Message msg) {
            if ((msg.obj == null) || !(msg.obj instanceof Collection<?>)) {
                return;
            }
            @SuppressWarnings("unchecked")
            Collection<HostInfo> devicesInfo = (Collection<HostInfo>) msg.obj;

            setChooseDeviceText(getResources()
                    .getString(R.string.select_newphone));
            animate = isSameDeviceList(devicesInfo, lastDevices);

            if (animate) {
                showDeviceList(devicesInfo);
            }

            lastDevices = devicesInfo;
        }

        /**
         * Only arg1 equal to -2 shows an alert. The alert's button goes to WaitClickListener,
         * which opens a cancelable wait dialog. Any other failure code only closes the progress
         * dialog.
         */
        private void handleConnectFailed(Message msg) {
            dismissProgressDialog();

            if (-2 == msg.arg1) {
                String wifi_fail_msg = getResources().getString(R.string.connectwifi_fail_tip);
                showAlertDialog(
                        getResources().getString(R.string.dialog_title),
                        wifi_fail_msg);
            }
        }

        /**
         * The name comes from the "deviceInfo" preferences under "device_name". Build.MODEL is
         * used when that key is absent.
         */
        private void handleDeviceName() {
            if (deviceNameView != null) {
                NamedPrefs deviceInfoStore = new NamedPrefs(
                        OldDeviceActivity.this, "deviceInfo");
                deviceNameView
                        .setText(getString(
                                R.string.myself_device,
                                deviceInfoStore.getString("device_name",
                                        Build.MODEL)));
            }
        }
    }

    /**
     * Closes its dialog, stops scanning and finishes the activity. It serves the OK button of
     * showMessageDialog.
     */
    class ExitClickListener implements DialogInterface.OnClickListener {
        private HwDialogInterface dialog;

        private ExitClickListener(HwDialogInterface dialog) {
            this.dialog = dialog;
        }

        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
            if (dialog != null) {
                dismissDialog((Dialog) dialog);
            }
            OldDeviceLogic.getInstance().shutdownScanWifi();
            finish();
        }

    }

    /**
     * Key code 4 closes the dialog, stops scanning and finishes the activity. Returning false
     * leaves the event unconsumed, so the dialog's default key handling still runs.
     */
    class ExitKeyListener implements DialogInterface.OnKeyListener {
        private HwDialogInterface dialog;

        private ExitKeyListener(HwDialogInterface dialog) {
            this.dialog = dialog;
        }

        public boolean onKey(DialogInterface paramDialogInterface, int paramInt,
                             KeyEvent paramKeyEvent) {
            if (paramInt == 4) {
                if (dialog != null) {
                    dismissDialog((Dialog) dialog);
                }
                OldDeviceLogic.getInstance().shutdownScanWifi();
                finish();
            }
            return false;
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // tip 点跟随viewpage滚动
        public void onPageSelected(int arg0) {
            for (int i = 0; i < dotViews.size(); i++) {
                if (arg0 == i) {
                    ((ImageView) dotViews.get(i))
                            .setImageResource(R.drawable.ic_dot_dark);
                } else {
                    ((ImageView) dotViews.get(i))
                            .setImageResource(R.drawable.ic_dot_light);
                }
            }
        }
    }

    /**
     * Rebuilds the clone info from the unfinished task names through BreakpointManager and stores
     * it in SpaceCache, then asks the agent to start a continued clone. hasUncompleteTask is
     * cleared first so that onResume scans again.
     */
    class ContinueTaskListener implements DialogInterface.OnClickListener {
        private CloneProtDataDefine.UncompleteTaskInfo info;

        private ContinueTaskListener(CloneProtDataDefine.UncompleteTaskInfo info) {
            this.info = info;
        }

        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
            hasUncompleteTask = false;
            String[] uncompleteTaskArr = info.getUncompleteTasks();
            SpaceCache.getInstance().setCloneDataInfo(BreakpointManager.getInstance().prepareCloneInfo(uncompleteTaskArr));
            CloneProtOldPhoneAgent.getInstance().procStartContinueClone("");
        }
    }

    /**
     * Ignores its argument. It drops the saved breakpoint data and starts a fresh data selection.
     */
    class DiscardTaskListener implements DialogInterface.OnClickListener {
        private DiscardTaskListener(CloneProtDataDefine.UncompleteTaskInfo info) {
        }

        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
            hasUncompleteTask = false;
            BreakpointManager.getInstance().clearBreakpointData();
            startDataSelect();
        }
    }

    class ConnectDialogListener implements DialogInterface.OnClickListener {

        ConnectDialogListener() {
        }

        /**
         * Reuses the password that startConnect cached in ConnectDataCache. Unlike startConnect,
         * this progress dialog can be cancelled.
         */
        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
            showProgressDialog(MessageFormat.format(
                    getResources().getString(R.string.connecting_certaindevice),
                    selectedDevice.ssid), true);
            OldDeviceLogic.getInstance().connectWifiHotspot(uiHandler, selectedDevice.ssid,
                    ConnectDataCache.getInstance().getPassword());
        }

    }

    /**
     * Gives up on reconnecting by aborting through the agent, cutting the current link and
     * scanning again. resumable is set back to true so the next retry message resets normally.
     */
    class CancelAbortListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
            resumable = true;
            CloneProtOldPhoneAgent.getInstance().abortReconnecting();

            OldDeviceLogic.getInstance().cutCurrentConnection();
            OldDeviceLogic.getInstance().startScanWifi();

            showProgressDialog(getString(R.string.FileManager_wait));
        }

    }

    class PasswordCancelListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
            // The keyboard is hidden using passwordEdit's window token, before the dialog that
            // owns that view is dismissed.
            this.mgr = ((InputMethodManager) getSystemService("input_method"));
            mgr.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
            dismissDialog((Dialog) passwordDialog);
            passwordDialog = null;
        }

        private InputMethodManager mgr;

    }

    class PasswordConfirmListener implements DialogInterface.OnClickListener {
        private HostInfo deviceInfo;

        private PasswordConfirmListener(HostInfo dinf) {

            this.deviceInfo = dinf;
        }

        /**
         * The password text is read and the connection started before the dialog is dismissed.
         * connectDevice opens the progress dialog that then sits above it.
         */
        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
            String passwordStr = passwordEdit.getText().toString();
            connectDevice(deviceInfo, passwordStr);
            this.mgr = ((InputMethodManager) getSystemService("input_method"));
            mgr.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
            dismissDialog((Dialog) passwordDialog);
            passwordDialog = null;
        }

        private InputMethodManager mgr;

    }

    class ConnectClickListener implements DialogInterface.OnClickListener {
        private HwDialogInterface dialog;

        private ConnectClickListener(HwDialogInterface dialog) {
            this.dialog = dialog;
        }

        /**
         * The current SSID, with quotes removed, is split on "%". For example, "MyPhone%1a2b"
         * gives ssid MyPhone and hostInfo 1a2b. "iPhone%x" gives ssid iPhone and hostInfo "00"
         * because it contains "iphone", and an SSID with no "%" also gets "00". A null SSID only
         * closes the dialog before selectedDevice is set.
         */
        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
            showProgressDialog(getResources().getString(R.string.FileManager_wait));

            String[] wifiInfoArray = null;
            HostInfo wifiinfo = new HostInfo();
            if (WifiHotspotManager.getInstance().getCurrentSsid() != null) {
                wifiInfoArray = WifiHotspotManager.getInstance().getCurrentSsid().replace("\"", "").split("%");
            }

            if (wifiInfoArray == null || wifiInfoArray[0] == null) {
                if (dialog != null) {
                    dismissDialog((Dialog) dialog);
                }
            } else if (wifiInfoArray.length > 1
                    && !wifiInfoArray[0].toLowerCase().contains("iphone")
                    && null != wifiInfoArray[1]) {
                wifiinfo.ssid = wifiInfoArray[0];
                wifiinfo.hostInfo = wifiInfoArray[1];
            } else {
                wifiinfo.ssid = wifiInfoArray[0];
                wifiinfo.hostInfo = "00";
            }

            selectedDevice = wifiinfo;
            OldDeviceLogic.getInstance().createClientToOldPhone();
        }
    }

    /**
     * Does nothing once the activity is finishing. Any exception from show is logged and
     * swallowed, so callers go on as if the dialog had appeared.
     */
    private void showDialog(Dialog dlg) {
        if (dlg != null && !isFinishing()) {
            try {
                dlg.show();
            } catch (Exception e) {
                Logger.error(TAG, "dialog.show error:" + e.toString());
            }
        }
    }

    class PasswordWatcher implements TextWatcher {
        private Button button;

        private PasswordWatcher(Button button) {
            this.button = button;
        }

        /**
         * The connect button is enabled only at eight or more characters and greyed out below
         * that. For example, seven characters leave it disabled with the black_45 colour.
         */
        public void afterTextChanged(Editable arg0) {
            if (arg0.toString().equals("") || arg0.toString().length() < 8) {
                button.setEnabled(false);
                button.setClickable(false);
                button.setTextColor(getResources().getColor(R.color.black_45));
            } else {
                button.setEnabled(true);
                button.setClickable(true);
                button.setTextColor(getResources().getColor(R.color.black));
            }

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    }

    /**
     * Each page view is both the page and its key, so isViewFromObject compares identity.
     * instantiateItem attaches the view and destroyItem detaches it, so a view is never in two
     * parents at once.
     */
    private static class DevicePagerAdapter extends PagerAdapter {
        public DevicePagerAdapter(ArrayList pageViews) {
            this.pageViews = pageViews;
        }

        public int getCount() {
            return this.pageViews.size();
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) this.pageViews.get(position));
        }

        public Object instantiateItem(ViewGroup viewGroup, int ind) {
            viewGroup.addView((View) this.pageViews.get(ind));
            return this.pageViews.get(ind);
        }

        private ArrayList pageViews;
    }

    /**
     * Each circle grows from 0.8 to 2.5 times its size while its alpha rises to 0.3 and fades back
     * to 0 over 1.8 s, so it ends invisible. Circles started at different times give a ripple.
     */
    private void animateCircle(ImageView paramImageView) {
        AnimatorSet localAnimatorSet = new AnimatorSet();
        localAnimatorSet.playTogether(new Animator[]{
                ObjectAnimator.ofFloat(paramImageView, "scaleX", new float[]{0.8F, 2.5F}),
                ObjectAnimator.ofFloat(paramImageView, "scaleY", new float[]{0.8F, 2.5F}),
                ObjectAnimator.ofFloat(paramImageView, "alpha", new float[]{0.0F, 0.3F, 0.2F, 0.0F})});
        localAnimatorSet.setDuration(1800L);
        localAnimatorSet.start();
    }

    /**
     * Messages can arrive before chooseDeviceText is found. Until then the text update is skipped.
     */
    private void setChooseDeviceText(String paramString) {
        if (this.chooseDeviceText != null) {
            this.chooseDeviceText.setText(paramString);
        }
    }

    /**
     * code_part opens help, and display_pass_layout flips passwordVisible and applies it to both
     * the icon and the password field. connect_wifi_byself and iv_phone_icon do nothing here.
     */
    public void onClick(View paramView) {
        int i = paramView.getId();
        if (i == R.id.code_part) {
            showHelpDialog();
            return;
        }

        if (i == R.id.display_pass_layout) {
            if (this.passwordVisible) {
                this.passwordVisible = false;
            } else {
                this.passwordVisible = true;
            }

            setEyeIcon(this.displayPassView, this.passwordVisible);
            setPasswordTransform(this.passwordEdit, this.passwordVisible);
            return;
        }

        if (i == R.id.connect_wifi_byself) {
            return;
        }
        if (i == R.id.iv_phone_icon) {
        }
    }

    /**
     * Holds the device collection from the last scan message, as the same object that arrived in
     * the message, for comparison with the next scan.
     */
    Collection lastDevices;

    /**
     * The finished flag is cleared first so that paths which later set it can end the new session.
     * The UI is marked as connecting only when a connection manager exists. A null device returns
     * false, and only the finished flag has changed.
     */
    private boolean connectDevice(HostInfo deviceInfo, String passwordStr) {
        QuavaLixManager.setFinished(false);

        if (connectionManager != null) {
            OldDeviceLogic.getInstance().setUiConnecting(true);
        }

        if (deviceInfo != null) {
            selectedDevice = deviceInfo;
            Logger.debug(TAG, "choosed:" + deviceInfo.ssid);
            startConnect(deviceInfo, passwordStr);
            return true;
        }
        return false;
    }

    /**
     * The password is cached in ConnectDataCache so that ConnectDialogListener can retry the same
     * hotspot without asking again. This progress dialog cannot be cancelled.
     */
    private void startConnect(HostInfo deviceInfo, String passwordStr) {
        showProgressDialog(MessageFormat.format(getResources().getString(R.string.connecting_certaindevice),
                selectedDevice.ssid), false);
        ConnectDataCache.getInstance().setPassword(passwordStr);
        OldDeviceLogic.getInstance().connectWifiHotspot(uiHandler, deviceInfo.ssid, passwordStr);
    }

    private void setPasswordTransform(EditText paramTextView, boolean paramBoolean) {
        if (paramBoolean) {
            paramTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            paramTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        // Changing the transformation can move the cursor, so the selection is put back at the end
        // of the text.
        paramTextView.setSelection(paramTextView.length());
    }

    private void setEyeIcon(TextView paramView, boolean paramBoolean) {
        if (paramBoolean) {
            paramView.setBackgroundResource(R.drawable.icon_eye);
        } else {
            paramView.setBackgroundResource(R.drawable.icon_eye_on);
        }
    }

    protected void showHelpDialog() {
        HelpDialog helpDialog = new HelpDialog(this);
        helpDialog.show();
    }

    /**
     * The pager and the dot group are looked up again each time. One to three devices fill one
     * page and the dots are hidden. Four to six are split into indices 0–2 and 3 onward on two
     * pages, with the dots shown. For example, five devices give pages [0, 1, 2] and [3, 4] and
     * two dots. Neither branch adds a page for more than six.
     */
    @SuppressLint("NewApi")
    private void showDeviceList(Collection<HostInfo> devicesInfo) {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pointGroup = (LinearLayout) findViewById(R.id.group_point);
        pageList = new ArrayList();

        LayoutInflater localLayoutInflater = getLayoutInflater();
        LinearLayout localLinearLayout1 = (LinearLayout) localLayoutInflater.inflate(R.layout.clone_viewpage_pages, null);
        LinearLayout localLinearLayout2 = (LinearLayout) localLayoutInflater.inflate(R.layout.clone_viewpage_pages, null);
        if (devices == null) {
            devices = new ArrayList();
        } else {
            devices.clear();
        }

        pageList.clear();
        hotsList.setVisibility(View.INVISIBLE);

        if (devicesInfo != null && devicesInfo.size() > 0) {
            for (HostInfo deviceInfo : devicesInfo) {
                devices.add(deviceInfo);
            }
        }

        // An empty scan returns here with hotsList still invisible, so the screen shows no list.
        if (devices == null || devices.size() == 0) {
            return;
        }

        int n;
        if (devices.size() <= 3) {
            n = devices.size();
            pageList.add(addDeviceItems(localLinearLayout1, 0, n));
            pointGroup.setVisibility(View.INVISIBLE);
        } else if (devices.size() > 3 && devices.size() <= 6) {
            pageList.add(addDeviceItems(localLinearLayout1, 0, 3));
            pageList.add(addDeviceItems(localLinearLayout2, 3, devices.size()));
            pointGroup.setVisibility(View.VISIBLE);
        }

        if (dotViews == null) {
            dotViews = new ArrayList();
        } else {
            dotViews.clear();
        }

        pointGroup.removeAllViews();
        // The dots are 6 dp squares with a 4 dp right margin and a 2 dp bottom margin, truncated
        // rather than rounded. At density 3 that is 18 px, 12 px and 6 px.
        float scale = getResources().getDisplayMetrics().density;
        // 展现底部的 点
        for (int i = 0; i < pageList.size(); i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    (int) (6 * scale), (int) (6 * scale));
            lParams.rightMargin = (int) (4 * scale);
            lParams.bottomMargin = (int) (2 * scale);
            imageView.setLayoutParams(lParams);
            if (i == 0) {
                imageView.setImageResource(R.drawable.ic_dot_dark);
            } else {
                imageView.setImageResource(R.drawable.ic_dot_light);
            }
            dotViews.add(imageView);
            pointGroup.addView((View) dotViews.get(i));
        }

        // A new adapter is built from pageList for every rebuild, and the pager returns to
        // pageIndex.
        DevicePagerAdapter adapter = new DevicePagerAdapter(pageList);
        this.viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pageIndex);
        viewPager.setVisibility(View.VISIBLE);
        hotsList.setVisibility(View.VISIBLE);
        if (animate) {
            ObjectAnimator.ofFloat(hotsList, "alpha",
                    new float[]{0.0F, 1.0F}).setDuration(1000L).start();
        }

        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    // 展示ViewPage每一页的设备列表
    private LinearLayout addDeviceItems(LinearLayout paramLinearLayout,
                                        int paramInt1, int paramInt2) {
        LayoutInflater localLayoutInflater = getLayoutInflater();
        for (int i = paramInt1; i < paramInt2; i++) {
            View localView = localLayoutInflater.inflate(R.layout.clone_items_hosts, null);
            TextView localTextView = (TextView) localView.findViewById(R.id.tv_device_name);
            ImageView localImageView = (ImageView) localView.findViewById(R.id.iv_phone_icon);
            localImageView.setTag(Integer.valueOf(i));
            localTextView.setText(((HostInfo) devices.get(i)).ssid);
            localImageView.setImageResource(R.drawable.ic_avatar);
            localImageView.setOnTouchListener(this.iconTouchListener);
            paramLinearLayout.addView(localView);
        }

        return paramLinearLayout;
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        // shutdownNow stops the repeating search-animation task before the connection manager is
        // destroyed and the lists are cleared.
        searchExecutor.shutdownNow();
        OldDeviceLogic.getInstance().shutdownScanWifi();
        if (connectionManager != null) {
            connectionManager.destroy();
            connectionManager = null;
        }
        if (devices != null) {
            devices.clear();
            devices = null;
        }
        if (pageList != null) {
            pageList.clear();
            pageList = null;
        }
        super.onDestroy();
    }

    /**
     * Shared by showAlertDialog, WaitClickListener, onKeyDown and resetConnection. Each of these
     * may replace or clear whatever the others left in it.
     */
    HwDialogInterface alertDialog;

    @Override
    public String getCustomTitle() {
        return getResources().getString(R.string.sending_msg);
    }

    /**
     * Wires the manual-connect text to onResult(0) and the help text to onResult(1), hides the
     * manual-connect link until message 2142 or 2145 arrives, and starts the search animation task
     * with no delay at a 600 ms period. The search layout is then shifted up by one seventh of the
     * screen height in 1 ms. For example, 2100 px moves it by -300 px.
     */
    @Override
    public void onInitViews() {
        titleView = findViewById(R.id.rl_oldphone_title);
        titleOverlay = new ProgressOverlay(titleView, this, true);
        titleOverlay.setTitle(getCustomTitle());
        titleOverlay.setTitleColor(R.color.black);

        this.connectBySelfLayout = (LinearLayout) findViewById(R.id.connect_wifi_byself);
        TextView mConnectWifiBySelftextView = (TextView) findViewById(R.id.connect_wifi_byself_text);
        mConnectWifiBySelftextView.setText(R.string.clone_manual_connect_tip);
        mConnectWifiBySelftextView.setOnClickListener(v -> onResult(0));
        mConnectWifiBySelftextView.setMovementMethod(LinkMovementMethod.getInstance());
        TextView mConnectIphoneBySelftextView = (TextView) findViewById(R.id.iv_tip);
        mConnectIphoneBySelftextView.setText(R.string.help);
        mConnectIphoneBySelftextView.setOnClickListener(v -> onResult(1));
        mConnectIphoneBySelftextView.setMovementMethod(LinkMovementMethod.getInstance());
        chooseDeviceText = (TextView) findViewById(R.id.tv_choose_device);
        chooseDeviceText.setText(getResources().getString(R.string.searching_newphone));
        hotsList = (RelativeLayout) findViewById(R.id.hotslist);
        this.connectBySelfLayout.setVisibility(View.INVISIBLE);
        searchAnimView = findViewById(R.id.seraching_animation);
        deviceNameView = (TextView) this.searchAnimView.findViewById(R.id.device_name);
        devicePortrait = (ImageView) this.searchAnimView.findViewById(R.id.device_portrait);
        searchAnimLayout = (RelativeLayout) findViewById(R.id.rl_serach_anim);
        searchTipsView = (TextView) this.searchAnimLayout.findViewById(R.id.tv_serach_tips);
        searchTipsView.setText(
                getResources().getString(R.string.serach_friendy_tips, getString(R.string.new_phone)));
        searchCircle = (ImageView) this.searchAnimView.findViewById(R.id.iv_serach_circle);
        searchCircle1 = (ImageView) this.searchAnimView.findViewById(R.id.iv_serach_circle1);
        searchCircle2 = (ImageView) this.searchAnimView.findViewById(R.id.iv_serach_circle2);
        searchCircle3 = (ImageView) this.searchAnimView.findViewById(R.id.iv_serach_circle3);
        searchExecutor.scheduleAtFixedRate(new SearchAnimTask(this), 0L, 600L, TimeUnit.MILLISECONDS);
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        int i = localDisplayMetrics.heightPixels;
        ObjectAnimator.ofFloat(this.searchAnimLayout, "translationY",
                new float[]{-i / 7.0F}).setDuration(1L).start();
    }

    @Override
    public void dismissDialog(Dialog dlg) {
        // Uses the same guard as showDialog, so dialogs are not dismissed through here once the
        // activity is finishing.
        if (dlg != null && !isFinishing()) {
            try {
                dlg.dismiss();
            } catch (Exception e) {
                Logger.error(TAG, "dialog.dismiss error:" + e.toString());
            }
        }
    }

    /**
     * Any earlier password dialog is dismissed first, so only one is referenced at a time. The eye
     * layout's clicks go to this activity's onClick. Whether the SSID contains "iphone" chooses
     * the input type. PasswordFocusTask runs after 200 ms on a new Timer. The dialog is sized to
     * 90% of the screen width, for example 972 px on a 1080 px screen.
     */
    final void showPasswordDialog(HostInfo dInfo) {
        if (this.passwordDialog != null) {
            dismissDialog((Dialog) this.passwordDialog);
            this.passwordDialog = null;
        }

        this.passwordDialog = WidgetBuilder.createDialog(this);
        this.passwordDialog.setTitle(dInfo.ssid);

        View localView = LayoutInflater.from(this).inflate(R.layout.clone_password_edit_view, null);
        LinearLayout eyeLayout = (LinearLayout) localView.findViewById(R.id.display_pass_layout);
        this.displayPassView = ((TextView) localView.findViewById(R.id.display_pass));
        eyeLayout.setOnClickListener(this);

        this.passwordDialog.setCustomContentView(localView);
        this.passwordEdit = ((EditText) localView.findViewById(R.id.et_password));

        this.passwordEdit.setHint(getString(R.string.input_password,
                PASSWORD_LENGTH));
        if (dInfo.ssid.toLowerCase().contains("iphone")) {
            this.passwordEdit.setInputType(129);
        } else {
            this.passwordEdit.setInputType(18);
        }

        Timer localTimer = new Timer();
        localTimer.schedule(new PasswordFocusTask(this), 200L);
        this.passwordDialog.setPositiveButton(
                getString(R.string.connect_wifi),
                new PasswordConfirmListener(dInfo));
        this.passwordDialog.setNegativeButton(getString(R.string.cancel), new PasswordCancelListener());

        this.passwordDialog.setCancelable(false);
        this.passwordDialog.setShowingOnClick(true);

        Window localWindow = this.passwordDialog.getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        localLayoutParams.height = -2;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        localLayoutParams.width = (int) (screenWidth * 0.9D);
        localLayoutParams.horizontalWeight = 0.85F;
        localWindow.setAttributes(localLayoutParams);

        showDialog((Dialog) this.passwordDialog);

        // The confirm button is fetched after the dialog is shown and starts disabled.
        // PasswordWatcher enables it once eight characters are typed.
        Button button = this.passwordDialog.getButton(-1);
        button.setEnabled(false);
        button.setClickable(false);
        button.setTextColor(getResources().getColor(R.color.black_45));

        this.passwordEdit.addTextChangedListener(new PasswordWatcher(button));
    }

    /**
     * Overwrites alertDialog without dismissing an earlier one. The OK button goes to
     * WaitClickListener.
     */
    private void showAlertDialog(String title, String message) {
        this.alertDialog = WidgetBuilder.createDialog(this);
        this.alertDialog.setTitle(title);
        this.alertDialog.setMessage(message);
        this.alertDialog.setPositiveButton(getResources().getString(R.string.know_btn),
                new OldDeviceActivity.WaitClickListener());
        this.alertDialog.setCancelable(false);
        showDialog((Dialog) this.alertDialog);
    }

    private void showProgressDialog(String message, boolean paramBoolean) {
        // Any earlier progress dialog is closed first, so only one progress dialog is referenced
        // at a time.
        dismissProgressDialog();
        this.progressDialog = WidgetBuilder.createProgressDialog(this);
        this.progressDialog.setMessage(message);
        this.progressDialog.setCancelable(paramBoolean);
        this.progressDialog.setCanceledOnTouchOutside(false);
        showDialog((Dialog) this.progressDialog);
    }

    private void showProgressDialog(String message) {
        showProgressDialog(message, false);
    }

    final void dismissProgressDialog() {
        if (this.progressDialog != null) {
            dismissDialog((Dialog) this.progressDialog);
            this.progressDialog = null;
        }
    }

    /**
     * Swaps the alert for a cancelable wait dialog while the connection logic goes on in the
     * background.
     */
    class WaitClickListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
            if (alertDialog != null) {
                dismissDialog((Dialog) alertDialog);
            }
            showProgressDialog(OldDeviceActivity.this.getResources().getString(R.string.FileManager_wait), true);
        }
    }

    class DialogDismissListener implements DialogInterface.OnClickListener {
        private HwDialogInterface dialog;

        private DialogDismissListener(HwDialogInterface dialog) {
            this.dialog = dialog;
        }

        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
            if (dialog != null) {
                dismissDialog((Dialog) dialog);
            }
        }

    }

    /**
     * Both OK and key code 4 lead to leaving the screen with scanning stopped. The dialog cannot
     * be cancelled any other way.
     */
    protected void showMessageDialog(String title, String message) {
        HwDialogInterface mDialog = WidgetBuilder.createDialog(this);
        mDialog.setTitle(title);
        mDialog.setMessage(message);
        mDialog.setPositiveButton(getResources()
                .getString(R.string.btn_ok), new ExitClickListener(mDialog));
        mDialog.setOnKeyListener(new ExitKeyListener(mDialog));
        mDialog.setCancelable(false);
        showDialog((Dialog) mDialog);
    }

    protected void showInfoDialog(String title, String message) {
        HwDialogInterface mDialog = WidgetBuilder.createDialog(this);
        mDialog.setTitle(title);
        mDialog.setMessage(message);
        mDialog.setPositiveButton(getResources().getString(
                R.string.btn_ok), new ConnectDialogListener());
        mDialog.setCancelable(false);
        showDialog((Dialog) mDialog);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back drops any alert and any progress dialog, then asks for confirmation through
        // CancelConfirmListener or CancelDismissListener. The key event still goes on to
        // super.onKeyDown afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (alertDialog != null && alertDialog.isShowing()) {
                dismissDialog((Dialog) this.alertDialog);
                alertDialog = null;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            alertDialog = WidgetBuilder.createDialog(this);
            alertDialog.setTitle(
                    getResources().getString(R.string.dialog_title));
            alertDialog.setMessage(
                    getResources().getString(R.string.alert_cancle_content));
            alertDialog.setPositiveButton(
                    getResources().getString(R.string.btn_ok),
                    new CancelConfirmListener(this));
            alertDialog.setNegativeButton(
                    getResources().getString(R.string.cancel),
                    new CancelDismissListener(this));
            alertDialog.setCancelable(false);
            showDialog((Dialog) this.alertDialog);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSecondaryTextChanged(String path) {
        // With sdcardDialog open, the session cannot continue. resumable is cleared, so the next
        // retry message only restarts the search, and the link is cut and the scan restarted.
        // Otherwise, whichever FTP side is running is stopped and the agent is told, with the
        // server checked before the client.
        if (sdcardDialog != null) {
            dismissDialog((Dialog) sdcardDialog);
            sdcardDialog = null;
            resumable = false;
            showProgressDialog(getResources()
                    .getString(R.string.clone_sdcard_changed));

            OldDeviceLogic.getInstance().cutCurrentConnection();
            OldDeviceLogic.getInstance().startScanWifi();
        } else {
            if (connectionManager.isFtpServerRunning()) {
                connectionManager.stopFtpServer();
                connectionManager.cancelServerProgress();
                CloneProtOldPhoneAgent.getInstance().getFtpServerNotice(2);
                QuavaLixManager.setFinished(true);
                OldDeviceLogic.getInstance().stopOldDevice();
                connectionManager.resetSyncState();

            } else if (connectionManager.isFtpClientRunning()) {
                connectionManager.stopFtpClient();
                connectionManager.cancelClientProgress();
                connectionManager.resetSyncState();
                CloneProtOldPhoneAgent.getInstance().getFtpClientProgress("usercancel");
                QuavaLixManager.setFinished(true);
                OldDeviceLogic.getInstance().stopOldDevice();
            }
        }
    }

    /**
     * The result code is only logged. The client, the finished flag and the sync state are torn
     * down the same way for every outcome.
     */
    private void handleTransferResult(Message message) {
        // cancel ftpclient
        connectionManager.stopFtpClient();
        connectionManager.cancelClientProgress();
        if (message.arg1 == 1) {
            Logger.debug(TAG, "returnCode SUCCESS:" + message.arg1);
        } else if (message.arg1 == 2) {
            Logger.debug(TAG, "returnCode FAILED:" + message.arg1);
        }
        // close socket
        QuavaLixManager.setFinished(true);
        OldDeviceLogic.getInstance().stopOldDevice();
        connectionManager.resetSyncState();
    }

    /**
     * An empty obj only stops the FTP client. Otherwise obj must parse as an int, or
     * Integer.parseInt throws. Code 2 reports a user cancel, and 1 reports a failure and clears
     * the connecting state. Any other number skips the toast, and the same teardown and dialog
     * hiding follow in every numeric case.
     */
    private void handleUpgradeCancel(Message message) {
        if (((String) message.obj).equals("")) {
            connectionManager.stopFtpClient();
            connectionManager.cancelClientProgress();
        } else {
            int flag = Integer.parseInt((String) message.obj);
            if (flag == 2) {
                Toast.makeText(OldDeviceActivity.this,
                        getResources().getString(R.string.upgrade_user_cancel),
                        Toast.LENGTH_LONG).show();
                QuavaLixManager.setFinished(true);
                OldDeviceLogic.getInstance().stopOldDevice();
            } else if (flag == 1) {
                Toast.makeText(OldDeviceActivity.this,
                        getResources().getString(R.string.upgrade_fail),
                        Toast.LENGTH_LONG).show();

                QuavaLixManager.setFinished(true);
                OldDeviceLogic.getInstance().stopOldDevice();

                OldDeviceLogic.getInstance().setUiConnecting(false);
            }

            connectionManager.stopFtpClient();
            connectionManager.cancelClientProgress();
            connectionManager.hideUpgradeDialog();
            connectionManager.resetSyncState();
        }
    }

    /**
     * success installs the package, fail reports and clears the connecting state, and usercancel
     * deletes the package and hides the dialog. Any other string is treated as progress, so "45%"
     * becomes percent 45. A string without a leading number makes Integer.parseInt throw.
     */
    private void handleUpgradeResult(Message message) {
        String ret = (String) message.obj;
        if (ret.equals("success")) {
            connectionManager.stopFtpClient();
            connectionManager.cancelServerProgress();
            connectionManager.installApk();

            QuavaLixManager.setFinished(true);
            OldDeviceLogic.getInstance().stopOldDevice();

            connectionManager.resetSyncState();

        } else if (ret.equals("fail")) {
            Toast.makeText(OldDeviceActivity.this,
                    getResources().getString(R.string.upgrade_fail),
                    Toast.LENGTH_LONG).show();
            connectionManager.stopFtpClient();
            connectionManager.cancelServerProgress();

            QuavaLixManager.setFinished(true);
            OldDeviceLogic.getInstance().stopOldDevice();

            connectionManager.resetSyncState();
            OldDeviceLogic.getInstance().setUiConnecting(false);

        } else if (ret.equals("usercancel")) {
            Toast.makeText(OldDeviceActivity.this,
                    getResources().getString(R.string.upgrade_user_cancel),
                    Toast.LENGTH_LONG).show();
            connectionManager.stopFtpClient();
            connectionManager.cancelServerProgress();
            connectionManager.deleteApk();
            connectionManager.hideUpgradeDialog();

            QuavaLixManager.setFinished(true);
            OldDeviceLogic.getInstance().stopOldDevice();

            connectionManager.resetSyncState();
        } else {
            // Progress text starts with the percentage
            String notice = String.format(getString(R.string.upgrade_notice_new), ret);
            int percent = Integer.parseInt(ret.split("%")[0]);
            connectionManager.updateProgress(notice, percent);
        }
    }

    private void handleRetryConnect(Message message) {
        // The progress dialog is closed before the FTP client starts, using the port parsed from
        // the message text and the server address held in ConnectDataCache.
        dismissProgressDialog();
        // The message carries the port of the new phone's FTP server, as on the scan screen.
        connectionManager.startFtpClient(NumberParser.parseInt((String) message.obj),
                ConnectDataCache.getInstance().getServerIp());
    }

    private void startExecuteActivity() {
        Intent intent = new Intent(OldDeviceActivity.this, OldPhoneExecuteActivity.class);
        // The clone parameters come from BreakpointManager and are passed to the next screen
        // through SpaceCache.
        Bundle bundle = BreakpointManager.getInstance().getCloneParameter();
        intent.putExtra("key_action", BreakpointManager.getInstance().getCloneProtocolVersion());
        // Returns no data on the intent for the task list; the bundle travels through SpaceCache.
        // Only the action and storage go as extras.
        intent.putExtra("key_storage", BreakpointManager.getInstance().getBreakpointMode());
        SpaceCache.getInstance().setOldPhoneExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * The other phone's unfinished tasks are checked against the last saved session. A match
     * offers continue or discard, and anything else goes straight to a fresh data selection.
     */
    private void handleUncompleteTask(final CloneProtDataDefine.UncompleteTaskInfo info) {
        // 判断接收到的消息是否可以接着做
        boolean recvTest = info.hasUncompleteTaskInfo(BreakpointManager.getInstance().getLastSession());
        if (recvTest) {
            // 同时提供 重试和放弃两个选项
            dismissProgressDialog();
            showContinueTaskDialog(info);
        } else {
            startDataSelect();
        }
    }

    private void showContinueTaskDialog(CloneProtDataDefine.UncompleteTaskInfo info) {
        // Recording the info and the flag here is what allows message 2149 to re-offer the task,
        // and what keeps onResume from scanning while the dialog is open.
        uncompleteInfo = info;
        hasUncompleteTask = true;
        reconnectDialog = WidgetBuilder.createDialog(this);
        reconnectDialog.setTitle(getResources().getString(R.string.dialog_title));
        reconnectDialog.setMessage(getResources().getString(R.string.continue_task_tip));
        reconnectDialog.setNegativeButton(getResources().getString(R.string.cancel),
                new OldDeviceActivity.DiscardTaskListener(info));
        reconnectDialog.setPositiveButton(getResources().getString(R.string.btn_ok),
                new OldDeviceActivity.ContinueTaskListener(info));
        reconnectDialog.setCancelable(false);
        showDialog((Dialog) reconnectDialog);
    }

    /**
     * Closes the dialogs and stops both FTP sides. The disconnect message, whose OK leaves the
     * screen, appears only when OldDeviceLogic is not connected and QuavaLixManager is not already
     * stopping.
     */
    private void resetConnection() {
        if (alertDialog != null) {
            dismissDialog((Dialog) alertDialog);
            alertDialog = null;
        }

        dismissProgressDialog();
        if (connectionManager != null) {
            connectionManager.stopFtpClient();
            connectionManager.cancelClientProgress();
            connectionManager.stopFtpServer();

            connectionManager.cancelServerProgress();
        }
        if (!OldDeviceLogic.getInstance().isConnected()
                && !QuavaLixManager.isStopping()) {
            showMessageDialog(getResources().getString(R.string.dialog_title),
                    getResources().getString(R.string.network_disconnect_tip));
        }
    }

    private void handleConnectResult(Message message) {
        dismissProgressDialog();
        // With code 2121, a higher local protocol version offers the upgrade dialog, and an equal
        // or lower one shows the lower-version dialog. A null info shows nothing. Code 2125 is
        // silent, and every other code shows the connect-failure toast.
        if (message.arg1 == 2121) {
            CloneProtDataDefine.ShakehandInfo info = (CloneProtDataDefine.ShakehandInfo) message.obj;
            if (info != null) {
                if (info.selfProtVer > info.anotherProtVer) {
                    connectionManager.showUpgradeDialog(true);
                } else {
                    connectionManager.showLowerVersionDialog();
                }
            }

        } else if (message.arg1 != 2125) {
            Toast.makeText(this, R.string.connectwifi_fail_tip, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Only the five listed results act. success marks the mode-choosing state and leaves the
     * progress dialog open, while each notice result closes it before the version dialog appears.
     * Any other string does nothing.
     */
    private void handleShakeHandResult(Message message) {
        CloneProtDataDefine.ShakehandInfo logic = (CloneProtDataDefine.ShakehandInfo) message.obj;
        if (logic == null) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, "procMsgShakeSuc null info");
            }
        } else {
            if (logic.upgradeResut.equals("success")) {
                OldDeviceLogic.getInstance().markOldPhoneModeChoosing();
            } else if (logic.upgradeResut.equals("noticehigher")) {
                dismissProgressDialog();
                connectionManager.showUpgradeDialog(true);
            } else if (logic.upgradeResut.equals("noticelower")) {
                dismissProgressDialog();
                connectionManager.showLowerVersionDialog();
            } else if (logic.upgradeResut.equals("zeroupgradehigher")) {
                dismissProgressDialog();
                connectionManager.showUpgradeDialog(false);
            } else if (logic.upgradeResut.equals("zeroupgradelower")) {
                dismissProgressDialog();
                connectionManager.showVersionDialog(0, R.string.alert_old_phone_low, false);
            }
        }
    }

    private void startNetworkSearch() {
        OldDeviceLogic.getInstance().startScanWifi();
    }

    private void stopNetworkSearch() {
        OldDeviceLogic.getInstance().shutdownScanWifi();
    }

    /**
     * The dialog has only a cancel button and cannot be cancelled otherwise. It closes either
     * through CancelAbortListener or through message 2149.
     */
    private void showAbortDialog(String title, String message) {
        abortDialog = WidgetBuilder.createDialog(this);
        abortDialog.setTitle(title);
        abortDialog.setMessage(message);
        abortDialog.setNegativeButton(getResources().getString(R.string.cancel), abortListener);
        abortDialog.setCancelable(false);
        showDialog((Dialog) abortDialog);
    }

    /**
     * 0 opens the system Wi-Fi settings and 1 opens help. Any other value is ignored.
     */
    public void onResult(int aim) {
        if (aim == 0) {
            openWifiSettings();
        } else if (aim == 1) {
            showHelp();
        }
    }

    private void openWifiSettings() {
        // Cleared so that coming back from settings while connected shows the already-connected
        // dialog again.
        dialogShown = false;
        startActivity(new Intent("android.settings.WIFI_SETTINGS"));
    }

    private void showHelp() {
        showHelpDialog();
    }
}
