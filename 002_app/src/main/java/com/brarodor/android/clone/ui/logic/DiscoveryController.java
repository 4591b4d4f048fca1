/*
 * Opens and closes the receiving phone's clone hotspot on one worker thread. startSearch queues
 * one opening at a time. The opening builds a fresh name and password, saves them to preferences,
 * enables the hotspot and reports MSG_OPENED or MSG_FAILED with the name as obj. cancel interrupts
 * an opening in progress. stopSearch does the same and then queues the hotspot's shutdown behind
 * it on the same thread.
 */
package com.brarodor.android.clone.ui.logic;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import app.hotspot.WifiHotspotManager;

import app.prefs.NamedPrefs;

import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Makes the receiving phone findable: it opens a clone hotspot (named after the phone, with a new
 * password each time) for the sending phone to join. The outcome goes to the handler: MSG_OPENED
 * with the hotspot name, or MSG_FAILED. The name and password are kept in the "deviceInfo"
 * preferences ("ssid", "password").
 */
public class DiscoveryController {
    public static final int MSG_OPENED = 4001;

    public static final int MSG_FAILED = 4002;

    private static final String SSID_SUFFIX = "CloudClone";

    private final Context context;

    private final Handler handler;

    /**
     * A single thread, so opening and closing the hotspot never overlap and run in the order they
     * were asked for.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * The opening task in progress, or null after cancel or stopSearch.
     */
    private Future<?> pending;

    public DiscoveryController(Context context, Handler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    public synchronized void startSearch() {
        // While an opening is still running a second request is ignored. After cancel, a new
        // request queues behind the interrupted one.
        if (pending != null && !pending.isDone()) {
            return;
        }
        pending = worker.submit(new Runnable() {
            @Override
            public void run() {
                openHotspot();
            }
        });
    }

    private void openHotspot() {
        NamedPrefs prefs = new NamedPrefs(context, "deviceInfo");
        // A stored device name wins; otherwise the phone model is used.
        String name = prefs.getString("device_name", Build.MODEL);
        SecureRandom random = new SecureRandom();
        // The middle part runs from 0x1000 to 0xFFFF, so it is always four hex digits. For
        // example, nextInt giving 0x2A3C yields "MyPhone%3a3cCloudClone", and
        // BackupManager.peerName turns that back into "MyPhone".
        String ssid = name + "%" + Integer.toHexString(0x1000 + random.nextInt(0xF000)) + SSID_SUFFIX;
        // The range is 10000000 to 99999999, so the password is always eight digits.
        String password = String.valueOf(10000000 + random.nextInt(90000000));
        // The name and password are saved before the hotspot opens, so they are in preferences
        // even if opening fails.
        prefs.putString("ssid", ssid);
        prefs.putString("password", password);
        boolean opened = WifiHotspotManager.getInstance().setWifiApEnabled(true, ssid, password, true);
        // An opening cancelled through cancel(true) is interrupted and posts nothing, although the
        // hotspot may already be open.
        if (!Thread.currentThread().isInterrupted()) {
            handler.obtainMessage(opened ? MSG_OPENED : MSG_FAILED, ssid).sendToTarget();
        }
    }

    /**
     * Closes the hotspot (the sending phone is joined or the search is over).
     */
    public synchronized void stopSearch() {
        cancelPending();
        // The shutdown is queued behind any opening still running, so it always runs last and
        // closes whatever was opened.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                WifiHotspotManager.getInstance().setWifiApEnabled(false, null, null, true);
            }
        });
    }

    private void cancelPending() {
        if (pending != null) {
            // This interrupts the worker if it is running; a task not yet started never runs.
            pending.cancel(true);
            pending = null;
        }
    }

    /**
     * Gives up a search that is still opening the hotspot; an open hotspot stays.
     */
    public synchronized void cancel() {
        // No shutdown is queued, so a hotspot that has already opened stays on until stopSearch.
        cancelPending();
    }
}
