package com.huawei.security.deviceauth;

/**
 * Stand-in for the device authentication service's operations.
 */
public enum OperationCode {
    BIND, UNBIND
}
