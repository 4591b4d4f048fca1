/*
 * Drives the old-device screen where the user picks which data modules to transfer. The host
 * activity supplies an OldPhoneGridOperation, and its internal-storage rows and, later, its SD
 * card rows feed a GridBaseModuleAdapter. Handler messages arrive as system, media, SMS, app and
 * SD data finish loading. Each one updates module totals and checked keys, adds to a percentage
 * passed to refreshLoad, and re-evaluates the select-all boxes and the execute/next buttons. A
 * wallet query runs alongside with a 30-second countdown, and its result callbacks or its timeout
 * fix the wallet row's status. Subclasses supply the loading animation, layout state, view-loaded
 * step and the actual backup start.
 */
package com.huawei.android.common.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.GridBaseModuleAdapter;
import app.manager.AppManager;
import app.awareness.AwarenessQueryManager;
import app.clone2.DataCache;
import app.clone2.RingUtil;
import app.backup2.DialogParams;
import app.backup2.DialogHelper;
import app.backup2.LocaleUtils;
import app.backup2.SpaceCache;
import app.dialog.HideNavigationAlertDialog;
import app.backup.util.ResourceUtil;
import app.host.AppListCallback;
import app.host.CountListener;
import app.host.FragmentListener;
import app.host.ProgressCallback;
import app.host.ReloadListener;
import clone.hwid.HwIdUtil;
import app.json2.BundleUtils;
import app.json2.JsonUtils;
import app.text.link.ClickableLinkSpan;
import app.text.link.LinkTouchHandler;
import app.log.ConfigHelper;
import org.slf4j.LogUtil;
import app.log.TimingLogger;
import app.media2.MediaSwitch;
import app.model.AppInfo2;
import app.model.ModuleItem;
import app.clone.report.BiTranUtil;
import app.clone.report.TransferTimeRecorder;
import app.resources.BackupAppManager;
import app.resources.Dimens;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.backup.task.AppShowFilter;
import app.backup.task.MediaFilesLoadThread;
import app.transfer.OldDeviceLogic;
import app.transfer.OldPhoneGridOperation;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util2.ClickUtils;
import app.util2.OsVersionUtils;
import app.util2.PermissionUtils;
import app.util2.SafeActivityUtils;
import utils.EmptyList;
import app.util3.IntentHelper;
import app.util3.PasswordUtils;
import app.util3.StorageUtils;
import app.util3.VersionUtils;
import clone.adapter.VirusAppListAdapter;
import wallet.WalletUtil;

import com.huawei.android.backup.base.activity.TipsActivity;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.clone.cloneprotocol.protocol.CloneProtOldPhoneAgent;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.activity.MediaSelectDataSecondActivity;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.securitycenter.HwVirusAppInfo;
import com.huawei.uikit.hwbutton.widget.HwButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment registers itself as listener for the buttons, the list's item clicks and touches,
 * and both select-all boxes in initListener. It is also the listener for every DialogHelper dialog
 * it opens and the adapter's listener, so one instance receives all these events.
 */
