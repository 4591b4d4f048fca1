package app.json2;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

import app.log.Logger2;

/**
 * 字符集转换工具类
 */
public class CharsetUtils {
    private static final String TAG = "CharsetUtils";

    /**
     * 字符集转换
     *
     * @param charset 字符集
     * @param bytes 需要转换的字节流
     * @return 转换后的字符串
     */
    public static String decode(String charset, byte[] bytes) {
        if (bytes == null || charset == null) {
            return "";
        }
        // Charset.forName throws an unchecked exception for an unknown or illegal name; only
        // CharacterCodingException is caught below.
        CharsetDecoder dec = Charset.forName(charset).newDecoder();
        try {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            // A new decoder reports malformed or unmappable bytes as an error instead of replacing
            // them, so bad input gives an empty string.
            CharBuffer charBuffer = dec.decode(buffer);
            return charBuffer.toString();
        } catch (CharacterCodingException e) {
            Logger2.e(TAG, "text change fail.");
        }
        return "";
    }

    /**
     * utf-8 字符集转换
     *
     * @param bytes 需要转换的字节流
     * @return 转换后的字符串
     */
    public static String decodeUtf8(byte[] bytes) {
        return decode("UTF-8", bytes);
    }

    /**
     * utf-8 字符集转换
     *
     * @param str 需要转换的字符串
     * @return 转换后的字节流
     */
    public static byte[] encodeUtf8(String str) {
        return encode("UTF-8", str);
    }

    /**
     * 字符集转换
     *
     * @param charset 字符集
     * @param str 需要转换的字符串
     * @return 转换后的字节流
     */
    public static byte[] encode(String charset, String str) {
        if (str == null || charset == null) {
            return new byte[0];
        }
        CharsetEncoder enc = Charset.forName(charset).newEncoder();
        try {
            ByteBuffer buffer = enc.encode(CharBuffer.wrap(str));
            // Sized to limit, not capacity: the encoder's buffer may be larger than the encoded
            // bytes.
            byte[] ret = new byte[buffer.limit()];
            buffer.get(ret);
            return ret;
        } catch (CharacterCodingException e) {
            Logger2.e(TAG, "text change fail.", str);
        }
        return new byte[0];
    }

    /**
     * UTF-8 bytes of the text; same as {@link #encodeUtf8(String)}. Null gives an empty array.
     *
     * @param str the text
     * @return the bytes
     */
    public static byte[] encode(String str) {
        return encodeUtf8(str);
    }
}
