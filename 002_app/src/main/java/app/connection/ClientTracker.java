package app.connection;

/**
 * Carries the old phone's Wi-Fi connect results to the one listener that acts on them (the old
 * device logic). Until a listener is set, results are dropped.
 */
public class ClientTracker {
    private static final ClientTracker INSTANCE = new ClientTracker();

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

    private volatile Listener listener = NO_LISTENER;

    public static ClientTracker getInstance() {
        return INSTANCE;
    }

    public void setListener(Listener listener) {
        this.listener = listener == null ? NO_LISTENER : listener;
    }

    public Listener getListener() {
        return listener;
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
}