public abstract class AbsGridSelectFragment extends AbsNetworkHandledFragment
    implements AdapterView.OnItemClickListener, View.OnClickListener, CountListener, View.OnTouchListener,
    CompoundButton.OnCheckedChangeListener, AppListCallback, WalletUtil.WalletListener {
    private static final String TAG = "AbsGridSelectFragment";

    /**
     * Static, so it is shared by every instance. onAttach fills it only on the first attach, while
     * isHarmonyDeviceSet is still false. It then decides isHarmonyMode and which module list
     * setWorker loads.
     */
    public static boolean isHarmonyDevice;

    public static boolean isHarmonyDeviceSet;

    public LinearLayout llTvInfo;

    public LinearLayout llHighSpeed;

    public LinearLayout llTvLoadingCon;

    public HwButton btnContinueCancel;

    public LinearLayout llSelectAllData;

    /**
     * Chooses what showVirusAppDialog does when no dialog is shown. checkBeforeBackup sets it
     * true, which leads to startBackUp. onNextCheck sets it false, which leads to onNextClick.
     */
    public boolean isDuringProcess;

    /**
     * When true, isAllModuleChecked answers true as soon as it reaches an unselectable module
     * other than id 517, without looking at later rows.
     */
    public boolean isIgnoreUnselectable;

    /**
     * When true, updateCheckBoxes unchecks and disables the internal select-all box.
     */
    public boolean baseModuleEmpty;

    /**
     * Set after SD media load (message 13) from isAllModuleDataEmpty. True means every SD row has
     * a total of zero, or there are no SD rows.
     */
    public boolean sdModuleEmpty;

    public boolean isInit;

    public boolean isWalletCardCreated;

    /**
     * The "initResult" value from the wallet init message. Only 0 makes onInitResult read the card
     * counts; any other value leaves the wallet row unchecked.
     */
    public int mUserWalletType;

    /**
     * Card counts parsed from "selectCardNum". The adapter receives select + noSelect + notAdd as
     * the wallet total.
     */
    public int selectCount;

    public int deleteCount;

    /**
     * Cards parsed from "notAddCardNum". Besides the total, checkWalletCardInit reads it to leave
     * an empty wallet row unflagged.
     */
    public int hideCount;

    /**
     * Raw JSON of the last wallet message. It is passed back to the wallet provider when the user
     * unchecks the wallet row.
     */
    public String baseMessage;

    /**
     * Set only by the countdown's onFinish. After that, onInitResult drops late wallet results.
     */
    public boolean isWalletTimeout;

    /**
     * X of the last ACTION_DOWN on the list, recorded by onTouch and compared in isTouchMovingUp.
     */
    public float touchX;

    public View dividerLineView;

    public DisplayMetrics displayMetrics;

    public View footerView;

    /**
     * Taken from mOperation in onSmsModuleDataDone just before finishAppLoad consumes it.
     */
    public List<AppInfo2> riskAppList;

    /**
     * Names of apps without data. removeIsNotCheckApp narrows the set to the names also present in
     * its argument.
     */
    public Set<String> hashSet;

    /**
     * Unsupported apps from mOperation. The adapter's mode is set from its size.
     */
    public List<AppInfo2> appList;

    public FragmentListener mTitleCallback;

    public View mContentView;

    public ListView listView;

    /**
     * Created by startModuleLoad. Message 12 aborts it and clears the field through
     * stopLoadMediaThread.
     */
    public MediaFilesLoadThread mediaLoadThread;

    public TextView tvStorage;

    public TextView tvDetail;

    /**
     * Makes the SD media setup for message 13 run once even if the message repeats.
     */
    public boolean isAllSdLoaded;

    public View oldPhoneSelectFragment;

    /**
     * Rebuilt on every loadVirusApps call, and also the list shown by the virus app dialog.
     */
    public List<AppInfo2> virusAppList;

    public GridBaseModuleAdapter mAdapter;

    /**
     * Written by refreshButtonState from whether a second storage path exists. When true,
     * checkBeforeBackup skips the virus app check.
     */
    public boolean ifHasSdCard;

    public HwButton btnExecute;

    public HwButton btnNext;

    /**
     * Only one toast is kept; showToast cancels the previous one before showing the next.
     */
    public Toast mToast;

    public CheckBox checkBoxSelectAll;

    /**
     * Filtered app count, subtracted from appModuleCount in isLeftoverApp so filtered apps do not
     * count as missing.
     */
    public int hiddenAppCount;

    public CheckBox checkBoxSelectSdAll;

    public ReloadListener mUiListener;

    /**
     * Internal-storage rows, loaded by setWorker during onAttach. onCreate's initModuleCounts and
     * initViews both need it to be non-null.
     */
    public List<ModuleItem> mBaseModuleDataList;

    /**
     * False while the app data waits for the media query (when mOperation.hasWeChatRecord() is
     * true). Together with isSmsModuleLoadDone and isMediaContentResolverDone it decides who calls
     * onAppDataGetDone.
     */
    public boolean isAppDataGetDone;

    /**
     * Loaded the first time onNextClick runs; ifSdCardLoaded keeps later clicks from reloading it.
     */
    public List<ModuleItem> mSdModuleDataList;

    public boolean isSmsModuleLoadDone;

    public boolean isMediaContentResolverDone;

    public OldPhoneGridOperation mOperation;

    public ProgressCallback mHost;

    public LinearLayout llTvLoading;

    /**
     * True after onNextClick and false after switchToInternalStorage. It selects the adapter list,
     * the visible select-all box, the back-icon action and the load check.
     */
    public boolean isSdMode = false;

    /**
     * A required part of checkAllModulesLoadFinish. initModuleCounts presets it, and
     * onAppDataGetDone sets it.
     */
    public boolean isAllInternalLoaded = false;

    /**
     * Filled lazily by isModuleUnchecked while still zero. A zero result is therefore queried
     * again on the next check.
     */
    public int appModuleCount = 0;

    public int apkModuleCount = 0;

    /**
     * Set once the non-harmony app list has been applied. It is required for the load check when
     * the new-phone feature is on.
     */
    public boolean isAppNativeLoaded = false;

    /**
     * Set when the wallet replies, fails, times out, or its card is not shown.
     * checkAllModulesLoadFinish waits on it only with the new-phone feature enabled.
     */
    public boolean isWalletModuleChecked = false;

    /**
     * With decreaseCount and a selected wallet row, it allows the scroll-and-toast in
     * handleEmptyWalletSelection.
     */
    public boolean currentIsChecked = false;

    public boolean isResume = false;

    public boolean ifSdCardLoaded = false;

    /**
     * Defaults to true and is changed by setHarmonyPhone. False switches to the legacy title, the
     * "begin_migrate" button text, the finishAppLoad path and no virus check.
     */
    public boolean isHarmonyPhone = true;

    /**
     * Denominator of the load percentage. initModuleCounts replaces these defaults from the base
     * list size.
     */
    public int maxProgressVal = 12;

    public int perProgressVal = 1;

    /**
     * Running sum of progress steps: +perProgressVal for apps, and +4 each for the system and
     * media kinds.
     */
    public int progress = 0;

    /**
     * Task type handed to each MediaFilesLoadThread created by startModuleLoad.
     */
    public int moduleType = 113;

    /**
     * Set in onInitResult when the wallet reports zero selected cards out of a nonzero total. It
     * allows the toast in handleEmptyWalletSelection.
     */
    public boolean decreaseCount = false;

    /**
     * Started by startWalletQuery and cancelled by each wallet outcome. Its finish marks the
     * wallet as timed out.
     */
    public CountDownTimer walletCountDownTimer;

    public static void setHarmonyDevice(boolean harmonyDevice) {
        AbsGridSelectFragment.isHarmonyDevice = harmonyDevice;
    }

    public static void setHarmonyDeviceSet(boolean harmonyDeviceSet) {
        AbsGridSelectFragment.isHarmonyDeviceSet = harmonyDeviceSet;
    }

    /**
     * Static bridge that lets the countdown's onFinish reach the instance's timeout handling.
     */
    public static void notifyWalletTimeOut(AbsGridSelectFragment fragment) {
        fragment.showWalletTimeOut();
    }

    /**
     * The message's obj is read as a boolean string. Non-String or null yields false
     * (Boolean.parseBoolean), so only "true" in any case requests the account QR code; anything
     * else continues the clone with an empty argument.
     */
    public static void handleAccountLoginRequest(Message msg) {
        Object dataObject = msg.obj;
        String result = null;
        if (dataObject instanceof String) {
            result = (String) dataObject;
        }
        boolean isLoginAccount = Boolean.parseBoolean(result);
        if (isLoginAccount) {
            CloneProtOldPhoneAgent.getInstance().procRequestAccountQrcode();
        } else {
            CloneProtOldPhoneAgent.getInstance().procStartContinueClone("");
        }
    }

    /**
     * Clearing the field after abort makes a second call, or a later message 12, a no-op.
     */
    private void stopLoadMediaThread() {
        LogUtil.info(TAG, "Stop load media thread.");
        MediaFilesLoadThread loadThread = this.mediaLoadThread;
        if (loadThread != null) {
            loadThread.abort();
            mediaLoadThread = null;
        }
    }

    /**
     * External storage skips the screen-lock check. Otherwise a set lock opens the password dialog
     * with request code 43 first. Without a lock, auto update requests the account QR code, and
     * otherwise the "isHwid" network connection.
     */
    public final void checkScreenLockAndLogin() {
        if (DataCache.getInstance().isExternalStorage()) {
            if (DataCache.getInstance().isAutoUpdate()) {
                CloneProtOldPhoneAgent.getInstance().procRequestAccountQrcode();
            } else {
                CloneProtOldPhoneAgent.getInstance().procRequestConnectNetwork("isHwid");
            }
            return;
        }
        if (PasswordUtils.isLockSet(getActivity())) {
            showPasswordDialog(true);
        } else if (DataCache.getInstance().isAutoUpdate()) {
            CloneProtOldPhoneAgent.getInstance().procRequestAccountQrcode();
        } else {
            CloneProtOldPhoneAgent.getInstance().procRequestConnectNetwork("isHwid");
        }
    }

    /**
     * Does nothing when the item or the list is null. Selection follows the checked count: above
     * zero selects and enables, zero clears both. An existing list under the module name is
     * cleared and refilled in place, so anyone holding that list sees the new names. A new key
     * stores the caller's own list.
     */
    public final void updateModuleInfo(ModuleItem item, long dataSize, ArrayList<String> allCheckedCount) {
        LogUtil.info(TAG, "updateItemInfo in base modules");
        if (item != null && allCheckedCount != null) {
            item.setDataSize(dataSize);
            int checkedCount = allCheckedCount.size();
            item.setCheckedCount(checkedCount);
            if (checkedCount > 0) {
                item.setSelected(true);
                item.setEnable(true);
            } else {
                item.setSelected(false);
                item.setEnable(false);
            }
            Map<String, List<String>> map = item.getModuleMap();
            if (map == null) {
                map = new HashMap<>();
            }
            if (map.containsKey(item.getModule())) {
                List<String> list = map.get(item.getModule());
                list.clear();
                list.addAll(allCheckedCount);
            } else {
                map.put(item.getModule(), allCheckedCount);
            }
        }
    }

    /**
     * Writes through mOperation.updateItemInfo, while refreshOtherModule computes the same values
     * but applies them with this class's updateModuleInfo.
     */
    public void updateOtherModule() {
        long size = mOperation.getCheckedMoreSize();
        ArrayList<String> checkedCount = mOperation.getCheckedMoreNames();
        mOperation.updateItemInfo("other", size, checkedCount);
    }

    /**
     * Runs only when isHarmonyPhone is false. The risk apps become the non-harmony rows, all get
     * checked, and their summed size goes to the adapter before the UI-thread refresh.
     */
    public final void finishAppLoad() {
        if (!isHarmonyPhone) {
            mOperation.markNonHarmonyAppsLoaded();
            mOperation.setRiskAppLeafModules(riskAppList);
            setModulesChecked("appmodule");
            isAppNativeLoaded = true;
            // An empty risk list is handed to onAppsLoaded. That call repeats the marking and
            // removes the "app_non_harmony" row.
            if (EmptyList.isEmpty(riskAppList)) {
                onAppsLoaded(riskAppList);
                return;
            }
            for (AppInfo2 anAppRiskList : riskAppList) {
                // When an upgrade is required, each risk app is checked only if the network is
                // available; otherwise it is always checked.
                if (DataCache.getInstance().isUpgradeRequired()) {
                    anAppRiskList.setChecked(DataCache.getInstance().isNetworkAvailable());
                    anAppRiskList.setCheckedState(DataCache.getInstance().isNetworkAvailable(),
                        mOperation.isNewPhoneAppDataSupported());
                    continue;
                }
                anAppRiskList.setChecked(true);
                anAppRiskList.setCheckedState(true, mOperation.isNewPhoneAppDataSupported());
            }
            // The risk apps become the cache's old items against an empty new-items list.
            DataCache.getInstance().setNotNeedBlacklist(false);
            DataCache.getInstance().setOldDataItems(riskAppList);
            ArrayList<AppInfo2> newDataList = new ArrayList<>();
            DataCache.getInstance().setNewDataItems(newDataList);
            long nonHarmonyAppsSize = 0L;
            // The running sum is pushed after every app, so the last call holds the total. For
            // sizes 10 and 30 the adapter gets 10 and then 40.
            for (AppInfo2 appInfo2 : riskAppList) {
                nonHarmonyAppsSize = nonHarmonyAppsSize + appInfo2.getSize();
                mAdapter.setSelectedBytes(nonHarmonyAppsSize);
            }
            updateNonHarmonyApps();
            // false keeps the adapter's current list and only refreshes it.
            refreshAdapterOnUiThread(false);
        }
    }

    public void refreshOtherModule() {
        long size = mOperation.getCheckedMoreSize();
        ArrayList<String> allCheckedCount = mOperation.getCheckedMoreNames();
        updateModuleInfo(mOperation.findModuleByName("other"), size, allCheckedCount);
    }

    /**
     * Dispatch for loader and account messages on the fragment's handler. Message 3 (SMS/info
     * done) needs mUiListener to have been set through setCloneUiListener. Message 12 ends the
     * media query and stops the media thread. Message 13 runs the SD media setup once. Messages
     * 2322 to 2326 drive the screen-lock check and the account login steps.
     */
    @Override
    public void handleSpecificMessage(Message msg) {
        switch (msg.what) {
            case 3:
                LogUtil.info(TAG, "handle msg app:MSG_INFO_DONE!");
                isSmsModuleLoadDone = true;
                onSmsModuleDataDone();
                SpaceCache.getInstance().setInfoQueryComplete(true);
                mUiListener.onReload();
                TransferTimeRecorder.reportAppLoadTime(BackupAppManager.getInstance().getApplication(), 1000);
                break;
            case 7:
                mOperation.loadAllAppsInfo();
                break;
            case 8:
                onModuleKindLoaded(msg);
                break;
            case 12:
                isMediaContentResolverDone = true;
                onMediaContentResolverDone();
                stopLoadMediaThread();
                break;
            case 13:
                if (!isAllSdLoaded) {
                    LogUtil.info(TAG, "ui sd media loaded.");
                    mOperation.setSdMediaModulesNum();
                    mOperation.onAppStateChanged(1);
                    mOperation.loadSdGalleryModules();
                    setModulesChecked("mediasdmodule");
                    refreshAdapter();
                    // The SD empty state must be computed before updateCheckBoxes reads it just
                    // below.
                    sdModuleEmpty = isAllModuleDataEmpty(mSdModuleDataList);
                    updateCheckBoxes();
                    isAllSdLoaded = true;
                }
                break;
            case 2322:
                checkScreenLockAndLogin();
                break;
            case 2323:
                handleHuaweiIdMessage(msg);
                break;
            case 2324:
                handleLoginResult(msg, false);
                break;
            case 2325:
                handleLoginResult(msg, true);
                break;
            case 2326:
                handleAccountLoginRequest(msg);
                break;
            default:
                break;
        }
    }

    public void refreshAdapter() {
        mAdapter.refreshList();
    }

    public void updateNonHarmonyApps() {
        long size = mOperation.getRiskAppSize();
        ArrayList<String> checkedCount = mOperation.getRiskAppNamesChecked();
        mOperation.updateItemInfo("app_non_harmony", size, checkedCount);
    }

    /**
     * Skipped when the fragment is not attached. A non-null second storage path means an SD card.
     * In internal mode the load time is reported and "next" is enabled. Without a card, the report
     * happens and only the execute button is updated. In every case, an estimated checked size of
     * zero or less disables execute last.
     */
    public void refreshButtonState() {
        LogUtil.debug(TAG, "Refresh button state.");
        if (!isAdded()) {
            return;
        }
        String[] storagePath = StorageUtils.getStoragePaths(getActivity());
        if (storagePath[1] != null) {
            updateExecuteButton();
            ifHasSdCard = true;
            if (!isSdMode) {
                LogUtil.info(TAG, "has sdcard isAllInternalLoaded done");
                long dataSize = mOperation.getEstimateUseSize();
                TransferTimeRecorder.reportLoadAllDataTime(System.currentTimeMillis(), dataSize,
                    BackupAppManager.getInstance().getApplication());
                TimingLogger.markEnd(System.currentTimeMillis());
                btnNext.setEnabled(true);
            }
        } else {
            ifHasSdCard = false;
            long dataSize = mOperation.getEstimateUseSize();
            TransferTimeRecorder.reportLoadAllDataTime(System.currentTimeMillis(), dataSize,
                BackupAppManager.getInstance().getApplication());
            TimingLogger.markEnd(System.currentTimeMillis());
            LogUtil.info(TAG, "no sdcard isAllInternalLoaded done");
            updateExecuteButton();
        }

        if (mOperation.getCheckedEstimateSize() <= 0) {
            btnExecute.setEnabled(false);
        }
    }

    public void refreshNonHarmonyApps() {
        long size = mOperation.getRiskAppSize();
        ArrayList<String> checkedCount = mOperation.getRiskAppNamesChecked();
        updateModuleInfo(mOperation.findModuleByName("app_non_harmony"), size, checkedCount);
    }

    /**
     * Example outside harmony mode with 13 base rows: maxProgressVal 12, apps +1, system +4 and
     * media +4 give 9, and 9 * 100 / 12 = 75. Harmony mode sets perProgressVal to 0, so apps add
     * nothing. Unknown kinds are only logged, but the percentage is still recomputed and pushed.
     */
    public final void refreshLoadProgress(String kind) {
        if ("appmodule".equals(kind)) {
            progress = progress + perProgressVal;
        } else if ("systemmodule".equals(kind)) {
            progress = progress + 4;
        } else if ("mediamodule".equals(kind)) {
            progress = progress + 4;
        } else {
            LogUtil.info(TAG, "refreshLoadProgress kind is not found");
        }

        int loadProgress = progress * 100 / maxProgressVal;
        if (isAdded()) {
            refreshLoad(loadProgress);
        }
    }

    /**
     * Besides the item info, the adapter's module total is set to the checked recorder count.
     */
    public void updateRecorderModule() {
        long size = mOperation.getCheckedRecorderSize();
        ArrayList<String> times = mOperation.getCheckedRecorderNames();
        mOperation.updateItemInfo("recorder", size, times);
        mAdapter.setModuleTotal(mOperation.getCheckedRecorderCount());
    }

    /**
     * Posts to the UI thread so callers on other threads can refresh. It does nothing once the
     * fragment has no activity. true reloads mBaseModuleDataList into the adapter first, which is
     * needed after a row was removed from it.
     */
    public final void refreshAdapterOnUiThread(boolean isDataChanged) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDataChanged) {
                    mAdapter.setItemsWithFlag(mBaseModuleDataList, false);
                }
                refreshAdapter();
            }
        });
    }

    public void updateGallerySd() {
        long sdGallerySize = mOperation.getCheckedSdGallerySize();
        ArrayList<String> checkedGallerySdCount = mOperation.getCheckedSdGalleryNames();
        mOperation.updateItemInfo("gallery_sd", sdGallerySize, checkedGallerySdCount);
    }

    /**
     * With the new-phone feature on, execute stays disabled until checkAllModulesLoadFinish
     * passes; without it, execute is simply enabled.
     */
    public final void updateExecuteButton() {
        if (DataCache.getInstance().isNewPhoneFeatureEnabled()) {
            btnExecute.setEnabled(checkAllModulesLoadFinish());
        } else {
            btnExecute.setEnabled(true);
        }
    }

    public void updateSmsModule() {
        long size = mOperation.getCheckedSmsSize();
        ArrayList<String> smsList = mOperation.getCheckedSmsNames();
        mOperation.updateItemInfo("sms", size, smsList);
    }

    /**
     * Only the box for the current mode is touched. An empty module set disables and unchecks it;
     * otherwise it is enabled and synced with isAllModuleChecked.
     */
    public void updateCheckBoxes() {
        if (isSdMode) {
            if (sdModuleEmpty) {
                checkBoxSelectSdAll.setChecked(false);
                checkBoxSelectSdAll.setEnabled(false);
            } else {
                checkBoxSelectSdAll.setEnabled(true);
                updateCheckBoxState(mSdModuleDataList, checkBoxSelectSdAll);
            }
        } else {
            if (baseModuleEmpty) {
                checkBoxSelectAll.setEnabled(false);
                checkBoxSelectAll.setChecked(false);
            } else {
                checkBoxSelectAll.setEnabled(true);
                updateCheckBoxState(mBaseModuleDataList, checkBoxSelectAll);
            }
        }
    }

    /**
     * Buttons first, then the subclass's app state, then the check boxes, so the boxes see the
     * final module selection.
     */
    public final void refreshUiState() {
        refreshButtonState();
        refreshAppModuleState();
        updateCheckBoxes();
    }

    /**
     * The total is selected plus unselected. Example: 2 and 1 give total 3, the row enabled and
     * the cache true. 0 and 3 goes to handleEmptyWalletSelection, which disables the row and
     * returns. 0 and 0 reaches the else branch and also disables it.
     */
    public void onWalletCardCountChanged(int count, int unSelectCount) {
        ModuleItem baseModule = findModuleCard("WalletCard");
        if (baseModule == null) {
            return;
        }
        baseModule.setCheckedCount(count);
        baseModule.setTotal(count + unSelectCount);
        if (handleEmptyWalletSelection(count, unSelectCount, baseModule)) {
            return;
        }
        if (count > 0) {
            baseModule.setEnable(true);
            baseModule.setSelected(true);
        } else {
            baseModule.setEnable(false);
            baseModule.setSelected(false);
        }
        DataCache.getInstance().setWalletCardChecked(count > 0);
    }

    /**
     * The data size is set to total; onInitResult passes 1000. Unchecking tells the wallet
     * provider with "isChecked" false and the last baseMessage, and leaves the counts untouched.
     * Otherwise the counts are stored and the empty-selection rule is applied before the final
     * enable state.
     */
    public void onWalletCheckStateChanged(boolean isChecked, int selectCount, int noSelectCount, int total) {
        ModuleItem baseModule = findModuleCard("WalletCard");
        if (baseModule == null) {
            return;
        }
        baseModule.setDataSize(total);
        baseModule.setChecked(isChecked);
        if (!baseModule.isChecked()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isChecked", false);
            DataCache.getInstance().setWalletCardChecked(false);
            LogUtil.logObjects(TAG, "user check wallet checked cancel, ", Boolean.FALSE);
            WalletUtil.callWalletProvider(
                getActivity(), "wallet_to_clone", "notifyCloneCheckBoxStatus", bundle, baseMessage);
            return;
        }
        baseModule.setCheckedCount(selectCount);
        baseModule.setTotal(selectCount + noSelectCount);
        if (handleEmptyWalletSelection(selectCount, noSelectCount, baseModule)) {
            return;
        }
        if (isChecked) {
            baseModule.setEnable(true);
            baseModule.setSelected(true);
        } else {
            baseModule.setEnable(false);
            baseModule.setSelected(false);
        }
        DataCache.getInstance().setWalletCardChecked(isChecked);
    }

    /**
     * Shows the cancel-confirmation dialog with request code 503 and this fragment as listener.
     * Android P and later use a plain text dialog; older versions use a custom text view. A
     * missing or finishing activity shows nothing.
     */
    public void backOnClick() {
        LogUtil.info(TAG, "backOnClick");
        dismissWaitDialog();
        if (activity != null && !activity.isFinishing()) {
            if (UiUtil.isAndroidPOrLater()) {
                DialogHelper.showMessageDialogWithText(activity, "",
                    activity.getResources().getString(StringResources.cancel_alart_tips),
                    getString(StringResources.btn_ok), getString(StringResources.cancel), this,
                    503, false, false);
            } else {
                View dialog = UiUtil.createTextDialogView(activity,
                    activity.getResources().getString(StringResources.cancel_alart_tips));
                DialogHelper.showCustomMessageDialog(activity, "", dialog, getString(StringResources.btn_ok),
                    getString(StringResources.cancel), this, 503, false, false);
            }
        }
    }

    /**
     * A null list returns without changing hashSet. Otherwise hashSet becomes the no-data names
     * that appear in the list. Example: no-data {a, b} and list [b, c] give {b}. A null no-data
     * set gives an empty set.
     */
    public void removeIsNotCheckApp(ArrayList<String> appNameList) {
        if (appNameList == null) {
            LogUtil.info(TAG, "removeIsNotCheckApp Files is null");
            return;
        }
        Set<String> appNameSet = new HashSet<>();
        hashSet = mOperation.getNoDataAppNames();
        if (hashSet != null) {
            for (int index = 0, nSize = appNameList.size(); index < nSize; index++) {
                if (hashSet.contains(appNameList.get(index))) {
                    appNameSet.add(appNameList.get(index));
                }
            }
        }
        hashSet = appNameSet;
        if (EmptyList.isNotEmpty(appList)) {
            mAdapter.setMode(appList.size());
        }
    }

    /**
     * The transfer start is reported before the subclass's onSetupFinished runs.
     */
    public void onSetupDone() {
        BiTranUtil.reportStartTransfer(getActivity());
        onSetupFinished();
    }

    /**
     * The listener is detached while the box is set, so this programmatic change does not reach
     * onCheckedChanged as a user action; it is reattached afterwards.
     */
    public final void updateCheckBoxState(List<ModuleItem> moduleDataList, CheckBox checkBox) {
        checkBox.setOnCheckedChangeListener(null);
        if (isAllModuleChecked(moduleDataList)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        checkBox.setOnCheckedChangeListener(this);
    }

    /**
     * Request code 43 marks the continue-clone path and 42 the other one. The dialog has one
     * button and cannot be cancelled or dismissed by touching outside.
     */
    public void showPasswordDialog(boolean isContinueClone) {
        LogUtil.logObjects(TAG, "Phone lock type = ",
            PasswordUtils.getLockType(BackupAppManager.getInstance().getApplication()));
        int requestCode = isContinueClone ? 43 : 42;
        DialogHelper.showDialogFromParams(new DialogParams(activity, requestCode)
            .setTitle("")
            .setMessage(getString(StringResources.clone_screen_password))
            .setListener(this)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setButtonCount(1));
    }

    /**
     * headerView, titleView and titleBar come from the parent fragment. Android P and later set
     * the action bar title and home-as-up. The isEmui50 branch only sets home-as-up. Otherwise the
     * header is centred in its RelativeLayout and a back icon is installed whose click reaches
     * onClick's left_icon branch.
     */
    public final void setTitleText(String title) {
        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            headerView.setText(title);
            ActionBar actionBar = activity.getActionBar();
            if (UiUtil.isAndroidPOrLater() && actionBar != null) {
                actionBar.setTitle(title);
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
            } else if (WidgetBuilder.isEmui50() && actionBar != null) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
            } else {
                ViewGroup.LayoutParams params = headerView.getLayoutParams();
                if (params instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    lp.addRule(RelativeLayout.CENTER_VERTICAL);
                    headerView.setLayoutParams(lp);
                }
                Drawable leftDrawable = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
                titleBar.setStartIcon(true, leftDrawable, this);
            }
        } else if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    /**
     * Skipped when isHarmonyPhone is false. When both version codes are nonzero and the local one
     * from OsVersionUtils is greater than the one cached in DataCache, onViewLoaded is posted to
     * the root view so it runs after the current layout pass.
     */
    public final void checkEmuiVersionUpgrade() {
        if (!isHarmonyPhone) {
            LogUtil.info(TAG, "oldphone is not HwPhone");
            return;
        }
        LogUtil.logValues(TAG, "EmuiVersionCode: ", OsVersionUtils.getEmuiVersionCode(), "---",
                DataCache.getInstance().getEmuiCode());
        if (OsVersionUtils.getEmuiVersionCode() != 0 && DataCache.getInstance().getEmuiCode() != 0) {
            if (OsVersionUtils.getEmuiVersionCode() > DataCache.getInstance().getEmuiCode()) {
                ViewLoadRunnable viewLoadRunnable = new ViewLoadRunnable();
                oldPhoneSelectFragment.post(viewLoadRunnable);
            }
        }
    }

    /**
     * Shows titleView instead of headerView. The isEmui50 branch removes the start icon and relies
     * on action bar home-as-up; other versions install the blue back icon.
     */
    public final void setTitleLegacy(String title) {
        if (titleView != null) {
            headerView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            if (WidgetBuilder.isEmui50()) {
                titleBar.setStartIcon(false, null, this);
                ActionBar actionBar = activity.getActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
                }
            } else {
                Drawable leftDrawable = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
                titleBar.setStartIcon(true, leftDrawable, this);
            }
        } else if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    /**
     * The virus app check runs only on a harmony phone without an SD card. A non-empty result
     * shows the dialog in backup mode instead of starting the backup.
     */
    public final void checkBeforeBackup() {
        if (!isHarmonyPhone) {
            startBackUp();
        } else if (ifHasSdCard) {
            startBackUp();
        } else {
            virusAppList = loadVirusApps();
            if (EmptyList.isEmpty(virusAppList)) {
                startBackUp();
            } else {
                isDuringProcess = true;
                showVirusAppDialog();
            }
        }
    }

    /**
     * Progress and item selection are updated before the totals. When there are no apps, the
     * adapter is not refreshed here.
     */
    public final void onAppDataGetDone() {
        LogUtil.info(TAG, "AppDataGetDone");
        isAllInternalLoaded = true;
        mOperation.setAppModulesNum();
        setModulesChecked("appmodule");
        refreshLoadProgress("appmodule");
        if (!updateAppTotals()) {
            return;
        }

        refreshAdapter();
        LogUtil.logEvent(TAG, "time test", "AppDataGetDone old phone query data end");
    }

    /**
     * The app row's totals as the apps are checked now; false when there are no apps.
     */
    public final boolean updateAppTotals() {
        List<AppInfo2> allAppList = mOperation.getAllAppLeafModules();
        if (EmptyList.isEmpty(allAppList)) {
            return false;
        }
        int appsNum = allAppList.size();
        long appsSize = 0;
        // The count covers every app but the size only checked ones. For data sizes 5, 4 and 7
        // with the second unchecked, the adapter gets (3, 12).
        for (AppInfo2 appInfo2 : allAppList) {
            if (appInfo2.isChecked()) {
                appsSize += appInfo2.getDataSize();
            }
        }
        mAdapter.setTotals(appsNum, appsSize);
        return true;
    }

    /**
     * onTick is empty; only the finish matters. It marks the timeout, shows the timeout state and
     * refreshes the list, which is why a late onInitResult is ignored.
     */
    public final void startWalletCountDownTimer(long millisInFuture, long countDownInterval) {
        walletCountDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                isWalletTimeout = true;
                notifyWalletTimeOut(AbsGridSelectFragment.this);
                refreshAdapter();
            }
        };
        walletCountDownTimer.start();
    }

    /**
     * Rows with id 508 get as total the number of "more" modules from mOperation. Nothing changes
     * while mOperation or its list is null.
     */
    public final void setBaseModuleTotal() {
        if (mBaseModuleDataList == null) {
            LogUtil.error(TAG, "setBaseModuleTotalNum baseModuleDataList is null");
            return;
        }
        int size = mBaseModuleDataList.size();
        for (int index = 0; index < size; index++) {
            if (mBaseModuleDataList.get(index).getId() == 508) {
                if (mOperation != null && mOperation.getMoreModules() != null) {
                    mBaseModuleDataList.get(index).setTotal(mOperation.getMoreModules().size());
                }
            }
        }
    }

    public void doCancelClone() {
        LogUtil.info(TAG, "doCancelClone");
    }

    public void setCloneUiListener(ReloadListener uiListener) {
        mUiListener = uiListener;
    }

    /**
     * Switches to SD mode and starts a media load with sub type 2 replaced by 3. The SD rows are
     * loaded and their selection set only on the first click. Later clicks reuse them, so
     * selections made in SD mode survive a trip back to internal storage.
     */
    public void onNextClick() {
        LogUtil.info(TAG, "Do when next button clicked.");
        showLoadingAnim();
        startModuleLoad(3);
        MediaSwitch.setState(true);
        isSdMode = true;
        if (!ifSdCardLoaded) {
            ifSdCardLoaded = true;
            mOperation.setSelectMode(2);
            mSdModuleDataList = mOperation.loadSdGridModules();
            applyWalletVisibility();
        }
        mAdapter.setItemsWithFlag(mSdModuleDataList, isSdMode);
        ViewUtils.findChildView(mContentView, ResourceIds.layout_execute).setVisibility(View.VISIBLE);
        ViewUtils.findChildView(mContentView, ResourceIds.layout_next).setVisibility(View.GONE);

        tvStorage.setText(getResources().getString(StringResources.clone_sd_card_alias));

        checkBoxSelectAll.setVisibility(View.GONE);
        checkBoxSelectSdAll.setVisibility(View.VISIBLE);

        if (mTitleCallback != null) {
            mTitleCallback.updateTitle(this);
        }
    }

    /**
     * The 30-second countdown (1-second ticks) starts before the visibility check, so a hidden
     * wallet card still times out later. An invalid account uid or a new phone without login ends
     * in a failure state at once. Only the logged-in case sends a request with the session id.
     */
    public void startWalletQuery() {
        LogUtil.info(TAG, "wallet begin, start countdown");
        WalletUtil.setWalletListener(this);
        startWalletCountDownTimer(30000L, 1000L);
        LogUtil.logValues(TAG, "wallet begin, isShowWalletCard ",
            DataCache.getInstance().isShowWalletCard());
        if (!DataCache.getInstance().isShowWalletCard()) {
            return;
        }
        LogUtil.logValues(TAG, "wallet begin, isNewPhoneLoginHwid ",
            DataCache.getInstance().isNewPhoneLoginHwid());
        if (!DataCache.getInstance().isWalletAccountUidValid()) {
            showWalletAccountUid();
        } else if (DataCache.getInstance().isNewPhoneLoginHwid()) {
            String hwToken = DataCache.getInstance().getSessionId();
            CloneProtOldPhoneAgent.getInstance().procRequestNewPhoneWalletInfo(hwToken);
            LogUtil.info(TAG, "request preloadSecure");
        } else {
            showWalletHwid();
            LogUtil.error(TAG, "request 20201 showWalletTimeOut");
        }
    }

    /**
     * Empty input gives null, and both "sms" and "chatSms" map to the "sms" row.
     */
    public ModuleItem findModuleCard(String moduleType) {
        if (TextUtils.isEmpty(moduleType)) {
            return null;
        }
        if ("sms".equals(moduleType) || "chatSms".equals(moduleType)) {
            return mOperation.findModuleByName("sms");
        }
        return mOperation.findModuleByName(moduleType);
    }

    /**
     * The title callback is set only when the host activity implements FragmentListener;
     * onNextClick checks it for null.
     */
    public void initListener() {
        btnExecute.setOnClickListener(this);
        btnContinueCancel.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(this);
        checkBoxSelectAll.setOnCheckedChangeListener(this);
        checkBoxSelectSdAll.setOnCheckedChangeListener(this);
        Activity activity = getActivity();
        if (activity instanceof FragmentListener) {
            mTitleCallback = (FragmentListener) activity;
        }
    }

    /**
     * Returns the same ModuleItem objects as mBaseModuleDataList, in order, none removed. Locked
     * apps mark their rows pre-selected. A row is hidden when PermissionUtils rejects its id for
     * either flag value.
     */
    public final List<ModuleItem> buildModuleList() {
        List<ModuleItem> moduleList = new ArrayList<>();
        ArrayList<String> preChoice = AppShowFilter.getLockedApps();
        for (ModuleItem moduleItem : mBaseModuleDataList) {
            if (preChoice.contains(moduleItem.getModule())) {
                moduleItem.setPreSelected(true);
            }
            if (!PermissionUtils.isModuleSupported(moduleItem.getId(), true)
                    || !PermissionUtils.isModuleSupported(moduleItem.getId(), false)) {
                moduleItem.setShow(false);
            }
            moduleList.add(moduleItem);
        }
        return moduleList;
    }

    /**
     * Applied to every SD row. Entry type 1 deselects and disables them all; any other type
     * selects and enables them all.
     */
    public final void applyWalletVisibility() {
        if (EmptyList.isNotEmpty(mSdModuleDataList)) {
            for (ModuleItem moduleItem : mSdModuleDataList) {
                if (DataCache.getInstance().getEntryType() == 1) {
                    LogUtil.info(TAG, "new phone entry type is OOBE");
                    moduleItem.setSelected(false);
                    moduleItem.setEnable(false);
                } else {
                    moduleItem.setSelected(true);
                    moduleItem.setEnable(true);
                }
            }
        }
    }

    /**
     * Also fills apkModuleCount, appModuleCount and hiddenAppCount lazily from mOperation when the
     * adapter's detail flags are on. The result is true while a module has not finished loading or
     * counting.
     */
    public final boolean isModuleUnchecked(ModuleItem moduleItem) {
        if (apkModuleCount == 0 && mAdapter.isSystemDetailEnabled()) {
            apkModuleCount = mOperation.getOtherSelectableCount();
        }
        if (appModuleCount == 0 && mAdapter.isAppDataDetailEnabled()) {
            appModuleCount = mOperation.getSelectedAppCount();
            hiddenAppCount = mOperation.getFilteredAppCount();
        }
        return !moduleItem.isLoadFinished() || !moduleItem.isCountFinished();
    }

    public void setHarmonyPhone(boolean harmonyPhone) {
        isHarmonyPhone = harmonyPhone;
    }

    /**
     * Empty until the SMS/info load is done or when nothing is checked. Otherwise the checked app
     * names are reduced to those in the virus package list, and each match becomes an AppInfo2
     * with id 507 and its label.
     */
    public final List<AppInfo2> loadVirusApps() {
        virusAppList = new ArrayList<>();
        List<HwVirusAppInfo> hwVirusAppInfoList = ClickUtils.getVirusAppList();
        if (EmptyList.isEmpty(hwVirusAppInfoList)) {
            LogUtil.info(TAG, "virus app is empty");
            return virusAppList;
        }
        List<String> virusAppPackageNames = new ArrayList<>();
        for (HwVirusAppInfo virusApp : hwVirusAppInfoList) {
            virusAppPackageNames.add(virusApp.getApkPackageName());
        }
        if (!isSmsModuleLoadDone) {
            return virusAppList;
        }
        ArrayList<String> allSelectedApps = mOperation.getCheckedAppNames();
        if (EmptyList.isEmpty(allSelectedApps)) {
            return virusAppList;
        }
        allSelectedApps.retainAll(virusAppPackageNames);
        for (String appName : allSelectedApps) {
            String appLabel = ClickUtils.getAppLabel(getActivity(), appName);
            AppInfo2 virusAppInfo2 = new AppInfo2(507, appLabel, appName);
            virusAppList.add(virusAppInfo2);
        }
        return virusAppList;
    }

    /**
     * Ids 503 to 506 and 511 to 516 are treated as wallet rows by isWalletCardChanged.
     */
    public final boolean isWalletModuleType(int moduleType) {
        switch (moduleType) {
            case 503:
            case 504:
            case 505:
            case 506:
            case 511:
            case 512:
            case 513:
            case 514:
            case 515:
            case 516:
                return true;
            default:
                return false;
        }
    }

    /**
     * Works only for a BaseActivity host, which also gets entry type 3. The link span covers the
     * "learn more" text found in the combined message and opens TipsActivity with the support
     * group expanded. The highlight is made transparent and LinkTouchHandler makes the span
     * clickable.
     */
    public final void updatePrivacyTips(boolean landscape, Activity activity) {
        LogUtil.info(TAG, "Set layout info.");
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setEntryType(3);
            String messageStr = getString(StringResources.clone_tips_data_privacy_security);
            String message = messageStr + " " + getString(StringResources.clone_learn_more_new);
            SpannableString spannableString = new SpannableString(message);

            String linkTxt = getString(StringResources.clone_learn_more_new);
            int beginPos = spannableString.toString().indexOf(linkTxt);
            spannableString.setSpan(new ClickableLinkSpan(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtil.info(TAG, "behavior:Click learn more text.");
                        Activity hostActivity = getActivity();
                        if (hostActivity != null) {
                            // Switch to TipsActivity.
                            Intent intent = new Intent(hostActivity, TipsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("is_expand_support_group", true);
                            intent.putExtras(bundle);
                            LogUtil.info(TAG, "StartActivity:OldPhoneGridSelectDataActivity->TipsActivity.");
                            SafeActivityUtils.startActivitySafely(hostActivity, intent, TAG);
                        }
                    }
                }), beginPos, beginPos + linkTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDetail.setText(spannableString);
            tvDetail.setHighlightColor(getResources().getColor(android.R.color.transparent));
            tvDetail.setMovementMethod(new LinkTouchHandler());
        }
    }

    /**
     * Each call creates a new thread whose results go to the fragment's handler. A new thread is
     * never alive yet, so it is always started.
     */
    public final void startModuleLoad(int subType) {
        mediaLoadThread = new MediaFilesLoadThread(handler);
        mediaLoadThread.setTaskType(moduleType);
        mediaLoadThread.setSubType(subType);
        if (!mediaLoadThread.isAlive()) {
            mediaLoadThread.start();
        }
    }

    /**
     * Harmony mode counts every base row and gives apps no step, with internal data treated as
     * loaded. Otherwise one row is left out of the denominator, apps add 1, and onAppDataGetDone
     * must set isAllInternalLoaded. mBaseModuleDataList must already be set by onAttach.
     */
    public final void initModuleCounts() {
        if (isHarmonyMode()) {
            maxProgressVal = mBaseModuleDataList.size();
            perProgressVal = 0;
            isAllInternalLoaded = true;
        } else {
            maxProgressVal = mBaseModuleDataList.size() - 1;
            perProgressVal = 1;
            isAllInternalLoaded = false;
        }
    }

    /**
     * When SMS data is done but app data still waits, as in onSmsModuleDataDone's hasWeChatRecord
     * path, this is the call that completes it. Media progress counts only once mOperation reports
     * the media modules initialised.
     */
    public final void onMediaContentResolverDone() {
        LogUtil.info(TAG, "Set media data get done.");
        mOperation.setMediaModulesNum();
        mOperation.loadGalleryModule();
        setModulesChecked("mediamodule");
        // isAppDataGetDone is not set here, so a later call of this method with the same flags
        // would call onAppDataGetDone again.
        if (!isAppDataGetDone && isSmsModuleLoadDone) {
            onAppDataGetDone();
        }
        if (mOperation.isMediaModulesInited()) {
            refreshLoadProgress("mediamodule");
        }
        refreshAdapter();
    }

    /**
     * Called from finishAppLoad, onSmsModuleDataDone and as the AwarenessQueryManager callback. An
     * empty list removes the "app_non_harmony" row by removing a new ModuleItem with that name and
     * id 526, matched through ModuleItem's equals. The adapter then reloads the base list.
     * Otherwise the summed size goes to the adapter and the row's info is updated.
     */
    @Override
    public void onAppsLoaded(List<AppInfo2> nonHarmonyAppList) {
        LogUtil.info(TAG, "non harmony app load finish");
        mOperation.markNonHarmonyAppsLoaded();
        mOperation.setRiskAppLeafModules(nonHarmonyAppList);
        setModulesChecked("appmodule");
        isAppNativeLoaded = true;
        if (EmptyList.isEmpty(nonHarmonyAppList)) {
            ModuleItem baseModule = new ModuleItem("app_non_harmony", 526);
            mBaseModuleDataList.remove(baseModule);
            refreshAdapterOnUiThread(true);
            return;
        }
        long nonHarmonyAppsSize = 0;
        for (AppInfo2 appInfo2 : nonHarmonyAppList) {
            nonHarmonyAppsSize = nonHarmonyAppsSize + appInfo2.getSize();
            mAdapter.setSelectedBytes(nonHarmonyAppsSize);
        }

        updateNonHarmonyApps();
        refreshAdapterOnUiThread(false);
    }

    /**
     * Builds the adapter keys to select for one kind. "appmodule" adds "app" only when AppManager
     * is enabled and "app_non_harmony" only with the new-phone feature, so it can be empty. The SD
     * keys are added only when a second storage path exists and the kind is "mediasdmodule". An
     * empty key list leaves the adapter untouched.
     */
    public final void setModulesChecked(String kind) {
        LogUtil.info(TAG, "Set modules checked.");

        ArrayList<String> apps = new ArrayList<>(16);
        mOperation.setModulesChecked(kind);
        if ("appmodule".equals(kind)) {
            boolean isAppEnable = AppManager.getInstance().isEnabled();
            LogUtil.logObjects(TAG, "setModulesChecked isAppEnable = ", isAppEnable);
            if (isAppEnable) {
                apps.add("app");
            }
            if (DataCache.getInstance().isNewPhoneFeatureEnabled()) {
                apps.add("app_non_harmony");
            }
        } else if ("systemmodule".equals(kind)) {
            apps.add("contact");
            apps.add("sms");
            apps.add("calllog");
            apps.add("calendar");
            apps.add("Memo");
            apps.add("recorder");
            apps.add("other");
        } else if ("mediamodule".equals(kind)) {
            apps.add("photo");
            apps.add("video");
            apps.add("audio");
            apps.add("doc");
        } else {
            LogUtil.info(TAG, "Set modules checked is null");
        }

        // SD card modules are added only when an SD card path exists.
        String[] storagePathList = StorageUtils.getStoragePaths(getActivity());
        if ((storagePathList.length > 1) && (storagePathList[1] != null)) {
            mOperation.setSdCardModulesChecked(kind);
            if ("mediasdmodule".equals(kind)) {
                apps.add("photo_sd");
                apps.add("video_sd");
                apps.add("audio_sd");
                apps.add("doc_sd");
                apps.add("gallery_sd");
            } else {
                LogUtil.info(TAG, "Set sdModules checked is null");
            }
        }
        if (!apps.isEmpty()) {
            mAdapter.selectItemsByKeys(apps, true);
        }
    }

    /**
     * mBaseModuleDataList must be loaded first because the adapter is built from buildModuleList.
     * An empty non-selectable header view is added before the adapter is set. The new-phone
     * feature overrides both labels with "install_now" and keeps execute disabled until
     * updateExecuteButton allows it.
     */
    public final void initViews(LayoutInflater inflater, Bundle savedInstanceState) {
        footerView = inflater.inflate(LayoutIds.clone_frag_grid_all_select_footer, null);
        mContentView = inflater.inflate(LayoutIds.clone_frag_grid_all_select, null);
        listView = (ListView) ViewUtils.findChildView(mContentView, ResourceIds.lv_select);
        tvStorage = (TextView) ViewUtils.findChildView(mContentView, ResourceIds.tv_storage);
        checkBoxSelectAll =
            (CheckBox) ViewUtils.findChildView(mContentView, ResourceIds.check_box_select);
        UiUtil.setCheckBoxStyle(checkBoxSelectAll, activity);
        checkBoxSelectSdAll =
            (CheckBox) ViewUtils.findChildView(mContentView, ResourceIds.check_box_select_sd);
        checkBoxSelectAll.setPadding(activity.getResources().getDimensionPixelOffset(Dimens.
            padding_l), 0, 0, 0);
        checkBoxSelectSdAll.setPadding(activity.getResources().getDimensionPixelOffset(Dimens.
            padding_l), 0, 0, 0);
        UiUtil.setCheckBoxStyle(checkBoxSelectSdAll, activity);
        llSelectAllData =
            (LinearLayout) ViewUtils.findChildView(mContentView, ResourceIds.ll_select_all_data);
        tvDetail = (TextView) ViewUtils.findChildView(footerView, ResourceIds.tv_info_tips);
        dividerLineView = ViewUtils.findChildView(mContentView, ResourceIds.line);
        mAdapter = new GridBaseModuleAdapter(savedInstanceState, activity);
        mAdapter.setShowAllItems(isHarmonyMode());
        mAdapter.setItemList(buildModuleList());
        mAdapter.setListeners(this, this);
        View view = new View(getActivity());
        listView.addHeaderView(view, null, false);
        listView.setAdapter(mAdapter);
        llTvLoading =
            (LinearLayout) ViewUtils.findChildView(mContentView, ResourceIds.ll_tv_loading);
        llTvLoadingCon =
            (LinearLayout) ViewUtils.findChildView(mContentView, ResourceIds.ll_tv_loading_con);
        llTvInfo = (LinearLayout) ViewUtils.findChildView(mContentView, ResourceIds.ll_tv_info);
        llHighSpeed =
            (LinearLayout) ViewUtils.findChildView(mContentView, ResourceIds.ll_high_speed);
        btnContinueCancel =
            (HwButton) ViewUtils.findChildView(mContentView, ResourceIds.btn_execute_cancel);
        btnExecute = (HwButton) ViewUtils.findChildView(mContentView, ResourceIds.btn_execute);
        if (!isHarmonyPhone) {
            btnExecute.setText(getString(StringResources.begin_migrate));
        }

        btnNext = (HwButton) ViewUtils.findChildView(mContentView, ResourceIds.btn_next);
        btnNext.setFocusable(false);
        UiUtil.disableDefaultFocusHighlight(btnNext);
        if (DataCache.getInstance().isNewPhoneFeatureEnabled()) {
            btnExecute.setText(getString(StringResources.install_now));
            btnNext.setText(getString(StringResources.install_now));
            btnExecute.setEnabled(false);
        }
    }

    public void setResumeRefresh(boolean resume) {
        isResume = resume;
    }

    /**
     * Ignored after a timeout. Otherwise the countdown is cancelled. Example with type 0 and
     * counts 0, 2 and 1: decreaseCount becomes true, the row gets data size 1000, and the adapter
     * gets (0, 3, 2, 1). A parse error is only logged. Either way the wallet counts as checked and
     * the base list is reloaded into the adapter.
     */
    @Override
    public void onInitResult(Bundle message) {
        if (isWalletTimeout) {
            return;
        }
        walletCountDownTimer.cancel();
        try {
            baseMessage = BundleUtils.getStringValue(message, "baseMessage");
            JSONObject jsonObject = new JSONObject(baseMessage);
            mUserWalletType = JsonUtils.getInt(jsonObject, "initResult");
            LogUtil.logObjects(TAG, "onReceiveData baseMessage: ", baseMessage,
                    ", walletType is: ", mUserWalletType);
            mAdapter.setWalletStatus(mUserWalletType);
            if (mUserWalletType == 0) {
                selectCount = JsonUtils.getInt(jsonObject, "selectCardNum");
                deleteCount = JsonUtils.getInt(jsonObject, "noSelectCardNum");
                hideCount = JsonUtils.getInt(jsonObject, "notAddCardNum");
                if (selectCount == 0 && selectCount + deleteCount != 0) {
                    decreaseCount = true;
                }
                DataCache.getInstance().setEstimatedMigrateTime(JsonUtils.getLong(jsonObject, "estimatedMigrateTime"));
                onWalletCheckStateChanged(true, selectCount, deleteCount, 1000);
                mAdapter.setWalletValues(selectCount, (selectCount + deleteCount + hideCount), deleteCount,
                        hideCount);
            } else {
                onWalletCheckStateChanged(false, 0, 0, 0);
            }
        } catch (JSONException e) {
            LogUtil.error(TAG, "start migrate json error");
        } catch (Exception e) {
            LogUtil.error(TAG, "start migrate json exception");
        }
        isWalletModuleChecked = true;
        mOperation.refreshWalletCardModule();

        mAdapter.setItemsWithFlag(mBaseModuleDataList, false);
        refreshAdapter();
    }

    /** The grid counts as loaded once every module has finished loading. */
    @Override
    public boolean isLoadFinished() {
        return checkAllModulesLoadFinish();
    }

    /**
     * Also has side effects. A harmony device or support marks apps and internal data loaded, and
     * a hidden wallet card marks the wallet checked. The media, overseas and internal conditions
     * are always needed. SD mode adds SD media. The new-phone feature adds app-native and wallet
     * completion.
     */
    public boolean checkAllModulesLoadFinish() {
        boolean isHarmony = ConfigHelper.isHarmonyDevice(getActivity());
        if (isHarmony || ConfigHelper.isHarmonySupported()) {
            isAppNativeLoaded = true;
            isAllInternalLoaded = true;
        }
        if (!DataCache.getInstance().isShowWalletCard()) {
            isWalletModuleChecked = true;
        }
        boolean isBaseLoaded = mOperation.isMediaModulesInited() && mOperation.isOverseas()
            && isAllInternalLoaded;
        if (isSdMode) {
            return isBaseLoaded && mOperation.isSdMediaModulesInited();
        }
        if (DataCache.getInstance().isNewPhoneFeatureEnabled()) {
            return isBaseLoaded && isAppNativeLoaded && isWalletModuleChecked;
        }
        return isBaseLoaded;
    }

    /**
     * A null operation is logged and ignored, leaving the previous worker and list in place. The
     * worker reports to this fragment's handler. Without harmony device or support the standard
     * grid modules are loaded, and otherwise the space grid modules.
     */
    public final void setWorker(OldPhoneGridOperation operation) {
        if (operation == null) {
            LogUtil.error(TAG, "setWorker error! operation is null");
            return;
        }
        mOperation = operation;
        mOperation.setHandler(handler);
        // Gets the basic module data list.
        if (!isHarmonyDevice && !ConfigHelper.isHarmonySupported()) {
            mBaseModuleDataList = operation.loadGridModules();
        } else {
            mBaseModuleDataList = operation.loadSpaceGridModules();
        }
    }

    /**
     * True when the selected row with id 507 has fewer checked items than visible apps. Example:
     * 20 apps with 2 hidden and 15 checked gives 15 < 18, so true. A disabled row never counts.
     */
    public final boolean isLeftoverApp(ModuleItem moduleItem) {
        return moduleItem.isSelected()
            && moduleItem.getId() == 507
            && (moduleItem.getCheckedCount() < (appModuleCount - hiddenAppCount)) && !moduleItem.isDisable();
    }

    /**
     * Scanning is shut down before the activity check, so it also happens when no dialog can be
     * shown. The single button leads to doCancelClone, and the dialog cannot be cancelled
     * otherwise.
     */
    public void showOldPhoneConnectFailDialog() {
        LogUtil.info(TAG, "showOldPhoneConnectFailDialog");
        OldDeviceLogic.getInstance().shutdownScanWifi();
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            LogUtil.error(TAG, "activity is null or activity is finishing");
            return;
        }
        HideNavigationAlertDialog dialogBuilder = new HideNavigationAlertDialog(activity);
        dialogBuilder.setMessage(getString(StringResources.old_phone_auth_fail_new));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(getString(StringResources.know_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doCancelClone();
            }
        });
        if (!activity.isFinishing()) {
            dialogBuilder.show();
        }
    }

    /**
     * True for an unselected, enabled row with id 507 once the app count is known to be above
     * zero.
     */
    public final boolean isUncheckedNonHarmonyApp(ModuleItem moduleItem) {
        return !moduleItem.isSelected() && !moduleItem.isDisable()
            && moduleItem.getId() == 507 && appModuleCount > 0;
    }

    /**
     * A selected SD row answers true at once, but only when a second storage path exists.
     * Otherwise the result is whether any internal row is selected; empty or null lists count as
     * nothing checked.
     */
    public boolean hasItemsChecked() {
        boolean hasCheckedInternal = false;

        // Check internal modules' checkbox
        if (EmptyList.isNotEmpty(mBaseModuleDataList)) {
            for (ModuleItem module : mBaseModuleDataList) {
                if (module.isSelected()) {
                    hasCheckedInternal = true;
                    break;
                }
            }
        }

        // With an SD card, a checked SD card module also counts.
        String[] storagePathList = StorageUtils.getStoragePaths(getActivity());
        if ((storagePathList.length > 1) && (storagePathList[1] != null)
                && EmptyList.isNotEmpty(mSdModuleDataList)) {
            for (ModuleItem module : mSdModuleDataList) {
                if (module.isSelected()) {
                    return true;
                }
            }
        }

        return hasCheckedInternal;
    }

    public final void showToast(Context context, String text) {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        // The toast is created with empty text and the text is set afterwards.
        mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        mToast.setText(text);
        mToast.show();
    }

    /**
     * Compares x coordinates against touchX and flips the direction for right-to-left languages.
     * Example: a touch at 100 and a current x of 150 give true in left-to-right and false in
     * right-to-left.
     */
    public boolean isTouchMovingUp(float curTouchX) {
        if (LocaleUtils.isRtlLanguage()) {
            return curTouchX < touchX;
        }
        return curTouchX > touchX;
    }

    /**
     * Applies only when nothing is selected out of a nonzero total; 0 of 0 returns false. The
     * scroll to the list end and the toast happen only if the row was selected and both
     * currentIsChecked and decreaseCount are set. The row is then always disabled and the cache
     * cleared, and true tells the caller to stop.
     */
    public final boolean handleEmptyWalletSelection(int selectCount, int unSelectCount, ModuleItem baseModule) {
        if (selectCount == 0 && (selectCount + unSelectCount) != 0) {
            if (baseModule.isSelected() && currentIsChecked && decreaseCount) {
                listView.smoothScrollToPosition(mAdapter.getCount());
                showToast(activity,
                    getString(StringResources.clone_wallet_card_select_tip));
            }
            baseModule.setEnable(false);
            baseModule.setSelected(false);
            DataCache.getInstance().setWalletCardChecked(false);
            return true;
        }
        return false;
    }

    /**
     * An empty or null list is never "all checked". Id 517 is skipped. An unselectable row that is
     * not selected fails the check. Selectable rows are judged only after they finish loading and
     * counting. They then must pass each per-type rule in order, and the first failing rule
     * returns false.
     */
    public final boolean isAllModuleChecked(List<ModuleItem> baseModuleDataList) {
        if (EmptyList.isEmpty(baseModuleDataList)) {
            return false;
        }
        for (ModuleItem moduleItem : baseModuleDataList) {
            if (moduleItem.getId() == 517) {
                continue;
            }
            if (isIgnoreUnselectable && !moduleItem.isSelectable()) {
                return true;
            }
            if (!moduleItem.isSelectable() && !moduleItem.isSelected()) {
                return false;
            }
            if (moduleItem.isSelectable() && !isModuleUnchecked(moduleItem)) {
                if (isUncheckedVirusModule(moduleItem)) {
                    return false;
                }
                if (isUncheckedNonHarmonyApp(moduleItem)) {
                    return false;
                }
                if (isSdMediaUnselected(moduleItem)) {
                    return false;
                }
                if (isWalletCardChanged(moduleItem)) {
                    return false;
                }
                if (isLeftoverApp(moduleItem)) {
                    return false;
                }
                if (isNonHarmonyUnfinished(moduleItem)) {
                    return false;
                }
                if (isModuleCountChanged(moduleItem)) {
                    return false;
                }
                if (checkWalletCardInit(moduleItem)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The list dialog with request code 542 appears only when VersionUtils reports an EMUI Q
     * device. Elsewhere the flow continues as if confirmed: backup when isDuringProcess is true,
     * otherwise the SD step.
     */
    public final void showVirusAppDialog() {
        if (VersionUtils.isEmuiAndQ(getActivity())) {
            View dialog = LayoutInflater.from(activity).inflate(LayoutIds.clone_virus_app_dialog_view, null);
            ListView virusListView = (ListView) dialog.findViewById(ResourceIds.virus_app_listview);
            virusListView.setAdapter(new VirusAppListAdapter(activity, virusAppList));
            String tipStr = ResourceUtil.getStringById(activity, StringResources.clone_virus_app_tip);
            DialogHelper.showCustomMessageDialog(activity, tipStr, dialog,
                getString(StringResources.know_btn), null, this, 542,
                false, false);
        } else {
            if (isDuringProcess) {
                startBackUp();
            } else {
                onNextClick();
            }
        }
    }

    public boolean isHarmonyPhone() {
        return isHarmonyPhone;
    }

    /**
     * The wallet failure and timeout handlers share this sequence. The countdown is cancelled and
     * the adapter gets a status code (7 here) with zeroed values. The wallet counts as checked so
     * loading can finish, and the row is unchecked, which also notifies the wallet provider. A
     * null adapter stops the sequence after the cancel.
     */
    public final void showWalletAccountUid() {
        LogUtil.info(TAG, "showWalletAccountUid");
        if (walletCountDownTimer != null) {
            walletCountDownTimer.cancel();
        }
        if (mAdapter == null) {
            return;
        }
        mAdapter.setWalletStatus(7);
        mAdapter.setWalletValues(0, 0, 0, 0);
        isWalletModuleChecked = true;
        mOperation.refreshWalletCardModule();
        onWalletCheckStateChanged(false, 0, 0, 0);
    }

    /**
     * Null or empty counts as empty. Otherwise it is empty only when no row has a total above
     * zero.
     */
    public boolean isAllModuleDataEmpty(List<ModuleItem> moduleDataList) {
        if (EmptyList.isEmpty(moduleDataList)) {
            return true;
        }
        boolean isEmpty = true;
        for (ModuleItem moduleItem : moduleDataList) {
            if (moduleItem.getTotal() > 0) {
                isEmpty = false;
                break;
            }
        }
        return isEmpty;
    }

    public void showWalletError() {
        LogUtil.info(TAG, "showWalletError");
        if (walletCountDownTimer != null) {
            walletCountDownTimer.cancel();
        }
        if (mAdapter == null) {
            return;
        }
        // Same sequence as showWalletAccountUid with status 102.
        mAdapter.setWalletStatus(102);
        mAdapter.setWalletValues(0, 0, 0, 0);
        isWalletModuleChecked = true;
        mOperation.refreshWalletCardModule();
        onWalletCheckStateChanged(false, 0, 0, 0);
    }

    @Override
    public void onItemSelectedChange(int checkedCount) {
        // Every selection change in the adapter re-runs the full UI refresh.
        LogUtil.logEvent(TAG, "onItemSelectedChange count= ", checkedCount);
        refreshUiState();
    }

    /**
     * True for a selected row with id 526 that has fewer checked items than its total, for example
     * 3 of 5.
     */
    public final boolean isNonHarmonyUnfinished(ModuleItem moduleItem) {
        return moduleItem.isSelected() && moduleItem.getId() == 526
                && moduleItem.getCheckedCount() < moduleItem.getTotal();
    }

    public final void showWalletHwid() {
        LogUtil.info(TAG, "showWalletHwid");
        if (walletCountDownTimer != null) {
            walletCountDownTimer.cancel();
        }
        if (mAdapter == null) {
            return;
        }
        // Same sequence as showWalletAccountUid with status 103.
        mAdapter.setWalletStatus(103);
        mAdapter.setWalletValues(0, 0, 0, 0);
        isWalletModuleChecked = true;
        mOperation.refreshWalletCardModule();
        onWalletCheckStateChanged(false, 0, 0, 0);
    }

    /**
     * Unlike onInitResult, this neither checks the timeout nor cancels the countdown. The counts
     * go to the wallet row and the adapter. A parse failure only logs, and the base list is
     * reloaded into the adapter in every case.
     */
    @Override
    public void onMigrateStart(Bundle messageData) {
        try {
            baseMessage = BundleUtils.getStringValue(messageData, "baseMessage");
            LogUtil.logObjects(TAG, "onChangeData default data: ", baseMessage);
            JSONObject jsonObject = new JSONObject(baseMessage);
            selectCount = JsonUtils.getInt(jsonObject, "selectCardNum");
            deleteCount = JsonUtils.getInt(jsonObject, "noSelectCardNum");
            hideCount = JsonUtils.getInt(jsonObject, "notAddCardNum");
            DataCache.getInstance().setEstimatedMigrateTime(JsonUtils.getLong(jsonObject, "estimatedMigrateTime"));
            onWalletCardCountChanged(selectCount, deleteCount);
            mAdapter.setWalletValues(selectCount,
                    (selectCount + deleteCount + hideCount), deleteCount, hideCount);
        } catch (JSONException e) {
            LogUtil.error(TAG, "start migrate json error");
        } catch (Exception e) {
            LogUtil.error(TAG, "start migrate json exception");
        }
        mAdapter.setItemsWithFlag(mBaseModuleDataList, false);
        refreshAdapter();
    }

    /**
     * True for an unselected row that has data, unless its id is 507, 508 or 528.
     */
    public final boolean isUncheckedVirusModule(ModuleItem moduleItem) {
        return !moduleItem.isSelected() && moduleItem.getTotal() > 0
            && moduleItem.getId() != 507
            && moduleItem.getId() != 508
            && moduleItem.getId() != 528;
    }

    public final void showWalletTimeOut() {
        LogUtil.info(TAG, "showWalletTimeOut");
        if (walletCountDownTimer != null) {
            walletCountDownTimer.cancel();
        }
        if (mAdapter == null) {
            return;
        }
        // Same sequence as showWalletAccountUid with status 101; the countdown's onFinish reaches
        // it through notifyWalletTimeOut.
        mAdapter.setWalletStatus(101);
        mAdapter.setWalletValues(0, 0, 0, 0);
        isWalletModuleChecked = true;
        mOperation.refreshWalletCardModule();
        onWalletCheckStateChanged(false, 0, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The harmony device flag is computed once per process. The host must implement
     * ProgressCallback, and its status info becomes the worker. That loads mBaseModuleDataList
     * before onCreate needs it.
     */
    @Override
    public void onAttach(Activity activity) {
        LogUtil.info(TAG, "life_cycle:onAttach");
        super.onAttach(activity);
        if (!isHarmonyDeviceSet) {
            setHarmonyDevice(ConfigHelper.isHarmonyDevice(BackupAppManager.getInstance().getApplication()));
            setHarmonyDeviceSet(true);
        }
        if (activity instanceof ProgressCallback) {
            ProgressCallback progressCallback =
                new WeakReference<ProgressCallback>((ProgressCallback) activity).get();
            mHost = progressCallback;
            if (progressCallback != null) {
                setWorker(progressCallback.getStatusInfo());
            }
        } else {
            LogUtil.error(TAG, "onAttach error!");
        }
    }

    /**
     * Null views and fast repeated clicks are ignored. Execute goes straight to checkBeforeBackup
     * when the new phone is logged in, account migration is off, or the login dialog is not
     * wanted; otherwise it opens the login dialog with request code 553. The system "icon1" or
     * left_icon back control returns to internal storage in SD mode and asks to cancel otherwise.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (ClickUtils.isFastClick()) {
            LogUtil.error(TAG, "fast click return");
            return;
        }
        int viewId = v.getId();
        if (viewId == ResourceIds.btn_execute) {
            if (DataCache.getInstance().isNewPhoneLoginHwid() || !DataCache.getInstance().isAccountMigrationEnabled()
                    || !DataCache.getInstance().isShowHwidLoginDialog()) {
                checkBeforeBackup();
                if (titleView != null) {
                    titleView.setText("");
                }
            } else {
                View dialog = LayoutInflater.from(activity)
                    .inflate(LayoutIds.clone_login_hwid_dialog_view, null);
                String hwIdIsLogin = ResourceUtil
                    .getStringById(activity, StringResources.clone_wallet_hwid_login_title);
                DialogHelper.showCustomMessageDialog(activity, hwIdIsLogin, dialog,
                    getString(StringResources.clone_wallet_hwid_login_agree),
                    getString(StringResources.cancel),
                    this, 553, false, false);
            }

        } else if (viewId == ResourceIds.btn_execute_cancel) {
            onClickCancel();
        } else if (viewId == ResourceIds.btn_next) {
            onNextCheck();
        } else if (viewId == Resources.getSystem().getIdentifier("icon1", "id", "android") || viewId == ResourceIds.left_icon) {
            if (isSdMode) {
                switchToInternalStorage();
            } else {
                backOnClick();
            }
        } else {
            LogUtil.info(TAG, "onClick id is not found");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Activity activity = getActivity();
        updatePrivacyTips(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE, activity);
    }

    /**
     * initModuleCounts needs the base list from onAttach. The internal media load (sub type 2) is
     * skipped when a pending resume flag is set. MediaSwitch is set false for internal storage
     * here and true on the SD step.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.info(TAG, "life_cycle: onCreate");
        initModuleCounts();
        showLoadingAnim();
        LogUtil.info(TAG, "onCreate isBreakPointInScan " + DataCache.getInstance().isPendingResumeFlag());
        if (!DataCache.getInstance().isPendingResumeFlag()) {
            startModuleLoad(2);
        }
        MediaSwitch.setState(false);
        super.onCreate(savedInstanceState);
        getActivity().getWindow().getDecorView().setContentDescription(getTitle());
    }

    /**
     * A retained content view is detached from its old parent before being returned, because
     * Android refuses to add a view that already has a parent. Views, the wallet query, listeners
     * and the version check run only the first time. The SD layout shows "next" and hides execute
     * when a second storage path exists. The privacy tips and display metrics are refreshed on
     * every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.info(TAG, "life_cycle:onCreateView.");
        DataCache.getInstance().setMultiDevice(false);
        if (mContentView != null) {
            // This mContentView is added to a root, so try to remove itself from current root view.
            if (mContentView.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) mContentView.getParent();
                if (parent != null) {
                    parent.removeView(mContentView);
                }
            }
        } else {
            initViews(inflater, savedInstanceState);
            startWalletQuery();

            String[] storagePathList = StorageUtils.getStoragePaths(getActivity());
            // With an SD card the user continues to the SD step; without one, execute is shown
            // directly and the storage label is hidden.
            if (storagePathList[1] != null) {
                ViewUtils.findChildView(mContentView, ResourceIds.layout_execute)
                    .setVisibility(View.GONE);
                ViewUtils.findChildView(mContentView, ResourceIds.layout_next)
                    .setVisibility(View.VISIBLE);
                dividerLineView.setVisibility(View.GONE);
            } else {
                ViewUtils.findChildView(mContentView, ResourceIds.layout_execute)
                    .setVisibility(View.VISIBLE);
                ViewUtils.findChildView(mContentView, ResourceIds.layout_next)
                    .setVisibility(View.GONE);
                tvStorage.setVisibility(View.GONE);
                dividerLineView.setVisibility(View.GONE);
            }
            initLayoutState();
            initListener();
            oldPhoneSelectFragment = ViewUtils
                .findChildView(mContentView, ResourceIds.old_phone_select_fragment);
            RingUtil.adjustMargin(getActivity(), oldPhoneSelectFragment);
            oldPhoneSelectFragment.setFocusable(true);
            UiUtil.disableDefaultFocusHighlight(oldPhoneSelectFragment);

            checkEmuiVersionUpgrade();
        }
        boolean isLand = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        Activity activity = getActivity();
        displayMetrics = UiUtil.getDisplayMetrics2(activity);
        updatePrivacyTips(isLand, activity);
        return mContentView;
    }

    /**
     * The adapter's refresh and mOperation's executor are stopped after the parent's teardown;
     * both fields must be set by this point.
     */
    @Override
    public void onDestroy() {
        LogUtil.info(TAG, "life_cycle:onDestroy");
        dismissWaitDialog();
        super.onDestroy();
        mAdapter.stopRefresh();
        mOperation.shutdownExecutor();
    }

    /**
     * isResume is a one-shot request set through setResumeRefresh and cleared after one refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.info(TAG, "life_cycle:onResume");
        if (isResume) {
            refreshAdapter();
            isResume = false;
        }
    }

    /**
     * Returning false leaves the list's own scroll and click handling intact.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
        }
        return false;
    }

    public boolean isHarmonyMode() {
        return isHarmonyDevice;
    }

    @Override
    public String getTitle() {
        return getString(StringResources.select_data);
    }

    /**
     * True for a selected wallet-type row whose total differs from its checked count.
     */
    public final boolean isWalletCardChanged(ModuleItem moduleItem) {
        return moduleItem.isSelected() && isWalletModuleType(moduleItem.getId())
            && moduleItem.getTotal() != moduleItem.getCheckedCount();
    }

    /**
     * An empty token is ignored. The login page opens for result with request code 102, and the
     * token is sent as both "data" and "qrCode". The content observer is created on the main
     * looper and registered only while HwIdUtil has no content resolver yet, so repeated calls
     * register it once.
     */
    public final void startHWIdLoginPage(String clientToken) {
        if (TextUtils.isEmpty(clientToken)) {
            return;
        }
        LogUtil.error(TAG, "start huawei id page.");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("hwid://com.huawei.hwid/HMCloneAssistLogin"));
        intent.putExtra("data", clientToken);
        intent.putExtra("qrCode", clientToken);
        intent.putExtra("clientID", "YOUR_CLIENT_ID");
        startActivityForResult(intent, 102);

        if (HwIdUtil.getContentResolver() == null) {
            HwIdUtil.setObserver(new HwIdUtil.HwIdAccountObserver(new Handler(Looper.getMainLooper()),
                getActivity()));
            HwIdUtil.setContentResolver(getActivity().getContentResolver());
            Uri uri = Uri.parse("content://com.huawei.hwid.backup.provider/hm_clone_login_notify");
            HwIdUtil.getContentResolver().
                    registerContentObserver(uri, true,
                            HwIdUtil.getObserver());
        }
    }

    /**
     * True for a selected row with id 508 whose checked count differs from apkModuleCount.
     */
    public final boolean isModuleCountChanged(ModuleItem moduleItem) {
        return moduleItem.isSelected() && moduleItem.getId() == 508
            && (moduleItem.getCheckedCount() != apkModuleCount);
    }

    /**
     * A non-String obj gives null, which startHWIdLoginPage ignores.
     */
    public final void handleHuaweiIdMessage(Message msg) {
        Object dataObject = msg.obj;
        String reqMessage = null;
        if (dataObject instanceof String) {
            reqMessage = (String) dataObject;
        }
        startHWIdLoginPage(reqMessage);
    }

    /**
     * True for an unselected row with id 508 once apkModuleCount is above zero.
     */
    public final boolean isSdMediaUnselected(ModuleItem moduleItem) {
        return !moduleItem.isSelected() && moduleItem.getId() == 508
            && apkModuleCount > 0;
    }

    /**
     * Applies only to shown rows with id 528. A row with 0 checked of 0 total and a nonzero hidden
     * count is not flagged. Otherwise the row's selection is written to the cache, and an
     * unselected row fails the all-checked test.
     */
    public final boolean checkWalletCardInit(ModuleItem moduleItem) {
        if (moduleItem.getId() != 528) {
            return false;
        }
        if (!moduleItem.isShow()) {
            return false;
        }
        if (moduleItem.getCheckedCount() == 0 && moduleItem.getTotal() == 0 && hideCount != 0) {
            return false;
        }
        LogUtil.logValues(TAG, "init wallet card checked: ", moduleItem.isSelected());
        DataCache.getInstance().setWalletCardChecked(moduleItem.isSelected());
        return !moduleItem.isSelected();
    }

    /**
     * key_storage is 3 for SD card media modules and 2 otherwise. The result comes back with
     * request code 22, and a missing activity or a permission failure is only logged.
     */
    public void jumpToMediaActivity(int moduleId) {
        LogUtil.info(TAG, "Jump to media secondary activity.");
        Intent intent = new Intent();
        intent.setClass(getActivity(), MediaSelectDataSecondActivity.class);
        intent.putExtra("key_module_type", moduleId);
        intent.putExtra("key_action", 113);
        if (BackupObject.isSdCardMediaModule(moduleId)) {
            intent.putExtra("key_storage", 3);
        } else {
            intent.putExtra("key_storage", 2);
        }
        try {
            startActivityForResult(intent, 22);
        } catch (ActivityNotFoundException e) {
            LogUtil.logValues(TAG, "ActivityNotFoundException: ", TAG);
        } catch (SecurityException e) {
            LogUtil.logValues(TAG, "SecurityException: ", TAG);
        }
    }

    /**
     * No virus apps go straight to the SD step. Otherwise the dialog is shown in next-step mode.
     */
    public final void onNextCheck() {
        virusAppList = loadVirusApps();
        if (EmptyList.isEmpty(virusAppList)) {
            onNextClick();
            return;
        }
        isDuringProcess = false;
        showVirusAppDialog();
    }

    /**
     * Harmony phones use the header view title; others use the legacy title view.
     */
    @Override
    public void applyTitle(String title) {
        LogUtil.info(TAG, "Set actionbar title.");
        if (isHarmonyPhone) {
            setTitleText(title);
        } else {
            setTitleLegacy(title);
        }
    }

    /**
     * The SD rows and ifSdCardLoaded are kept, so a later onNextClick shows the same SD selection
     * again without reloading.
     */
    public void switchToInternalStorage() {
        isSdMode = false;
        mAdapter.setItemsWithFlag(mBaseModuleDataList, false);
        ViewUtils.findChildView(mContentView, ResourceIds.layout_execute).setVisibility(View.GONE);
        ViewUtils.findChildView(mContentView, ResourceIds.layout_next).setVisibility(View.VISIBLE);
        tvStorage.setText(getResources().getString(StringResources.internal_storage));

        checkBoxSelectAll.setVisibility(View.VISIBLE);
        checkBoxSelectSdAll.setVisibility(View.GONE);
    }

    /**
     * Updates the "app" row through mOperation, then narrows hashSet and recomputes the adapter
     * totals from the current checks.
     */
    public void updateAppModule() {
        ArrayList<String> checkedApps = mOperation.getCheckedAppNames();
        mOperation.updateAppModuleInfo(mOperation.findModuleByName("app"));
        removeIsNotCheckApp(checkedApps);
        updateAppTotals();
    }

    /**
     * The app-data completion waits for the media query when hasWeChatRecord is true. The risk
     * apps are then handled by finishAppLoad, and with the new-phone feature on a harmony phone
     * also by the awareness query, whose callback is onAppsLoaded. Last, mOperation's load thread
     * and executor are stopped.
     */
    public final void onSmsModuleDataDone() {
        if (mOperation.hasWeChatRecord()) {
            isAppDataGetDone = false;
            mOperation.addWeChatRecordSize();
            if (isMediaContentResolverDone) {
                isAppDataGetDone = true;
                onAppDataGetDone();
            }
        } else {
            isAppDataGetDone = true;
            onAppDataGetDone();
        }
        riskAppList = mOperation.getRiskAppLeafModules();
        LogUtil.logObjects(TAG, "appRiskList is null: ", EmptyList.isEmpty(riskAppList));
        finishAppLoad();
        if (DataCache.getInstance().isNewPhoneFeatureEnabled() && isHarmonyPhone) {
            // An empty risk list removes the non-harmony row at once; the query below runs only
            // when there are apps of either kind.
            if (EmptyList.isEmpty(riskAppList)) {
                onAppsLoaded(riskAppList);
            }
            List<AppInfo2> allAppList = mOperation.getAllAppLeafModules();
            LogUtil.logObjects(TAG, "appList is null: ", EmptyList.isEmpty(allAppList));
            if (EmptyList.isNotEmpty(allAppList) || EmptyList.isNotEmpty(riskAppList)) {
                AwarenessQueryManager.getInstance().setCallback(this);
                AwarenessQueryManager.getInstance().queryApps(allAppList, riskAppList, mOperation.isNewPhoneAppDataSupported());
            }
        }
        hashSet = mOperation.getNoDataAppNames();
        List<AppInfo2> checkedAppList = mOperation.getUnsupportedApps();
        appList = checkedAppList;
        // A null unsupported list leaves the adapter's mode unchanged.
        if (checkedAppList != null) {
            mAdapter.setMode(checkedAppList.size());
        }
        mOperation.stopLoadThread();
        mOperation.shutdownExecutor();
    }

    public void refreshAppModule() {
        long size = mOperation.getAppDataSize();
        ArrayList<String> checkedApps = mOperation.getCheckedAppNames();
        updateModuleInfo(mOperation.findModuleByName("app"), size, checkedApps);
        removeIsNotCheckApp(checkedApps);
    }

    /**
     * A null obj becomes the text "null", which matches no kind and only logs. "appmodule" is
     * ignored here because apps complete through onAppDataGetDone. "mediasdmodule" skips item
     * selection, which message 13 handles. Media progress is counted only after mOperation reports
     * the media modules initialised.
     */
    public final void onModuleKindLoaded(Message msg) {
        String kind = String.valueOf(msg.obj);
        LogUtil.logObjects(TAG, "Get one kind module done. kind = ", kind);
        if (!TextUtils.isEmpty(kind) && !"appmodule".equals(kind)) {
            if ("systemmodule".equals(kind)) {
                LogUtil.info(TAG, "system module load done");
                updateOtherModule();
                updateRecorderModule();
            }
            if (!"mediasdmodule".equals(kind)) {
                setModulesChecked(kind);
            }
            setBaseModuleTotal();
            if ("mediamodule".equals(kind)) {
                if (mOperation != null && mOperation.isMediaModulesInited()) {
                    refreshLoadProgress(kind);
                }
            } else {
                refreshLoadProgress(kind);
            }
            refreshAdapter();
        }
    }

    /**
     * Applies the checked contact size and count through mOperation.setModuleSize.
     */
    public void updateContactModule() {
        long size = mOperation.getCheckedContactSize();
        int count = mOperation.getContactCheckedCount();
        mOperation.setModuleSize("contact", size, count);
    }

    /**
     * A non-String obj passes null extras on. The retry flag picks "retryLogin" over "proxyLogin".
     */
    public final void handleLoginResult(Message msg, boolean isRetry) {
        Object dataObject = msg.obj;
        String extras = null;
        if (dataObject instanceof String) {
            extras = (String) dataObject;
        }
        if (isRetry) {
            HwIdUtil.handleLoginResult(getActivity(), extras, "retryLogin");
        } else {
            HwIdUtil.handleLoginResult(getActivity(), extras, "proxyLogin");
        }
    }

    public void updateGalleryModule() {
        long size = mOperation.getCheckedGallerySize();
        ArrayList<String> galleryList = mOperation.getCheckedGalleryNames();
        mOperation.updateItemInfo("gallery", size, galleryList);
    }

    /**
     * The listener holds the fragment weakly; the positive button cancels the clone and the
     * negative one only dismisses.
     */
    public final void onClickCancel() {
        LogUtil.info(TAG, "onClickCancel");
        HwDialogInterface dialog = WidgetBuilder.createDialog(getActivity());
        UiUtil.setDialogMessage(dialog, getActivity(), getResources().getString(StringResources.cancel_alart_tips));
        CancelDialogListener listener = new CancelDialogListener(this);
        dialog.setPositiveButton(StringResources.btn_ok, listener);
        dialog.setNegativeButton(StringResources.cancel, listener);
        dialog.show();
    }

    /**
     * A missing module type defaults to 503. The checked count decides selection, with zero
     * deselecting and disabling the row. The adapter is refreshed even when no row matched.
     */
    public void onModuleResultReturned(Intent intent) {
        if (intent == null) {
            return;
        }
        int moduleId = IntentHelper.getIntExtra(intent, "key_module_type", 503);
        ModuleItem moduleItem = mOperation.findModuleByType(moduleId);
        if (moduleItem != null) {
            long estimateSize = IntentHelper.getLongExtra(intent, "key_module_estimate_size", 0L);
            long realSize = IntentHelper.getLongExtra(intent, "key_module_real_size", 0L);
            int totalNum = IntentHelper.getIntExtra(intent, "key_module_total_num", 0);
            int checkedNum = IntentHelper.getIntExtra(intent, "key_module_checked_num", 0);
            moduleItem.setCheckedCount(checkedNum);
            if (checkedNum == 0) {
                moduleItem.setSelected(false);
                moduleItem.setEnable(false);
            } else {
                moduleItem.setSelected(true);
                moduleItem.setEnable(true);
            }
            mOperation.updateModuleInfo(moduleItem, totalNum, realSize, estimateSize);
        }
        mAdapter.refreshList();
    }

    /**
     * Called from refreshUiState between the button refresh and the check-box sync.
     */
    public abstract void refreshAppModuleState();

    /**
     * Called from onCreate and from onNextClick before a media load starts.
     */
    public abstract void showLoadingAnim();

    /**
     * Receives the load percentage from refreshLoadProgress, only while the fragment is added.
     */
    public abstract void refreshLoad(int progress);

    /**
     * Called once in onCreateView after the execute/next layout is chosen and before listeners are
     * attached.
     */
    public abstract void initLayoutState();

    /**
     * Run through ViewLoadRunnable after checkEmuiVersionUpgrade finds a newer local version.
     */
    public abstract void onViewLoaded();

    /**
     * Called by onSetupDone after the transfer start is reported.
     */
    public abstract void onSetupFinished();

    /**
     * Reached from checkBeforeBackup and from showVirusAppDialog when no dialog is shown.
     */
    public abstract void startBackUp();

    /**
     * CancelDialogListener is class for click cancel
     */
    public static class CancelDialogListener implements DialogInterface.OnClickListener {
        /**
         * A weak reference, so the dialog does not keep the fragment from being collected.
         */
        public WeakReference<AbsGridSelectFragment> weakReference;

        public CancelDialogListener(AbsGridSelectFragment referent) {
            weakReference = new WeakReference<AbsGridSelectFragment>(referent);
        }

        /**
         * Does nothing once the fragment is gone. Positive cancels the clone, negative dismisses,
         * and any other button is only logged.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (weakReference != null && weakReference.get() != null) {
                AbsGridSelectFragment mOldPhoneGridSelectFragment = weakReference.get();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    mOldPhoneGridSelectFragment.doCancelClone();
                } else if (which == DialogInterface.BUTTON_NEGATIVE && dialog != null) {
                    dialog.dismiss();
                } else {
                    LogUtil.info(TAG, "no click on the dialog button");
                }
            }
        }
    }

    /**
     * An inner class, so run calls onViewLoaded on the enclosing fragment after
     * checkEmuiVersionUpgrade posts it.
     */
    public class ViewLoadRunnable implements Runnable {
        @Override
        public void run() {
            LogUtil.info(TAG, "ViewLoadRunnable view load finish");
            onViewLoaded();
        }
    }
}
