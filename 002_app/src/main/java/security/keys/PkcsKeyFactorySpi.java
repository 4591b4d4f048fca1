/*
 * Key factory for the algorithm OIDs in supportedOids. generatePrivate and generatePublic wrap
 * decoded key structures in PrivateKeyWrapper and PublicKeyWrapper, whose constructors parse them
 * immediately. engineGetKeySpec exports those wrappers as PKCS#8 or X.509 encoded specs built from
 * getEncoded. engineTranslateKey accepts only the same two wrapper types and returns them
 * unchanged.
 */
package security.keys;

import asn1.ExternalStorageUtil;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;
import java.util.Set;

import keyspi.BaseKeyFactorySpi;

import oids.AlgorithmOids;

import pkcs8.EncodedPrivateKey;

import x509.EncodedPublicKey;

public class PkcsKeyFactorySpi extends BaseKeyFactorySpi {

    /**
     * The static initializer fills this set once, before any constructor passes it to the base
     * class. Because it is a set, equal OIDs collapse into one entry.
     */
    public static final Set<ExternalStorageUtil> supportedOids = new HashSet<>();

    static {
        supportedOids.add(AlgorithmOids.firstKeyOid);
        supportedOids.add(AlgorithmOids.secondKeyOid);
        supportedOids.add(AlgorithmOids.thirdKeyOid);
        supportedOids.add(AlgorithmOids.fourthKeyOid);
        supportedOids.add(AlgorithmOids.fifthKeyOid);
        supportedOids.add(AlgorithmOids.sixthKeyOid);
    }

    public PkcsKeyFactorySpi() {
        super(supportedOids);
    }

    @Override
    public final KeySpec engineGetKeySpec(Key key, Class keySpecClass)
            throws InvalidKeySpecException {
        if (key instanceof PrivateKeyWrapper) {
            // isAssignableFrom accepts PKCS8EncodedKeySpec or a subclass of it. A private key
            // asked for X509EncodedKeySpec falls through to the "Unknown key specification"
            // exception.
            if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpecClass)) {
                return new PKCS8EncodedKeySpec(key.getEncoded());
            }
        } else if (key instanceof PublicKeyWrapper) {
            if (X509EncodedKeySpec.class.isAssignableFrom(keySpecClass)) {
                return new X509EncodedKeySpec(key.getEncoded());
            }
        } else {
            // Keys of any other type are rejected before the spec class is examined.
            throw new InvalidKeySpecException("Unsupported key type: " + key.getClass() + ".");
        }

        throw new InvalidKeySpecException("Unknown key specification: " + keySpecClass + ".");
    }

    @Override
    public final Key engineTranslateKey(Key key)
            throws InvalidKeyException {
        // No conversion is attempted: a foreign key implementation is refused even if its
        // algorithm is supported.
        if (!(key instanceof PrivateKeyWrapper) && !(key instanceof PublicKeyWrapper)) {
            throw new InvalidKeyException("Unsupported key type");
        }

        return key;
    }

    @Override
    public PrivateKey generatePrivate(EncodedPrivateKey keyInfo)
            throws IOException {
        // Parsing happens in the constructor, so malformed input surfaces here as the IOException
        // from decodeKey.
        return new PrivateKeyWrapper(keyInfo);
    }

    @Override
    public PublicKey generatePublic(EncodedPublicKey keyInfo)
            throws IOException {
        return new PublicKeyWrapper(keyInfo);
    }
}
