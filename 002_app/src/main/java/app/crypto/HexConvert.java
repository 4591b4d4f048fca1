/*
 * Converts between byte arrays and lower-case hex strings, and between an int and its four
 * big-endian bytes; each pair of methods reverses the other for well-formed input.
 */
package app.crypto;

import app.log.Logger2;
import app.util3.NumberParser;

import java.nio.ByteBuffer;

public class HexConvert {

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder(bytes.length);
        String hex;
        for (byte aByte : bytes) {
            // Masking with 0xFF maps a negative byte into 0..255, so (byte) -1 gives "ff" instead
            // of a sign-extended value.
            hex = Integer.toHexString(0xFF & aByte);
            // 由于Byte b 0xFF, 所以每个Byte 2位Hex，如果不足，在之前补0
            if (hex.length() == 1) {
                stringBuilder.append("0");
            }
            stringBuilder.append(hex);
        }
        return stringBuilder.toString();
    }

    public static byte[] hexToBytes(String hexValue) {
        if (hexValue == null) {
            return new byte[0];
        }
        // An odd-length string drops its last character, so "abc" yields one byte from "ab"; a
        // pair such as "ff" parses to 255 and casts to -1.
        int length = hexValue.length() / 2;
        byte[] bytesValue = new byte[length];

        for (int i = 0; i < length; i++) {
            //每两位十六进制字符转换为一个字节
            bytesValue[i] = (byte) NumberParser.parseInt(hexValue.substring(2 * i, 2 * i + 2), 16);
        }
        return bytesValue;
    }

    public static byte[] intToBytes(int a) {
        // ByteBuffer writes big-endian, so 0x01020304 becomes {1, 2, 3, 4}.
        final ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt(a);
        return bb.array();
    }

    public static int byteArrayToInt(byte[] b) {
        // java 默认是大端序(低地址存高字节)，小端(低地址存低字节)需要另外处理
        if ((b != null) && (b.length == 4)) {
            return ByteBuffer.wrap(b).getInt();
        } else {
            Logger2.error("HexConvert", "byteArrayToInt error");
            // Null or non-4-byte input gives 0, which callers cannot tell apart from a real zero.
            return 0;
        }

    }
}
