package com.huawei.appmarket.service.externalservice.distribution.download.request;

/**
 * Stand-in for the app market SDK's ResumeTaskIPCRequest bean: a download task request.
 */
public class ResumeTaskIPCRequest extends TaskIPCRequest {
}
