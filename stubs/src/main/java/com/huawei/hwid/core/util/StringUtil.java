package com.huawei.hwid.core.util;

/**
 * Stand-in for the account SDK's account name display: masked, everything but the first three and
 * the last four characters shows as '*'.
 */
public final class StringUtil {
    private static final int SHOWN_HEAD = 3;
    private static final int SHOWN_TAIL = 4;

    private StringUtil() {
    }

    public static String formatAccountName(String account, boolean masked) {
        if (!masked || account == null || account.length() <= SHOWN_HEAD + SHOWN_TAIL) {
            return account;
        }
        StringBuilder builder = new StringBuilder(account);
        for (int i = SHOWN_HEAD; i < account.length() - SHOWN_TAIL; i++) {
            builder.setCharAt(i, '*');
        }
        return builder.toString();
    }
}
