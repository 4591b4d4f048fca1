/*
 * Delegates to NetworkCleaner.clean, which drops any process network binding; it adds nothing of
 * its own.
 */
package network;

/**
 * Puts the network back as it was before the clone when the transfer screen closes: see
 * NetworkCleaner.
 */
public final class NetworkResetHelper {
    private NetworkResetHelper() {
    }

    public static void reset() {
        NetworkCleaner.clean();
    }
}
