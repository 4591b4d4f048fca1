package com.huawei.coauth.auth;

/**
 * Stand-in for the peer device of a collaborative authentication: its id and address.
 */
public class CoAuthDevice {
    private final String deviceId;
    private final String ip;

    CoAuthDevice(String deviceId, String ip) {
        this.deviceId = deviceId;
        this.ip = ip;
    }

    /** Builds a peer device. */
    public static class Builder {
        private String deviceId;
        private String ip;

        public Builder setDeviceId(String value) {
            deviceId = value;
            return this;
        }

        public Builder setIp(String value) {
            ip = value;
            return this;
        }

        public CoAuthDevice build() {
            return new CoAuthDevice(deviceId, ip);
        }
    }
}
