package com.huawei.appgallery.marketinstallerservice.internal.framework.storekit.bean;

/**
 * Stand-in for the market installer service's base of response beans.
 */
public class ResponseBean {
}
