package com.huawei.appmarket.service.externalservice.distribution.download.bean;

import com.huawei.appgallery.marketinstallerservice.internal.framework.storekit.bean.ResponseBean;

/**
 * Stand-in for the app market SDK's store answer to AppInfoRequest.
 */
public class AppInfoResponse extends ResponseBean {
    public AppInfo appInfo;
}
