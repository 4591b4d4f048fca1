package com.huawei.nearbysdk;

/**
 * Stand-in for the nearby SDK's security helper: its business and channel kinds.
 */
public class SecurityUtil {
    public enum BusinessType {
        Token, InstantMessage
    }

    public enum ChannelType {
        Data
    }
}
