/*
 * The builder's fields start null and build passes on whatever was set, so unset parts stay null;
 * nothing is checked.
 */
package com.huawei.coauth.auth;

/**
 * Stand-in for the context of a collaborative authentication: group, kind and verifying device.
 */
public class CoAuthContext {
    private final String group;
    private final CoAuthType authType;
    private final String verifyDeviceId;

    CoAuthContext(String group, CoAuthType authType, String verifyDeviceId) {
        this.group = group;
        this.authType = authType;
        this.verifyDeviceId = verifyDeviceId;
    }

    /** Builds a context. */
    public static class Builder {
        private String group;
        private CoAuthType authType;
        private String verifyDeviceId;

        public Builder setCoAuthGroup(String value) {
            group = value;
            return this;
        }

        public Builder setAuthType(CoAuthType value) {
            authType = value;
            return this;
        }

        public Builder setVerifyDeviceId(String value) {
            verifyDeviceId = value;
            return this;
        }

        public CoAuthContext build() {
            return new CoAuthContext(group, authType, verifyDeviceId);
        }
    }
}
