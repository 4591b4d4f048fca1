/*
 * Creates and removes a Wi-Fi P2P group through WifiP2pManager, held in one shared instance.
 * setPassphrase must come before createGroup. createGroup then obtains the manager and channel
 * once, draws a random network name and requests the group, whose result only reaches the log.
 * Every public method locks the instance, so the passphrase, name and channel change under one
 * lock.
 */
package p2p;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import app.log.Logger2;
import appcontext.AppContext;

import java.security.SecureRandom;

/**
 * The new phone's Wi-Fi P2P group for a P2P clone: the group is created with the passphrase the
 * QR code carries, under a "DIRECT-xy-Clone" name.
 */
public class P2pGroupManager {
    private static final String TAG = "P2pGroupManager";
    /**
     * The name takes two characters from here; the set has no I, O, l, o, 0 or 1, and its 56
     * characters give 3136 possible names.
     */
    private static final String NAME_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
    private static final P2pGroupManager INSTANCE = new P2pGroupManager();

    private String passphrase;
    private String networkName;
    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;

    public static P2pGroupManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    /**
     * Creates the group; the passphrase must be set first (8 to 63 characters).
     */
    public synchronized void createGroup() {
        // A missing passphrase, or one under 8 characters, stops here with only a log line.
        if (passphrase == null || passphrase.length() < 8) {
            Logger2.error(TAG, "createGroup without a valid passphrase");
            return;
        }
        if (!ensureChannel()) {
            return;
        }
        // A fresh name on every call, for example DIRECT-k7-Clone.
        networkName = "DIRECT-" + randomChars(2) + "-Clone";
        WifiP2pConfig config = new WifiP2pConfig.Builder()
            .setNetworkName(networkName)
            .setPassphrase(passphrase)
            .enablePersistentMode(false)
            .build();
        // Asynchronous: the answer comes later on the main looper and is only logged.
        manager.createGroup(channel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Logger2.info(TAG, "createGroup success");
            }

            @Override
            public void onFailure(int reason) {
                Logger2.errorArgs(TAG, "createGroup fail ", reason);
            }
        });
    }

    public synchronized void removeGroup() {
        if (manager != null && channel != null) {
            // With a null listener the request is sent without waiting for its result; before any
            // channel exists this does nothing.
            manager.removeGroup(channel, null);
        }
    }

    private boolean ensureChannel() {
        // The channel is made once and reused; while the service is missing it stays null, and the
        // next call tries again.
        if (channel != null) {
            return true;
        }
        Context context = AppContext.getContext();
        manager = context == null ? null : (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        if (manager == null) {
            Logger2.error(TAG, "no wifi p2p");
            return false;
        }
        channel = manager.initialize(context, Looper.getMainLooper(), null);
        return channel != null;
    }

    private static String randomChars(int count) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(NAME_CHARS.charAt(random.nextInt(NAME_CHARS.length())));
        }
        return sb.toString();
    }
}
