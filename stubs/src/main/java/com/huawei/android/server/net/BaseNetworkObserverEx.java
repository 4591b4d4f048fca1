package com.huawei.android.server.net;

import com.android.server.net.BaseNetworkObserver;

/**
 * Stand-in for the device maker's BaseNetworkObserverEx: the hidden BaseNetworkObserver, whose
 * callbacks subclasses override.
 */
public class BaseNetworkObserverEx extends BaseNetworkObserver {
}
