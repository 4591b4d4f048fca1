/*
 * Shows a mobile-data tip dialog when the SIM finishes loading while the hotspot is open.
 * onReceive keeps two flags across broadcasts: a SIM state of READY sets simReady, and
 * MEDIA_MOUNTED sets sdcardInserted. A later non-READY SIM state asks shouldShowDialog, which
 * needs simReady and then checkDialogCondition. Taking the dialog path clears both flags, so
 * another READY is needed before the next dialog. dismissDialog closes the last dialog shown.
 */
package com.huawei.android.clone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import app.log.Logger2;

import clone.dialog.MobileDataTipDialog;

import app.util3.IntentHelper;

import app.hotspot.MobileDataUtil;
import app.hotspot.WifiHotspotManager;

public class SimStateReceiver extends BroadcastReceiver {
    private static final String TAG = "SimStateReceiver";
    public boolean simReady = false;
    public boolean sdcardInserted = false;
    public MobileDataTipDialog networkDialog = null;

    /**
     * Returns false until READY has been seen; otherwise it reads the live SIM state from
     * TelephonyManager and the hotspot state and passes them to checkDialogCondition.
     */
    public final boolean shouldShowDialog(String state, Context context) {
        if (this.simReady) {
            int simState = ((TelephonyManager) context.getSystemService("phone")).getSimState();
            boolean isApOpen = WifiHotspotManager.getInstance().isApOpen();
            Logger2.debugArgs(TAG, "checkNeedShowDialog ss = ", state, ";insertSdcardFlag = ", this.sdcardInserted, ";isOpenApState = ", isApOpen);
            if (checkDialogCondition(state, simState, isApOpen)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public void dismissDialog() {
        MobileDataTipDialog mobileDataTipDialog = this.networkDialog;
        if (mobileDataTipDialog != null) {
            mobileDataTipDialog.dismissDialog();
        }
    }

    // SIM loaded and ready, no sdcard inserted meanwhile, and the hotspot is open
    public final boolean checkDialogCondition(String state, int simState, boolean isApOpen) {
        boolean apOpenWithoutSdcard = false;
        // Example: state "LOADED", SIM_STATE_READY, no mount and the hotspot open gives true; the
        // same after a MEDIA_MOUNTED broadcast gives false.
        boolean simLoaded = "LOADED".equals(state) && simState == TelephonyManager.SIM_STATE_READY;
        if (!this.sdcardInserted && isApOpen) {
            apOpenWithoutSdcard = true;
        }
        if (!simLoaded || !apOpenWithoutSdcard) {
            return false;
        }
        return true;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Logger2.debugArgs(TAG, "SimStateReceive onReceive intent ", intent.getAction());
            if ("android.intent.action.MEDIA_MOUNTED".equals(intent.getAction())) {
                this.sdcardInserted = true;
            }
            if ("android.intent.action.SIM_STATE_CHANGED".equals(intent.getAction())) {
                // The "ss" extra carries the SIM state string that drives this whole sequence.
                String state = IntentHelper.getStringExtra(intent, "ss");
                Logger2.debugArgs(TAG, "SimStateReceive onReceive = ", state);
                if ("READY".equals(state)) {
                    this.simReady = true;
                } else if (shouldShowDialog(state, context)) {
                    // The flags are reset before mobile data is checked, so even with data off the
                    // sequence must begin again from READY.
                    this.simReady = false;
                    this.sdcardInserted = false;
                    boolean isMobileDataConnect = MobileDataUtil.isMobileDataConnected(context);
                    Logger2.debugArgs(TAG, "SimStateReceive isMobileDataConnect = ", isMobileDataConnect);
                    // The dialog appears only when mobile data is connected; networkDialog keeps
                    // it so that dismissDialog can close it later.
                    if (isMobileDataConnect) {
                        MobileDataTipDialog mobileDataTipDialog = new MobileDataTipDialog(context);
                        this.networkDialog = mobileDataTipDialog;
                        mobileDataTipDialog.showDialog();
                    }
                }
            }
        }
    }
}
