/*
 * PublicKey counterpart of PrivateKeyWrapper for X.509 encodings. decodeKey parses the structure
 * with PublicKeyParser, and setKeyParams keeps the result and derives a normalized algorithm name.
 * getEncoded rebuilds the encoding through KeyInfoEncoder and caches it. equals and hashCode both
 * rest on that encoding. Every field is transient, so serialization stores only the encoding after
 * the default fields, and readObject decodes it again.
 */
package security.keys;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.PublicKey;

import keyparams.OldFileCleanupThread;

import keyparsing.PublicKeyParser;

import keyspi.KeyInfoEncoder;

import x509.EncodedPublicKey;

import cryptoutil.ByteArrays;
import cryptoutil.KeyMixer;

public class PublicKeyWrapper implements PublicKey, Key {

    private static final long serialVersionUID = 1L;
    public transient OldFileCleanupThread params;
    public transient String algorithm;
    public transient byte[] encoded;

    public PublicKeyWrapper(EncodedPublicKey encodedKey) throws IOException {
        decodeKey(encodedKey);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        // Reads the single byte array that writeObject appends after the default fields; the two
        // methods must keep the same order.
        byte[] enc = (byte[]) in.readObject();

        decodeKey(EncodedPublicKey.fromBytes(enc));
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();

        out.writeObject(getEncoded());
    }

    public final void setKeyParams(OldFileCleanupThread keyParams) {
        this.params = keyParams;
        this.algorithm = KeyMixer.normalize(this.params.getParameters().getName());
    }

    public final void decodeKey(EncodedPublicKey encodedKey) throws IOException {
        // If the parse result is not an OldFileCleanupThread, the cast throws ClassCastException
        // before any field is changed.
        OldFileCleanupThread keyParams = (OldFileCleanupThread) PublicKeyParser.parse(encodedKey);

        setKeyParams(keyParams);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o instanceof PublicKeyWrapper) {
            PublicKeyWrapper other = (PublicKeyWrapper) o;

            // Equality rests on the encoding, not on object identity or params. hashCode below
            // uses the same encoding, so the two stay consistent.
            return ByteArrays.areEqual(getEncoded(), other.getEncoded());
        }

        return false;
    }

    /**
     * return the name of the key's algorithm.
     */
    @Override
    public final String getAlgorithm() {
        return algorithm;
    }

    /**
     * return the X.509 public key encoding.
     */
    @Override
    public byte[] getEncoded() {
        if (encoded == null) {
            // The encoding is built from params only on first request, then reused by later calls
            // and by serialization.
            encoded = KeyInfoEncoder.encodePublicKey(params);
        }

        return ByteArrays.copy(encoded);
    }

    /**
     * return the key format.
     */
    @Override
    public String getFormat() {
        return "X.509";
    }

    @Override
    public int hashCode() {
        return ByteArrays.hashCode(getEncoded());
    }
}
