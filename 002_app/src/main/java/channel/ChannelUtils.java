/*
 * Picks one channel common to two phones' channel arrays, following the order of the first array.
 */
package channel;

/**
 * Wi-Fi channel choice between two phones.
 */
public class ChannelUtils {
    /**
     * The first channel of the first list that the second list holds too; 0 when they share none
     * or a list is missing.
     */
    public static int matchChannel(int[] channels, int[] peerChannels) {
        if (channels == null || peerChannels == null) {
            return 0;
        }
        // The first array's order decides: [149, 36] against [36, 149] gives 149, and [1] against
        // [6] gives 0.
        for (int channel : channels) {
            for (int peerChannel : peerChannels) {
                if (channel == peerChannel) {
                    return channel;
                }
            }
        }
        return 0;
    }
}
