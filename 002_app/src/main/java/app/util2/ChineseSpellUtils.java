/*
 * Converts text to pinyin letters by way of GB2312 codes. Each char is encoded to GB2312 bytes and
 * turned into a signed int. That int is used directly when it is a small single-byte value, then
 * looked up in a small table of special codes, then in a sorted code-to-pinyin table loaded from a
 * properties resource. Both tables are static and filled once by the static initializer.
 * Characters that give no code or no pinyin are copied through unchanged, and toBase64 is a
 * separate UTF-8 Base64 helper.
 */
package app.util2;

import android.text.TextUtils;

import app.log.Logger2;
import app.util3.IoUtils;
import app.util3.NumberParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class ChineseSpellUtils {
    private static final String TAG = "CharacterUtils";
    private static final String CN_ASCII_CHARSET = "gb2312";
    private static final int TWO_BYTE_CN_CHAR_LENGTH_MAX = 2;
    private static final int TWO_BYTE_CN_CHAR_LENGTH_MIN = 1;

    private static final String SLASH = File.separator;

    /**
     * Because this path starts with a separator, getResourceAsStream looks it up from the
     * classpath root; chineseAscii.properties is read from this folder.
     */
    private static final String CONFIG_PATH = SLASH + "assets" + SLASH + "config";

    // 普通汉字的ascii与拼音对照表
    public static TreeMap<Integer, String> asciiPinyinTable = new TreeMap<>();

    // 需要特殊发音的字符的拼音表
    public static HashMap<Integer, String> specialPinyinMap = new HashMap<>(6);

    static {
        // 普通汉字转拼音的初始化加载
        loadPinyinTable();
        // 生僻汉字转拼音的初始化
        initSpecialPinyin();
    }

    /**
     * Null and empty strings give ""; otherwise the UTF-8 bytes are encoded with the standard
     * unwrapped Base64 alphabet, so "ab" gives "YWI=".
     */
    public static String toBase64(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        } else {
            byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
            return Base64.getEncoder().encodeToString(bytes);
        }
    }

    /**
     * Get Chinese ascii value.
     *     First get byte array of this character in gb2312 charset, then
     * classify it as one byte, two byte or abnormal and calculate the int value.
     *
     * @param character
     *            which to get ascii
     * @return integer ascii, 0 if it can't be calculated
     */
    public static int getGbAscii(char character) {
        int ascii = 0;
        try {
            final byte[] bytesOfCn;
            bytesOfCn = String.valueOf(character).getBytes(CN_ASCII_CHARSET);
            // One byte means a single-byte character and two bytes a double-byte one. Any other
            // length, or an encoding failure, leaves the result at 0, which toPinyin treats as
            // "keep the character".
            if ((bytesOfCn.length <= TWO_BYTE_CN_CHAR_LENGTH_MAX)
                && (bytesOfCn.length > 0)) {
                if (bytesOfCn.length == TWO_BYTE_CN_CHAR_LENGTH_MIN) {
                    // A '?' for any other character is the encoder's replacement for an unmappable one.
                    ascii = (bytesOfCn[0] == '?' && character != '?') ? 0 : bytesOfCn[0];
                } else {
                    // 2 two byte to one 1
                    final ByteBuffer byteBuffer = ByteBuffer.wrap(bytesOfCn);
                    // getShort reads the two bytes high byte first as a signed short, so a lead
                    // byte of 0x80 or more gives a negative code; bytes 0xC0 0x00 give -16384.
                    ascii = byteBuffer.getShort();
                }
            } else {
                Logger2.errorDetails(TAG, " getCnAscii length is error", character);
            }
        } catch (final InvalidParameterException e1) {
            Logger2.errorDetails(TAG, " getCnAscii InvalidParameterException:",
                "which char is:", character);
        } catch (final UnsupportedEncodingException e2) {
            Logger2.errorDetails(TAG, " getCnAscii UnsupportedEncodingException:",
                "which char is:", character);
        } catch (final Exception e) {
            Logger2.errorDetails(TAG, " getCnAscii Exception:", "which char is:",
                character);
        }
        return ascii;
    }

    public static String toPinyin(String str) {
        if (TextUtils.isEmpty(str) || "".equals(str.trim())) {
            return "";
        }
        final char[] chars = str.toCharArray();
        int ascii;
        final StringBuilder pinyin = new StringBuilder();
        for (char aChar : chars) {
            ascii = getGbAscii(aChar);
            // 0 marks a character with no usable code.
            if (ascii == 0) {
                // 无法转换时保留原字符
                pinyin.append(aChar);
            } else {
                String curStr = getPinyinByAscii(ascii, aChar);
                if (curStr == null) {
                    // 无法转换时保留原字符
                    pinyin.append(aChar);
                } else {
                    pinyin.append(curStr);
                }
            }
        }
        return pinyin.toString();
    }

    // 在ascii表中找到指定汉字的最接近的拼音
    public static String getPinyinByAscii(int ascii, char aChar) {
        // Null means no pinyin was found, and toPinyin then keeps the original character. Codes 1
        // to 159 become the character with that code, so 65 gives "A".
        String spell = null;
         
        // 如果在1 - 159的范围内，直接使用原始值
        if (ascii > 0 && ascii < 160) {
            spell = String.valueOf((char) ascii);
        } else if (specialPinyinMap.containsKey(ascii)) {
            // 处理需要被特殊发音的字符
            spell = specialPinyinMap.get(ascii);
        } else if (ascii >= -20319 && ascii <= -10247) {
             
            // 如果在-20319 - -10247范围内
            //找到TreeMap中ascii底层的节点，直接用底层字符
            Integer asciiFloor = asciiPinyinTable.floorKey(ascii);
            // floorKey picks the largest table key not above the code, so a code between two keys
            // takes the lower key's pinyin; a code below every key, or an empty table, leaves
            // spell null.
            if (asciiFloor != null) {
                spell = asciiPinyinTable.get(asciiFloor);
            }
        } else {
             
            // 其它情况返回null
            Logger2.warnDetails(TAG, " getSpellByAscii fail. ascii:", ascii, " char:", aChar);
        }
        
        return spell;
    }

    /**
     *  初始化需要发特殊音的字符
     */
     public static void initSpecialPinyin() {
         // Runs from the static block after loadPinyinTable. Both fill maps declared above that
         // block, and static initializers run in textual order, so those declarations must stay
         // ahead of it. getPinyinByAscii checks these codes before the range lookup, so they
         // override the table.
         specialPinyinMap.put(-8231,"bi");
         specialPinyinMap.put(-6993,"liu");
         specialPinyinMap.put(-2104,"mei");
         specialPinyinMap.put(-8245,"dong");
         specialPinyinMap.put(-9254,"zhen");
         specialPinyinMap.put(-7978,"di");
     }

    /**
     *  加载普通汉字转拼音资源表
     */
    public static void loadPinyinTable() {
        InputStream inputStream = null;
        Properties propertie = new Properties();
        try {
            inputStream = ChineseSpellUtils.class.getResourceAsStream(CONFIG_PATH + SLASH + "chineseAscii.properties");
            propertie.load(inputStream);
        } catch (IOException e) {
            Logger2.error(TAG, "IOException: get url.properties failed");
        } finally {
            IoUtils.closeQuietly(inputStream);
        }

        // Each key is parsed with NumberParser.toInt and each value is taken as text; when two
        // keys parse to the same number, the later one replaces the earlier one in the TreeMap.
        for (Map.Entry<Object, Object> entry : propertie.entrySet()) {
          int ascii = NumberParser.toInt(String.valueOf(entry.getKey()));
          String pinyin = String.valueOf(entry.getValue());
          asciiPinyinTable.put(ascii, pinyin);
        }
    }
}
