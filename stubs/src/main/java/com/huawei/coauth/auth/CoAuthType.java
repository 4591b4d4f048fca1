package com.huawei.coauth.auth;

/**
 * Stand-in for the collaborative authentication kinds.
 */
public enum CoAuthType {
    REMOTEPIN
}
