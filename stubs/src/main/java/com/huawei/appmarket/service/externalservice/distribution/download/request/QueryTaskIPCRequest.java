package com.huawei.appmarket.service.externalservice.distribution.download.request;

/**
 * Stand-in for the app market SDK's QueryTaskIPCRequest bean: a download task request.
 */
public class QueryTaskIPCRequest extends TaskIPCRequest {
}
