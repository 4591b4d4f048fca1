/*
 * Wraps the nearby Wi-Fi unit in one process-wide adapter that opens a hotspot and waits for a
 * station, or joins a hotspot. Each job runs on a single-thread executor, so jobs run one after
 * another. A shared session counter is bumped by every start, connect, stopAp and release. Each
 * job keeps the value it started with and reports to its ConnectionListener only while that value
 * is still current. createInstance must run first, since it stores the app context and builds the
 * instance. releaseInstance shuts the executor down, so that instance queues no more jobs.
 */
package app.nearby;

import android.content.Context;

import app.device.FlaggedText;
import app.device.WifiUnit;
import app.log.Logger2;
import device.wifi.ConnectDataCache;
import nearby.ConnectionListener;
import nearby.common.AppContextHolder;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The nearby clone adapter: opens the clone hotspot on the new phone and joins it from the old
 * phone through the nearby Wi-Fi unit, and reports each step to a ConnectionListener on its own
 * worker thread. Every start, connect, stop or release begins a new session, and results of an
 * older session are dropped, so a hotspot closed on purpose is not reported as failed.
 */
public class CloneAdapter {
    private static final String TAG = "CloneAdapter";
    /**
     * Gap between two reads of the linked station list while waiting for a station.
     */
    private static final long STATION_POLL_MS = 500L;

    private static CloneAdapter instance;

    private final WifiUnit wifiUnit;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Volatile so the worker thread sees a bump made on a caller's thread at its next check.
     */
    private volatile int session = 0;
    private volatile boolean autoReconnect = true;
    /**
     * Set by the worker from the open result and cleared by stopAp, so stopAp knows this adapter
     * opened a hotspot.
     */
    private volatile boolean apStarted = false;

    private CloneAdapter() {
        wifiUnit = WifiUnit.getInstance();
    }

    /**
     * Hands the adapter to the callback at once. A phone without Wi-Fi gets none.
     */
    public static void createInstance(Context context, CloneAdapterCallback callback) {
        CloneAdapter adapter;
        // The lock makes the first caller build the one instance; the callback is called only
        // after the lock is released.
        synchronized (CloneAdapter.class) {
            if (instance == null) {
                // Without a context or a Wi-Fi service, no instance is made and the callback is
                // never called.
                if (context == null || context.getSystemService(Context.WIFI_SERVICE) == null) {
                    Logger2.error(TAG, "no wifi, no clone adapter");
                    return;
                }
                AppContextHolder.setContext(context);
                instance = new CloneAdapter();
            }
            adapter = instance;
        }
        if (callback != null) {
            callback.onAdapterReady(adapter);
        }
    }

    /**
     * Drops the adapter; reports still pending from it are discarded.
     */
    public static void releaseInstance() {
        CloneAdapter adapter;
        synchronized (CloneAdapter.class) {
            adapter = instance;
            instance = null;
        }
        if (adapter != null) {
            // Bumping the session makes any job still queued or running drop its result; shutdown
            // lets queued jobs run but takes no new ones.
            adapter.session++;
            adapter.worker.shutdown();
        }
    }

