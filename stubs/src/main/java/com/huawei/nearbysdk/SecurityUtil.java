package com.huawei.nearbysdk;

/**
 * Stand-in for the nearby SDK's security helper and its business, category and channel kinds.
 * Security levels run from 0 (none) to 3 (highest).
 */
public class SecurityUtil {
    public static final int SECURITY_MIN = 0;
    public static final int SECURITY_MAX = 3;

    public enum BusinessType {
        Token, InstantMessage
    }

    public enum Category {
        Data
    }

    public enum ChannelType {
        Data
    }

    public static boolean isValidSecurity(int security) {
        return security >= SECURITY_MIN && security <= SECURITY_MAX;
    }
}
