package com.huawei.android.app;

import android.content.Context;

/**
 * Stand-in for the device maker's HiView event reporting (analytics). Events are built but
 * reported nowhere.
 */
public class HiViewEx {
    public static HiEventEx byJson(int eventId, String json) {
        return new HiEventEx(eventId, json);
    }

    public static int report(HiEventEx event) {
        return 0;
    }

    /** One event: its id, its JSON body and the reporting app. */
    public static class HiEventEx {
        public final int eventId;
        public final String json;
        public String packageName;

        HiEventEx(int eventId, String json) {
            this.eventId = eventId;
            this.json = json;
        }

        public HiEventEx putAppInfo(Context context) {
            packageName = context == null ? null : context.getPackageName();
            return this;
        }
    }
}
