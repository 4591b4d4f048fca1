package com.huawei.hwid.core.model.http;

import android.content.Context;

/**
 * Stand-in for the account SDK's base of requests to the account server: the site, and whether it
 * is retried or is a third-party account login.
 */
public abstract class HttpRequest {
    private int siteId;
    private boolean autoRetry = true;
    private boolean chinaThirdAccountLogin;

    /**
     * The context is ignored here.
     */
    protected HttpRequest(Context context) {
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public void setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
    }

    public void setChinaThirdAccountLogin(boolean chinaThirdAccountLogin) {
        this.chinaThirdAccountLogin = chinaThirdAccountLogin;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{site=" + siteId + ", autoRetry=" + autoRetry
                + ", thirdAccountLogin=" + chinaThirdAccountLogin + "}";
    }
}
