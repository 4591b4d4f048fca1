package com.huawei.hianalytics.process;

/**
 * Stand-in for the analytics SDK's configuration: where events would be collected.
 */
public class HiAnalyticsConfig {
    final String collectUrl;
    final boolean enableUuid;
    final String aaid;

    HiAnalyticsConfig(String collectUrl, boolean enableUuid, String aaid) {
        this.collectUrl = collectUrl;
        this.enableUuid = enableUuid;
        this.aaid = aaid;
    }

    /** Builds a configuration. */
    public static class Builder {
        private String collectUrl;
        private boolean enableUuid;
        private String aaid;

        public Builder setCollectURL(String url) {
            collectUrl = url;
            return this;
        }

        public Builder setEnableUUID(boolean enable) {
            enableUuid = enable;
            return this;
        }

        public Builder setAAID(String value) {
            aaid = value;
            return this;
        }

        public HiAnalyticsConfig build() {
            return new HiAnalyticsConfig(collectUrl, enableUuid, aaid);
        }
    }
}
