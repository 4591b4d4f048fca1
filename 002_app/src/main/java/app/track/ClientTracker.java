/*
 * A single instance holds three replaceable collaborators in volatile fields, so any thread sees
 * the latest registration. The Callback is reached through getClient's stop and through
 * ClientInfo's address. The Listener falls back to a do-nothing one, so it is never null. The
 * Tracker is replaced by a logging fallback while unset.
 */
package app.track;

import app.log.Logger2;

/**
 * The hub between the connection code and the clone logic: the address of the client that
 * connected (its setting tells the registered callback the ip), the client link that can be
 * stopped, the old phone's Wi-Fi connect results and the tracker of USB connects. Parts that act
 * on these register themselves; until then an event is only logged, and a result dropped.
 */
public final class ClientTracker {
    private static final String TAG = "ClientTracker";

    // Made before INSTANCE, whose listener starts as this one.
    private static final Listener NO_LISTENER = new Listener() {
        @Override
        public void onHotspotOpened() {
        }

        @Override
        public void onHotspotClosed() {
        }

        @Override
        public void onReadyForClient() {
        }

        @Override
        public void onReconnectRequested() {
        }

        @Override
        public void onWifiLost() {
        }

        @Override
        public void onReconnectWifi() {
        }
    };

    private static final ClientTracker INSTANCE = new ClientTracker();

    /**
     * An inner, non-static class, so each ClientInfo reads this tracker's current callback.
     */
    private final ClientInfo clientInfo = new ClientInfo();

    private volatile Callback callback;

    private volatile Tracker tracker;

    private volatile Listener listener = NO_LISTENER;

    private ClientTracker() {
    }

    public static ClientTracker getInstance() {
        return INSTANCE;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The client link: stopping it shuts the clone protocol down through the callback.
     */
    public Client getClient() {
        // A new object on each call. It reads callback when stop runs, not when it was made, so a
        // callback set later is still reached.
        return new Client() {
            @Override
            public void stop() {
                // Copied once, so a callback cleared by another thread between the check and the
                // call cannot lead to a call on null.
                Callback listener = callback;
                Logger2.info(TAG, "stop client link");
                if (listener != null) {
                    listener.onShutdown();
                }
            }
        };
    }

    public void setListener(Listener listener) {
        // Null restores the do-nothing listener, so callers of getListener never need a null
        // check.
        this.listener = listener == null ? NO_LISTENER : listener;
    }

    public Listener getListener() {
        return listener;
    }

    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
    }

    /**
     * The registered connect tracker, or one that only logs when none is registered.
     */
    public Tracker getTracker() {
        Tracker current = tracker;
        // The fallback is made afresh on each call and never stored, so registering a tracker
        // later takes effect at once.
        return current != null ? current : new Tracker() {
            @Override
            public void startConnect() {
                Logger2.info(TAG, "startConnect: no tracker");
            }

            @Override
            public void onReconnectFailed() {
                Logger2.info(TAG, "onReconnectFailed: no tracker");
            }
        };
    }

    /**
     * Hears what happens to the connected client.
     */
    public interface Callback {
        void onShutdown();

        void onIpSet(String ip);
    }

    /**
     * The link to the other phone.
     */
    public interface Client {
        void stop();
    }

    /**
     * The steps of joining the new phone's hotspot.
     */
    public interface Listener {
        /**
         * Joining the hotspot failed for good.
         */
        void onHotspotOpened();

        /**
         * The hotspot is joined; the handshake may begin.
         */
        void onHotspotClosed();

        /**
         * The link is up on a first connect: the client to the new phone is to be created.
         */
        void onReadyForClient();

        /**
         * The link is up again during a reconnect: the reconnect handshake is to run.
         */
        void onReconnectRequested();

        /**
         * The link went away and cannot be retried.
         */
        void onWifiLost();

        /**
         * Joining failed but may be tried again.
         */
        void onReconnectWifi();
    }

    /**
     * Follows the USB connection.
     */
    public interface Tracker {
        void startConnect();

        void onReconnectFailed();
    }

    /**
     * The client that connected last.
     */
    public final class ClientInfo {
        private volatile String address;

        /**
         * Keeps the address and tells the callback its ip ("/1.2.3.4" gives "1.2.3.4").
         *
         * @param address the address as InetAddress.toString gives it
         */
        public void setAddress(String address) {
            // The address is stored even when null. The callback hears only a non-null one: the
            // text after the last slash, or all of it when there is no slash.
            this.address = address;
            // Read once into a local, so the null check and the call use the same callback even if
            // another thread replaces it.
            Callback current = callback;
            if (current != null && address != null) {
                int slash = address.lastIndexOf('/');
                current.onIpSet(slash >= 0 ? address.substring(slash + 1) : address);
            }
        }
    }
}
