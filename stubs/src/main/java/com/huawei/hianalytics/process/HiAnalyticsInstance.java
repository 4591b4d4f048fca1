package com.huawei.hianalytics.process;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's reporting instance. Analytics are not collected here: events
 * and reports are taken and dropped.
 */
public class HiAnalyticsInstance {
    public void onEvent(Context context, String eventId, String value) {
    }

    public void onReport(int type) {
    }

    /** Makes an instance and registers it under a tag. */
    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * The configuration is ignored here, where the SDK's builder applies it.
         */
        public Builder setOperConf(HiAnalyticsConfig value) {
            return this;
        }

        public HiAnalyticsInstance refresh(String tag) {
            HiAnalyticsInstance instance = new HiAnalyticsInstance();
            HiAnalyticsManager.register(tag, instance);
            return instance;
        }
    }
}
