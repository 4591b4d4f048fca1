/*
 * A mutable pair of type and value. The constructor and setValue turn a null value into an empty
 * array, so getValue never returns null. The array is stored as given, without a copy.
 */
package nearby.channel;

/**
 * One TLV item read from a channel: its type and value.
 */
public class CryptoUtils {
    private int type;
    private byte[] value = new byte[0];

    public CryptoUtils() {
    }

    public CryptoUtils(int type, byte[] value) {
        this.type = type;
        this.value = value == null ? new byte[0] : value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value == null ? new byte[0] : value;
    }
}
