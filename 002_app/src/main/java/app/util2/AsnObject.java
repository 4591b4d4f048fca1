package app.util2;

import java.util.Arrays;

/**
 * One decoded DER value: its identifier octet and its content octets. Values with the universal
 * OCTET STRING and SEQUENCE tags are decoded into {@link AsnOctetString} and {@link AsnSequence};
 * any other value is kept as an AsnObject with its raw content.
 */
public class AsnObject implements AsnElement {
    /** Universal tag of OCTET STRING. */
    public static final int TAG_OCTET_STRING = 0x04;

    /** Identifier octet of a (constructed) SEQUENCE. */
    public static final int TAG_SEQUENCE = 0x30;

    private final int tag;
    private final byte[] content;

    public AsnObject(int tag, byte[] content) {
        this.tag = tag;
        this.content = content == null ? new byte[0] : content.clone();
    }

    /**
     * Returns the identifier octet, e.g. 0x02 for INTEGER or 0x30 for SEQUENCE.
     *
     * @return the tag
     */
    public int getTag() {
        return tag;
    }

    /**
     * Whether the constructed bit (0x20) is set.
     *
     * @return true for constructed values
     */
    public boolean isConstructed() {
        return (tag & 0x20) != 0;
    }

    /**
     * Returns a copy of the content octets.
     *
     * @return the content
     */
    public byte[] getContent() {
        return content.clone();
    }

    @Override
    public AsnObject toAsnObject() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AsnObject)) {
            return false;
        }
        AsnObject that = (AsnObject) other;
        return tag == that.tag && Arrays.equals(content, that.content);
    }

    @Override
    public int hashCode() {
        return 31 * tag + Arrays.hashCode(content);
    }

    @Override
    public String toString() {
        return "AsnObject[tag=0x" + Integer.toHexString(tag) + ", length=" + content.length + "]";
    }
}
