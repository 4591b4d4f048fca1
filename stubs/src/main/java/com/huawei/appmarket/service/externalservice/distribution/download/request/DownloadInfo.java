package com.huawei.appmarket.service.externalservice.distribution.download.request;

/**
 * Stand-in for the app market SDK's entry of a batch download: the package, where the download
 * came from, its parameters and its advert information.
 */
public class DownloadInfo {
    public String mPackageName;
    public String mReferrer;
    public String mDownloadParams;
    public String mAdvInfo;
}
