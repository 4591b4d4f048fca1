/*
 * PrivateKey that holds a parsed PKCS#8 key. decodeKey runs the encoded structure through
 * PrivateKeyParser, and setKeyParams stores the result, its attributes and a normalized algorithm
 * name. On first request KeyInfoEncoder rebuilds the encoding from params and attributes, and the
 * result is cached. equals and hashCode both compare that encoding. All state is transient, so
 * serialization writes the encoding as one extra object, and deserialization runs decodeKey on it
 * again.
 */
package security.keys;

import asn1.AppLauncher;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.PrivateKey;

import keyparams.BlePacket;

import keyparsing.PrivateKeyParser;

import keyspi.KeyInfoEncoder;

import pkcs8.EncodedPrivateKey;

import cryptoutil.ByteArrays;
import cryptoutil.KeyMixer;

public class PrivateKeyWrapper implements PrivateKey, Key {

    private static final long serialVersionUID = 1L;
    public transient BlePacket params;
    public transient String algorithm;
    public transient byte[] encoded;
    public transient AppLauncher attributes;

    public PrivateKeyWrapper(EncodedPrivateKey encodedKey) throws IOException {
        decodeKey(encodedKey);
    }

    /**
     * Must read exactly what writeObject writes: the default fields, then one byte array, which is
     * parsed back into params, attributes and algorithm.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        byte[] enc = (byte[]) in.readObject();

        decodeKey(EncodedPrivateKey.fromBytes(enc));
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();

        out.writeObject(getEncoded());
    }

    public final void setKeyParams(BlePacket keyParams, AppLauncher attrSet) {
        this.attributes = attrSet;
        this.params = keyParams;
        // params must be assigned first, because the algorithm name is read from its parameters.
        this.algorithm = KeyMixer.normalize(this.params.getParameters().getName());
    }

    public final void decodeKey(EncodedPrivateKey encodedKey) throws IOException {
        // The parser result is cast to BlePacket, so a parse that yields any other type fails with
        // ClassCastException.
        setKeyParams((BlePacket) PrivateKeyParser.parse(encodedKey), encodedKey.getAttributes());
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o instanceof PrivateKeyWrapper) {
            PrivateKeyWrapper other = (PrivateKeyWrapper) o;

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
     * return the PKCS#8 private key encoding.
     */
    @Override
    public byte[] getEncoded() {
        if (encoded == null) {
            // The encoding is built only on first request, from the current params and attributes.
            // Later calls, equals and hashCode reuse it.
            encoded = KeyInfoEncoder.encodePrivateKey(params, attributes);
        }

        return ByteArrays.copy(encoded);
    }

    /**
     * return the key format.
     */
    @Override
    public String getFormat() {
        return "PKCS#8";
    }

    @Override
    public int hashCode() {
        return ByteArrays.hashCode(getEncoded());
    }
}
