package app.util2;

/**
 * A DER OCTET STRING (universal tag 4).
 */
public class AsnOctetString extends AsnObject {
    public AsnOctetString(byte[] octets) {
        super(TAG_OCTET_STRING, octets);
    }

    /**
     * Returns a copy of the string's octets.
     *
     * @return the octets
     */
    public byte[] getOctets() {
        return getContent();
    }
}
