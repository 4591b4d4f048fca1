package com.huawei.appmarket.service.externalservice.distribution.download.request;

/**
 * Stand-in for the app market SDK's CancelTaskIPCRequest bean: a download task request.
 */
public class CancelTaskIPCRequest extends TaskIPCRequest {
}
