package com.huawei.security.deviceauth;

/**
 * Stand-in for the device authentication service's callback for one operation.
 */
public interface HwDevAuthCallback {
    boolean onDataTransmit(String requestId, byte[] data);

    void onOperationFinished(String requestId, OperationCode operationCode, int result, byte[] returnData);

    ConfirmParams onReceiveRequest(String requestId, OperationCode operationCode);

    void onSessionKeyReturned(String requestId, byte[] sessionKey);
}
