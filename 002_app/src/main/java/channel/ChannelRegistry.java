/*
 * Builds the sorted set of 5 GHz channels that appear in both band infos held by ConnectDataCache,
 * using a nested scan of the two lists.
 */
package channel;

import band.ExtraInfo;
import device.wifi.ConnectDataCache;

import java.util.TreeSet;

/**
 * The 5 GHz channels a clone hotspot may use: those both phones offer, as their capacity infos
 * tell.
 */
public class ChannelRegistry {
    /**
     * A new set on each call, empty while either phone's band info is unknown.
     */
    public static TreeSet<Integer> getAvailableChannels() {
        TreeSet<Integer> channels = new TreeSet<>();
        ExtraInfo own = ConnectDataCache.getInstance().getBandInfo(false);
        ExtraInfo peer = ConnectDataCache.getInstance().getBandInfo(true);
        if (own == null || peer == null) {
            return channels;
        }
        // Every pair is compared, and the TreeSet both sorts and drops repeats: own [149, 36, 40]
        // and peer [36, 149] give {36, 149}.
        for (int channel : own.get5GChannels()) {
            for (int peerChannel : peer.get5GChannels()) {
                if (channel == peerChannel) {
                    channels.add(channel);
                }
            }
        }
        return channels;
    }
}
