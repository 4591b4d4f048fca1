/*
 * Produces random uppercase hex strings from a freshly generated 128-bit AES key. If key
 * generation throws, it falls back to the current time in milliseconds.
 */
package com.brarodor.android.clone.cloneprotocol.protocol;

import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class StringUtil {
    private static final String HEX = "0123456789ABCDEF";
    
    public static String randomString() {
        try {
            // A 128-bit key encodes to 16 bytes, which give 32 hex characters. The fallback is a
            // decimal number, not hex.
            return toHex(getRawKey());
        } catch (Exception e) {
            return String.valueOf(System.currentTimeMillis());
        }
    }
    
    /**
     * 取得随机生成的KEY
     *
     * @return 128位AES密钥的字节
     * @throws Exception
     *             If any
     */
    public static byte[] getRawKey() throws Exception {
        SecureRandom sr = new SecureRandom();
        KeyGenerator kGen = KeyGenerator.getInstance("AES");
        kGen.init(128, sr);
        SecretKey sKey = kGen.generateKey();
        return sKey.getEncoded();
    }
    
    /**
     * 转十六进制字符串
     */
    public static String toHex(byte[] buf) {
        // Both null and an empty array give "".
        if (buf == null)
            return "";
        StringBuilder result = new StringBuilder(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0x0f removes sign extension. For the byte 0xA5 (-91), -91 >> 4 is -6,
            // and -6 & 0x0f is 10, giving 'A'; -91 & 0x0f is 5, giving '5', so the result is "A5".
            result.append(HEX.charAt((buf[i] >> 4) & 0x0f)).append(HEX.charAt(buf[i] & 0x0f));
        }
        return result.toString();
    }
}
