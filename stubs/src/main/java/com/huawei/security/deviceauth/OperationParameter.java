package com.huawei.security.deviceauth;

/**
 * Stand-in for the device authentication service's operation parameters: the session, both ends
 * and the callback.
 */
public class OperationParameter {
    private String sessionId;
    private String serviceType;
    private byte[] selfId;
    private int selfType;
    private int peerType;
    private HwDevAuthCallback callbackHandler;

    public OperationParameter(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setSelfId(byte[] selfId) {
        this.selfId = selfId;
    }

    public void setSelfType(int selfType) {
        this.selfType = selfType;
    }

    public void setPeerType(int peerType) {
        this.peerType = peerType;
    }

    public void setCallbackHandler(HwDevAuthCallback callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    String getSessionId() {
        return sessionId;
    }

    HwDevAuthCallback getCallbackHandler() {
        return callbackHandler;
    }
}
