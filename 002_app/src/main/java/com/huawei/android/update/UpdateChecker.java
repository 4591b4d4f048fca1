/*
 * Runs an app market update check through MarketUpdateHelper and turns the result into handler
 * messages. The constructor installs a callback that stores any upgrade info found and sends one
 * of the three message codes. checkUpdate clears the old info and starts a check, startUpdate uses
 * the stored info, and release stops further messages. startUpdate has an effect only after a
 * check has reported a newer version.
 */
package com.huawei.android.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.huawei.updatesdk.UpdateSdkAPI;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.Serializable;

import app.log.Logger;
import app.update.MarketUpdateHelper;
import app.util3.IntentHelper;

/**
 * The update check of the settings screen: asks the app market for a newer version of this app
 * and tells the handler the outcome, 28680 a newer version (its info is kept for startUpdate),
 * 28678 none, 28676 the check could not be made.
 */
public class UpdateChecker extends MarketUpdateHelper {
    public static final int MSG_CHECK_FAILED = 28676;

    public static final int MSG_NO_NEW_VERSION = 28678;

    public static final int MSG_NEW_VERSION = 28680;

    /**
     * Cleared by release; from then on send drops every message.
     */
    private Handler handler;

    /**
     * Written by the callback, read by startUpdate, and cleared at the start of each check, so
     * info from an earlier check is never used.
     */
    private ApkUpgradeInfo upgradeInfo;

    public UpdateChecker(Activity activity, Handler handler) {
        super(activity);
        this.handler = handler;
        this.updateCallBack = new CheckUpdateCallBack() {
            @Override
            public void onUpdateInfo(Intent intent) {
                // The status is -99 when the intent lacks it.
                int status = IntentHelper.getSafeInt(intent, "status", -99);
                Serializable info = IntentHelper.getSafeSerializable(intent, "updatesdk_update_info");
                Logger.info("UpdateChecker", "onUpdateInfo status: ", status);
                // Any upgrade info counts as a newer version, whatever the status.
                if (info instanceof ApkUpgradeInfo) {
                    upgradeInfo = (ApkUpgradeInfo) info;
                    // The update service's info names no version or change log here, so the
                    // dialog gets an empty bundle.
                    send(MSG_NEW_VERSION, new Bundle());
                } else {
                    // Status 3 means no newer version; every other status, including the -99
                    // default, counts as a failed check.
                    send(status == 3 ? MSG_NO_NEW_VERSION : MSG_CHECK_FAILED, null);
                }
            }

            @Override
            public void onMarketInstallInfo(Intent intent) {
                Logger.info("UpdateChecker", "onMarketInstallInfo");
            }

            @Override
            public void onMarketStoreError(int responseCode) {
                Logger.info("UpdateChecker", "onMarketStoreError: ", responseCode);
                send(MSG_CHECK_FAILED, null);
            }

            @Override
            public void onUpdateStoreError(int responseCode) {
                Logger.info("UpdateChecker", "onUpdateStoreError: ", responseCode);
                send(MSG_CHECK_FAILED, null);
            }
        };
    }

    /**
     * Mode 0 asks the app market about this app by its package (the user's check); any other
     * mode runs the client's own update check.
     */
    public void checkUpdate(int mode) {
        // Cleared first, so a check that finds nothing leaves startUpdate with nothing to start.
        upgradeInfo = null;
        if (mode == 0) {
            checkTargetAppUpdate();
        } else {
            checkClientUpdate();
        }
    }

    /**
     * Hands the newer version found by the last check to the app market, which downloads and
     * installs it; nothing happens when none was found or the activity is gone.
     */
    public void startUpdate() {
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null || upgradeInfo == null) {
            Logger.info("UpdateChecker", "startUpdate: no update to start");
            return;
        }
        UpdateSdkAPI.showUpdateDialog(activity, upgradeInfo, false);
    }

    /**
     * After this the handler is told nothing more.
     */
    public void release() {
        releaseCallBack();
        // Callbacks that arrive later still reach send, which drops them once this is null.
        handler = null;
    }

    private void send(int what, Bundle data) {
        // A local copy, so a release on another thread between the null check and its use cannot
        // leave a null handler.
        Handler target = handler;
        if (target == null) {
            return;
        }
        // obtainMessage takes a Message from the pool with this handler as its target, so
        // sendMessage delivers it here.
        Message msg = target.obtainMessage(what);
        if (data != null) {
            msg.setData(data);
        }
        target.sendMessage(msg);
    }
}
