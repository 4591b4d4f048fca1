package com.huawei.android.net;

import android.net.LinkAddress;

import java.net.InetAddress;

/**
 * Stand-in for the device maker's LinkAddressEx: hands on to the hidden LinkAddress constructor.
 */
public class LinkAddressEx {
    public static LinkAddress create(InetAddress address, int prefixLength) {
        return new LinkAddress(address, prefixLength);
    }
}
