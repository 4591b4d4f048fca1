package com.huawei.hms.framework.common;

/**
 * Stand-in for the HMS framework's string helpers: substrings that give "" instead of throwing
 * on a null text or indexes out of range.
 */
public class StringUtils {
    public static String substring(String text, int start) {
        return text == null ? "" : substring(text, start, text.length());
    }

    public static String substring(String text, int start, int end) {
        if (text == null || start < 0 || end > text.length() || start > end) {
            return "";
        }
        return text.substring(start, end);
    }
}
