package com.huawei.coauth.pool.types;

/**
 * Stand-in for the collaborative authentication attribute types and their TLV type numbers.
 */
public enum AuthAttributeType {
    AUTH_EXPECT_ATTRS(1),
    AUTH_TEMPLATE_ID(2),
    PIN_PASSWORD_TYPE(3),
    AUTH_REMAIN_COUNT(4);

    private final int value;

    AuthAttributeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
