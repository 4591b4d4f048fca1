/*
 * Runs app update checks through UpdateSdkAPI and reacts to their results on the held activity.
 * checkClientUpdate starts an automatic check and checkTargetAppUpdate a manual one; both set
 * autoCheck so the shared updateCallBack knows which kind of check answered. Only a manual check
 * shows a no-new-versions toast, while upgrade info in the result opens the update dialog either
 * way. The activity is held weakly, and the callback path that needs it stops when it is gone.
 */
package app.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.Toast;

import com.huawei.android.view.WindowManagerEx;
import com.huawei.android.widget.ToastEx;
import com.huawei.updatesdk.UpdateSdkAPI;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import app.resources.BackupAppManager;
import app.resources.StringResources;

import app.log.Logger;

import app.util2.ClickUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import app.util3.IntentHelper;

import app.util3.VersionUtils;

/**
 * 应用升级的帮助类
 *
 */
public class MarketUpdateHelper {

    /**
     * Stays null when the constructor gets a null activity; then onUpdateInfo returns at once and
     * checkTargetAppUpdate does nothing.
     */
    public WeakReference<Activity> activityRef;

    /**
     * 是否自动检查更新
     */
    public boolean autoCheck = true;

    public MarketUpdateHelper(Activity activity) {
        if (activity != null) {
            this.activityRef = new WeakReference<>(activity);
        }
    }

    public CheckUpdateCallBack updateCallBack = new CheckUpdateCallBack() {
        @Override
        public void onUpdateInfo(Intent intent) {
            if (intent == null) {
                return;
            }
            if (activityRef == null) {
                return;
            }
            Activity activity = activityRef.get();
            if (activity == null) {
                Logger.error("MarketUpdate", "activity is null");
                return;
            }
            //获取更新状态码
            int status = IntentHelper.getSafeInt(intent, "status", -99);
            //获取失败原因码
            int failCause = IntentHelper.getSafeInt(intent, "failcause", -99);
            //是否强制更新
            boolean isExit = IntentHelper.getSafeBoolean(intent, "compulsoryUpdateCancel", false);
            // Status 3 shows the no-new-versions toast only for a manual check and returns before
            // any update info is read. For an automatic check the same status falls through and is
            // only logged, unless the intent carries upgrade info. Missing extras read as -99 or
            // false.
            if ((status == 3) && (!autoCheck)) {
                if (VersionUtils.isEmuiAndQ(activity)) {
                    Toast toast = Toast
                            .makeText(activity, StringResources.update_no_new_versions, Toast.LENGTH_SHORT);
                    WindowManager.LayoutParams mLayoutParams = ToastEx.getWindowParams(toast);
                    WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(mLayoutParams);
                    // When VersionUtils.isEmuiAndQ holds, the toast's window parameters get the
                    // extra flag 128 through LayoutParamsEx before it is shown; otherwise a plain
                    // toast is used.
                    layoutParamsEx.addHwFlags(128);
                    toast.show();
                } else {
                    Toast.makeText(activity, StringResources.update_no_new_versions, Toast.LENGTH_SHORT).show();
                }
                Logger
                        .info("MarketUpdate", "status: ", status, ",fail cause: ", failCause, ",isExit: ",
                                isExit);
                return;
            }
            Serializable state = IntentHelper.getSafeSerializable(intent, "updatesdk_update_info");
            // Only an ApkUpgradeInfo opens the dialog, after its dev type is set to 0; any other
            // or missing value is just logged.
            if (state instanceof ApkUpgradeInfo) {
                ApkUpgradeInfo info = (ApkUpgradeInfo) state;
                info.setDevType_(0);
                //更新弹框
                UpdateSdkAPI.showUpdateDialog(activity, info, false);
            }

            Logger
                    .info("MarketUpdate", "status: ", status, ",fail cause: ", failCause, ",isExit: ",
                            isExit, ",updateInfo: ", ((state == null) ? "" : state.toString()));
        }

        @Override
        public void onMarketInstallInfo(Intent intent) {
            // Install progress is only logged; nothing here acts on it.
            if (intent != null) {
                int downloadCode = IntentHelper.getSafeInt(intent, "downloadStatus", -99);
                int installState = IntentHelper.getSafeInt(intent, "installState", -99);
                int installType = IntentHelper.getSafeInt(intent, "installType", -99);
                Logger
                        .verbose("MarketUpdate", "onMarketInstallInfo installState: ", installState, ",installType: ",
                                installType, ",downloadCode: ", downloadCode);
            }
        }

        @Override
        public void onMarketStoreError(int responseCode) {
            Logger.verbose("MarketUpdate", "onMarketStoreError responseCode: ", responseCode);
        }

        @Override
        public void onUpdateStoreError(int responseCode) {
            Logger.verbose("MarketUpdate", "onUpdateStoreError responseCode: ", responseCode);
        }
    };

    public static void releaseCallBack() {
        UpdateSdkAPI.releaseCallBack();
    }

    /**
     * 检查更新
     */
    public void checkClientUpdate() {
        // The automatic check stores the current time under update_apk_time before starting. It
        // uses the application context, so it runs even without an activity, though the callback
        // still needs one to show anything.
        this.autoCheck = true;
        Context context = BackupAppManager.getInstance().getApplication();
        ClickUtils.saveLong(context, "update_apk_time", System.currentTimeMillis());
        //开启检查更新任务
        UpdateSdkAPI.checkClientOTAUpdate(BackupAppManager.getInstance().getApplication(), updateCallBack, false, 0, false);
    }

    /**
     * 手动检查更新
     */
    public void checkTargetAppUpdate() {
        this.autoCheck = false;
        // A manual check needs a live activity; without one nothing is started.
        if (activityRef != null && activityRef.get() != null) {
            UpdateSdkAPI.checkTargetAppUpdate(activityRef.get(), activityRef.get().getPackageName(), updateCallBack);
        }
    }
}
