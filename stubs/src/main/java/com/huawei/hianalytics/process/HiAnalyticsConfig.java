package com.huawei.hianalytics.process;

/**
 * Stand-in for the analytics SDK's configuration: where events would be collected. Analytics are
 * not collected here (see HiAnalyticsInstance), so the settings are not kept.
 */
public class HiAnalyticsConfig {
    /** Builds a configuration. */
    public static class Builder {
        /**
         * Drops the URL here; the SDK's builder keeps it.
         */
        public Builder setCollectURL(String url) {
            return this;
        }

        public Builder setEnableUUID(boolean enable) {
            return this;
        }

        public Builder setAAID(String value) {
            return this;
        }

        public HiAnalyticsConfig build() {
            return new HiAnalyticsConfig();
        }
    }
}
