/*
 * Setters edit the wrapped configuration in place; null wraps a new one.
 */
package com.huawei.android.net;

import android.net.InterfaceConfiguration;
import android.net.LinkAddress;

/**
 * Stand-in for the device maker's InterfaceConfigurationEx: wraps the hidden
 * android.net.InterfaceConfiguration.
 */
public class InterfaceConfigurationEx {
    private final InterfaceConfiguration configuration;

    public InterfaceConfigurationEx(InterfaceConfiguration configuration) {
        this.configuration = configuration == null ? new InterfaceConfiguration() : configuration;
    }

    public InterfaceConfiguration getInterfaceConfiguration() {
        return configuration;
    }

    public void setLinkAddress(LinkAddress address) {
        configuration.setLinkAddress(address);
    }

    public void setInterfaceUp() {
        configuration.setInterfaceUp();
    }
}
