package com.huawei.nearbysdk;

/**
 * Stand-in for the nearby SDK's security helper under its shipped short name, as the older nearby
 * client calls it; a_2 holds the business kinds.
 */
public class c_2 {
    public enum a_2 {
        Token, InstantMessage
    }
}
