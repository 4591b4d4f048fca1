/*
 * Builds and reads framed items. decodeTlv reports how many bytes one item used, so that count can
 * go to subArray to step to the next item, and concat can grow a buffer of partly received bytes.
 */
package nearby.channel;

/**
 * The TLV coding of the channel protocol: one type byte, a two byte little-endian length, then
 * the value.
 */
public class DeviceNameUtil {
    private static final int HEADER = 3;

    public static byte[] encodeTlv(int type, byte[] value) {
        byte[] data = value == null ? new byte[0] : value;
        byte[] out = new byte[HEADER + data.length];
        out[0] = (byte) type;
        // Only the low 16 bits of the length are written, so a value must stay under 65536 bytes.
        // A 300 byte value of type 7 gets the header 07 2C 01.
        out[1] = (byte) (data.length & 0xff);
        out[2] = (byte) ((data.length >> 8) & 0xff);
        System.arraycopy(data, 0, out, HEADER, data.length);
        return out;
    }

    /**
     * Reads the item at the start of data into tlv and returns the bytes it took; 0 when data
     * holds no whole item.
     */
    public static int decodeTlv(byte[] data, CryptoUtils tlv) {
        if (data == null || data.length < HEADER) {
            return 0;
        }
        // Masking with 0xff keeps bytes above 127 positive; the header 01 02 00 gives length 2.
        int length = (data[1] & 0xff) | ((data[2] & 0xff) << 8);
        if (data.length < HEADER + length) {
            return 0;
        }
        byte[] value = new byte[length];
        System.arraycopy(data, HEADER, value, 0, length);
        tlv.setType(data[0] & 0xff);
        tlv.setValue(value);
        return HEADER + length;
    }

    public static byte[] concat(byte[] first, byte[] second) {
        byte[] out = new byte[first.length + second.length];
        System.arraycopy(first, 0, out, 0, first.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }

    /**
     * The bytes of data from offset on.
     */
    public static byte[] subArray(byte[] data, int offset) {
        // offset must lie between 0 and data.length; an offset of data.length gives an empty
        // array.
        byte[] out = new byte[data.length - offset];
        System.arraycopy(data, offset, out, 0, out.length);
        return out;
    }
}
