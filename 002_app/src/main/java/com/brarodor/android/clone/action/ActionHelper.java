/*
 * Static hooks the older clone screens call to report usage through BiUtil. attach must run first:
 * it keeps the application context and starts reporting. recordCapacitySent gets no context of its
 * own, so it relies on that kept context and reports nothing before attach. Each click hook passes
 * one fixed event name, and onExit stops the reporting.
 */
package com.brarodor.android.clone.action;

import android.app.Activity;
import android.content.Context;

import app.clone.report.BiUtil;

/**
 * Usage events of the older clone screens, reported through the app's analytics (BiUtil): the app
 * start, which role the user picked, cancels and the moment the capacity was sent.
 */
public final class ActionHelper {
    /**
     * Volatile, so a value written by attach is seen by recordCapacitySent on any thread; the
     * application context is kept, not the activity.
     */
    private static volatile Context appContext;

    private ActionHelper() {
    }

    /**
     * Called by the start screen: reporting starts with the app version and the model.
     */
    public static void attach(Activity activity) {
        appContext = activity.getApplicationContext();
        BiUtil.initBi(appContext);
        BiUtil.reportVersionInfo(appContext);
        BiUtil.reportModelStart(appContext);
    }

    public static void onOldPhoneClick(Context context) {
        BiUtil.reportClickType(context, "old_phone");
    }

    public static void onNewPhoneClick(Context context) {
        BiUtil.reportClickType(context, "new_phone");
    }

    public static void onTransferCancelled(Context context) {
        BiUtil.reportClickType(context, "cancel_send");
    }

    public static void onImportCancelled(Context context) {
        BiUtil.reportClickType(context, "cancel_receive");
    }

    /**
     * The sending side has told the receiver what it can take: the time is recorded.
     */
    public static void recordCapacitySent() {
        // Read once into a local, so the null check and the call see the same value.
        Context context = appContext;
        if (context != null) {
            BiUtil.reportCurrentTime126(context);
        }
    }

    /**
     * Leaving the app: what was collected is handed on.
     */
    public static void onExit(Context context) {
        BiUtil.stopBi(context);
    }
}
