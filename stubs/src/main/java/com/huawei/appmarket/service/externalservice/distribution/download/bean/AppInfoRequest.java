package com.huawei.appmarket.service.externalservice.distribution.download.bean;

import android.content.Context;

import com.huawei.appgallery.marketinstallerservice.internal.framework.storekit.bean.RequestBean;

/**
 * Stand-in for the app market SDK's store request for the market app's own download information.
 * The store is not reachable here (see StoreAgent), so the request carries nothing.
 */
public class AppInfoRequest extends RequestBean {
    public AppInfoRequest(Context context) {
    }
}
