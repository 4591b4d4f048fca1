/*
 * Outgoing sink for a channel's data, tagged with flag and encryption marker.
 */
package nearby.channel;

public interface ChannelDataHandler {
    boolean handleData(int flag, int encrypted, byte[] rawData);

    int getChannel();

}
