package com.huawei.appgallery.coreservice.internal.framework.ipc.transport.data;

/**
 * Stand-in for the app market core service's base of IPC responses.
 */
public class BaseIPCResponse {
}
