package com.huawei.appgallery.marketinstallerservice.internal.framework.storekit.bean;

/**
 * Stand-in for the market installer service's base of request beans.
 */
public class RequestBean {
}
