/*
 * Fluent builder for a DownloadInfo. Each setter stores its argument and returns this, so calls
 * can be chained. create then copies the four current strings into the result, and any field never
 * set is copied as null.
 */
package com.huawei.appmarket.service.externalservice.distribution.download.request;

public class DownloadBuilder {
    public String advInfo;
    public String downloadParams;
    public String packageName;
    public String referrer;

    public DownloadBuilder setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public DownloadBuilder setReferrer(String referrer) {
        this.referrer = referrer;
        return this;
    }

    public DownloadBuilder setDownloadParams(String downloadParams) {
        this.downloadParams = downloadParams;
        return this;
    }

    public DownloadBuilder setAdvInfo(String advInfo) {
        this.advInfo = advInfo;
        return this;
    }

    /**
     * Every call returns a new DownloadInfo. Setter calls made after this one don't change objects
     * that were already returned.
     */
    public DownloadInfo create() {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.mAdvInfo = this.advInfo;
        downloadInfo.mDownloadParams = this.downloadParams;
        downloadInfo.mPackageName = this.packageName;
        downloadInfo.mReferrer = this.referrer;
        return downloadInfo;
    }
}
