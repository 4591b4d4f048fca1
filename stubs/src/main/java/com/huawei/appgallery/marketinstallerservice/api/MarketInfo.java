package com.huawei.appgallery.marketinstallerservice.api;

/**
 * Stand-in for the market installer service's description of the app market app.
 */
public class MarketInfo {
}
