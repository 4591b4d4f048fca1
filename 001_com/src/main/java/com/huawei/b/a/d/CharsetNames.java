/*
 * Lists candidate charset names in a new array on each call, so a caller may change it freely.
 */
package com.huawei.b.a.d;

/**
 * Charsets an SSID that the Wi-Fi config stores as hex bytes may be written in, tried in this
 * order.
 */
public class CharsetNames {
    public static String[] all() {
        return new String[]{"UTF-8", "GBK", "BIG5", "EUC-KR", "Shift_JIS"};
    }
}
