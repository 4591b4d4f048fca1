package com.huawei.android.app;

import android.content.Context;

/**
 * Stand-in for the device maker's HiView event reporting (analytics). Events are built but
 * reported nowhere.
 */
public class HiViewEx {
    public static HiEventEx byJson(int eventId, String json) {
        return new HiEventEx();
    }

    public static int report(HiEventEx event) {
        return 0;
    }

    /** One event; as it is reported nowhere, its content is not kept. */
    public static class HiEventEx {
        public HiEventEx putAppInfo(Context context) {
            return this;
        }
    }
}
