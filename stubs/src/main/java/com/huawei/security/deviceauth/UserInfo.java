package com.huawei.security.deviceauth;

/**
 * Stand-in for the device authentication service's user: its id, service and type.
 */
public class UserInfo {
    private byte[] authId;
    private String serviceType;
    private int userType;

    public void setAuthId(byte[] authId) {
        this.authId = authId;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
