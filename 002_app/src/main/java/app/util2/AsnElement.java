package app.util2;

/**
 * Anything that can be read as an ASN.1 (DER) value; see {@link AsnObject}.
 */
public interface AsnElement {
    /**
     * Returns the decoded ASN.1 value.
     *
     * @return the value
     */
    AsnObject toAsnObject();
}
