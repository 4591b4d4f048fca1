package com.huawei.hms.framework.network.grs;

/**
 * Stand-in for the HMS route service's request info: the app and its country.
 */
public class GrsBaseInfo {
    private String appName;
    private String issueCountry;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIssueCountry(String issueCountry) {
        this.issueCountry = issueCountry;
    }
}