    /**
     * Opens the hotspot; band 2 or more asks for 5 GHz, and with 160 MHz enabled in the cache the
     * widest bandwidth is tried first. The listener hears onStateChange 0 (up) or 3 (failed), then
     * onConnectionChange 0 for the first station to join, or 1 when none joined in time.
     */
    public void startAp(String ssid, String password, int band, int channel, int port,
        ConnectionListener listener, int timeoutMs) {
        if (ssid == null || listener == null) {
            throw new IllegalArgumentException("ssid and listener are required");
        }
        final int token = ++session;
        final boolean is5G = band >= 2;
        // Band 1 gives is5G false and bandwidth 0. Band 2 with the 160 MHz flag on in the cache
        // gives bandwidth 16, and without the flag 0.
        final int bandwidth = is5G && ConnectDataCache.getInstance().isWifi160Enabled() ? 16 : 0;
        Logger2.infoJoin(TAG, "startAp band ", band, " channel ", channel, " port ", port);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean isOpen = wifiUnit.switchEncryptedWifiAp(true, ssid, password, is5G, bandwidth, channel);
                // If a stop came while the hotspot was opening, the job closes what it just opened
                // instead of reporting it, so no hotspot outlives its session.
                if (token != session) {
                    if (isOpen) {
                        wifiUnit.switchEncryptedWifiAp(false, null, null, false, 0, 0);
                    }
                    return;
                }
                apStarted = isOpen;
                listener.onStateChange(isOpen ? 0 : 3);
                if (isOpen) {
                    // Reports 2 for any band of 2 or more and 1 below that, so a request for band
                    // 3 is reported as band 2.
                    waitForStation(token, is5G ? 2 : 1, channel, listener, timeoutMs);
                }
            }
        });
    }

    private void waitForStation(int token, int band, int channel, ConnectionListener listener, int timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // Polls until a station shows up, the deadline passes or the session changes; a changed
        // session ends the wait with no report.
        while (token == session && System.currentTimeMillis() < end) {
            List<String> stations = wifiUnit.getLinkedStaList();
            if (stations != null && !stations.isEmpty()) {
                listener.onConnectionChange(0, band, stations.get(0), channel);
                return;
            }
            try {
                Thread.sleep(STATION_POLL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
        if (token == session) {
            listener.onConnectionChange(1, band, null, channel);
        }
    }

    /**
     * Closes the hotspot this adapter opened; returns when it is down or the wait ran out.
     */
    public void stopAp() {
        session++;
        // Also closes a hotspot that is already up but was not recorded by this adapter, because
        // isWifiApEnabled is checked as well.
        if (apStarted || wifiUnit.isWifiApEnabled()) {
            wifiUnit.switchEncryptedWifiAp(false, null, null, false, 0, 0);
            apStarted = false;
        }
    }

    /**
     * Joins the hotspot. The listener hears onStateChange 0 once Wi-Fi is on (1 if it stays off),
     * then onConnectionChange 0 with the gateway address, or 1 (failed) or 2 (stopped or timed
     * out). With auto reconnect on, a failed join is tried once more.
     */
    public void connect(String ssid, String password, int band, int port, ConnectionListener listener,
        int timeoutMs) {
        if (ssid == null || listener == null) {
            throw new IllegalArgumentException("ssid and listener are required");
        }
        final int token = ++session;
        Logger2.infoJoin(TAG, "connect band ", band, " port ", port);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // A timer thread calls stopConnect when timeoutMs passes. The finally block
                // cancels the timer whether the join ends normally, returns early or throws.
                Timer timer = new Timer("CloneAdapterConnectTimeout");
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        wifiUnit.stopConnect();
                    }
                }, timeoutMs);
                try {
                    wifiUnit.openWifi();
                    boolean isWifiOn = wifiUnit.isWifiEnabled();
                    if (token != session) {
                        return;
                    }
                    listener.onStateChange(isWifiOn ? 0 : 1);
                    if (!isWifiOn) {
                        return;
                    }
                    FlaggedText result = wifiUnit.connectWifiHost(ssid, password, band >= 2);
                    // One retry only, and only when the first join gave no address, auto reconnect
                    // is on, forceStop is not set and the session is unchanged.
                    if (result.getText() == null && autoReconnect && !wifiUnit.forceStop && token == session) {
                        result = wifiUnit.connectWifiHost(ssid, password, band >= 2);
                    }
                    if (token != session) {
                        return;
                    }
                    // The 5 GHz check is made only after a join that gave an address; a failed
                    // join is always reported as band 1.
                    Boolean is5G = result.getText() == null ? null : wifiUnit.isWifiBand5G();
                    int linkBand = is5G != null && is5G ? 2 : 1;
                    if (result.getText() != null) {
                        listener.onConnectionChange(0, linkBand, result.getText(), 0);
                    } else {
                        listener.onConnectionChange(wifiUnit.forceStop ? 2 : 1, linkBand, null, 0);
                    }
                } finally {
                    timer.cancel();
                }
            }
        });
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    /**
     * Disabling stops any join in progress and closes the hotspot this adapter opened.
     */
    public void setEnabled(boolean enabled) {
        if (!enabled) {
            // stopConnect reaches a join running on the worker; stopAp then bumps the session so
            // its pending reports are dropped.
            wifiUnit.stopConnect();
            stopAp();
        }
    }
}
