package app.track;

import app.log.Logger2;

/**
 * The hub between the connection code and the clone logic: the address of the client that
 * connected (its setting tells the registered callback the ip), the client link that can be
 * stopped, and the tracker of USB connects. Parts that act on these register themselves; until
 * then an event is only logged.
 */
public final class ClientTracker {
    private static final String TAG = "ClientTracker";

    private static final ClientTracker INSTANCE = new ClientTracker();

    private final ClientInfo clientInfo = new ClientInfo();

    private volatile Callback callback;

    private volatile Tracker tracker;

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
        return new Client() {
            @Override
            public void stop() {
                Callback listener = callback;
                Logger2.info(TAG, "stop client link");
                if (listener != null) {
                    listener.onShutdown();
                }
            }
        };
    }

    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
    }

    /**
     * The registered connect tracker, or one that only logs when none is registered.
     */
    public Tracker getTracker() {
        Tracker current = tracker;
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
            this.address = address;
            Callback current = callback;
            if (current != null && address != null) {
                int slash = address.lastIndexOf('/');
                current.onIpSet(slash >= 0 ? address.substring(slash + 1) : address);
            }
        }
    }
}
