/*
 * Derives password-based keys with PBKDF2, using either HMAC-SHA256 through Bouncy Castle
 * (deriveKey256) or HMAC-SHA1 through the JCA SecretKeyFactory (pbkdf2Sha1). The String, char and
 * hex-salt entry points convert their inputs and pass them to one of these two. createHash reads a
 * flag from the service context to choose the algorithm and returns the derived key as hex. Null
 * inputs are logged, and the method then returns null if it returns a String or an empty array if
 * it returns bytes.
 */
package app.crypto;

import app.context.BackupServiceContext;
import app.log.Logger2;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

public class AesCipherHelper {
    public static String createHash(String password, String saltHex, int iterationCount)
    {
        if(password==null||saltHex==null)
        {
            Logger2.error(TAG, "[createHash] parameter is null.");
            return null;
        }

        // The flag picks the algorithm on every call. A hash made under one setting will not match
        // a hash made from the same password and salt under the other.
        boolean update = AlgorithmFactory.isNewHashEnabled(BackupServiceContext.getContext());
        return createHashFromChars(password.toCharArray(), HexConvert.hexToBytes(saltHex), iterationCount, update);
    }
    
    public static String createHashFromChars(char[] password, byte[] salt,int iterationCount, boolean update)
    {
        if(password==null||salt==null)
        {
            Logger2.error(TAG, "[createHash] parameter is null.");
            return null;
        }
        
        byte[] key;
        if (update)
        {
            Logger2.info(TAG, "use new");
            byte[] passwordBytes = PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(password);
            // deriveKey256 always asks for 256 bits, so this branch yields 32 bytes, the same
            // length the SHA-1 branch requests below.
            key = deriveKey256(passwordBytes, salt, iterationCount);
        }
        else
        {
            Logger2.info(TAG, "use old");
            // dkLen is in bytes, so 32 here gives the same 32-byte length as the SHA-256 branch.
            key = pbkdf2Sha1(password, salt, iterationCount, 32);
        }

        String keyString = null;
        // A failed derivation gives an empty array, which becomes null here rather than an empty
        // hex string.
        if(key!=null&&key.length>0)
        {
            keyString = HexConvert.bytesToHex(key);
        }
        
        return keyString;
    }
    
    public static byte[] hashWithSalt(String input, byte[] salt)
    {
        if(input==null||salt==null)
        {
            Logger2.error(TAG, "[createHash] parameter is null.");
            return new byte[0]; 
        }
        
        byte[] passwordBytes = PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(input.toCharArray());
        // The iteration count is fixed at 10000 whatever the caller needs, so results only match
        // other derivations that also use 10000.
        return deriveKey256(passwordBytes, salt, 10000);
    }
    
    public static byte[] deriveKeyFromPassword(String input, String saltHex, int iterationCount)
    {
        if(input==null||saltHex==null)
        {
            Logger2.error(TAG, "[createHash] parameter is null.");
            return new byte[0]; 
        }
        
        byte[] passwordBytes = PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(input.toCharArray());
        return deriveKey256(passwordBytes, HexConvert.hexToBytes(saltHex), iterationCount);
    }
    
    public static byte[] deriveKeyFromBytes(byte[] passwordBytes, String saltHex, int iterationCount)
    {
        if(passwordBytes==null||saltHex==null)
        {
            Logger2.error(TAG, "[createHash] parameter is null.");
            return new byte[0]; 
        }
        
        return deriveKey256(passwordBytes, HexConvert.hexToBytes(saltHex), iterationCount);
    }
    
    public static byte[] pbkdf2Sha1(char[] password, byte[] salt
                                     , int iterationCount, int dkLen)
    {
        PBEKeySpec keySpec = new PBEKeySpec(password, salt
                                            , iterationCount, dkLen * Byte.SIZE);
        // Stays empty if either exception is caught, so callers see a zero-length key instead of
        // an exception.
        byte keyBytes[]=new byte[0];
        try
        {
            SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            keyBytes = skf.generateSecret(keySpec).getEncoded();
        }
        catch(NoSuchAlgorithmException e)
        {
            Logger2.error(TAG, "[createHash] NoSuchAlgorithmException.");
        }
        catch(InvalidKeySpecException e)
        {
            Logger2.error(TAG, "[createHash] InvalidKeySpecException.");
        }
        
        return keyBytes;
    }
    
    public static byte[] deriveKey256(byte[] sec, byte[] salt, int iCnt)
    {
        PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator(new SHA256Digest());
        gen.init(sec, salt, iCnt);

        // derive a 256-bit key
        CipherParameters parm = gen.generateDerivedParameters(256);
        // Any result that is not a KeyParameter produces an empty array, the same failure signal
        // the other derivation uses.
        if(parm instanceof KeyParameter)
        {
            KeyParameter pwdParm1 = (KeyParameter)parm;
            return pwdParm1.getKey();
        }
        else
        {
            return new byte[0];
        }
    }
    
    private static final String TAG="PBKDF2Hash";

}
