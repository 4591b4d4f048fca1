/*
 * Holds the three band facts an advertising phone shares and turns them into the three-byte
 * payload and back. For any channel from 0 to 255, fromBytes undoes toBytes, and a result cannot
 * be changed once built.
 */
package app.negotiation;

/**
 * What the advertising phone told over Bluetooth: whether it can use 5 GHz, 160 MHz and which
 * channel it prefers (0 for none). The advertised payload is three bytes: a version, the band
 * flags (bit 0 for 5 GHz, bit 1 for 160 MHz) and the channel.
 */
public class NegotiationResult {
    public static final byte VERSION = 1;
    private static final int FLAG_5G = 1;
    private static final int FLAG_160 = 2;

    private final boolean support5G;
    private final boolean support160;
    private final int channel;

    public NegotiationResult(boolean support5G, boolean support160, int channel) {
        this.support5G = support5G;
        this.support160 = support160;
        this.channel = channel;
    }

    public byte[] toBytes() {
        int flags = (support5G ? FLAG_5G : 0) | (support160 ? FLAG_160 : 0);
        // The cast keeps only the channel's low eight bits, and fromBytes reads that byte back
        // unsigned, so 149 goes out as byte -107 and comes back as 149.
        return new byte[] {VERSION, (byte) flags, (byte) channel};
    }

    /**
     * Null for a payload of another version or too short.
     */
    public static NegotiationResult fromBytes(byte[] data) {
        if (data == null || data.length < 3 || data[0] != VERSION) {
            return null;
        }
        // Bytes after the third are ignored, and flag bits other than the two known ones are
        // dropped.
        return new NegotiationResult((data[1] & FLAG_5G) != 0, (data[1] & FLAG_160) != 0, data[2] & 0xff);
    }

    public boolean is5G() {
        return support5G;
    }

    public boolean is160() {
        return support160;
    }

    public int getChannel() {
        return channel;
    }
}
