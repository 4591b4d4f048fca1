package com.huawei.appmarket.service.externalservice.distribution.download.request;

/**
 * Stand-in for the app market SDK's PauseTaskIPCRequest bean: a download task request.
 */
public class PauseTaskIPCRequest extends TaskIPCRequest {
}
