package com.huawei.appgallery.marketinstallerservice.internal.framework.storekit.bean;

import android.content.Context;

/**
 * Stand-in for the market installer service's base of request beans: the context they are sent
 * from.
 */
public class RequestBean {
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
