package com.huawei.hwid.core.util;

import android.content.Context;

/**
 * Stand-in for the account SDK's lookup of its resources by name in the app's package; 0 when the
 * app has no resource of that name.
 */
public final class ResourceLoader {
    private ResourceLoader() {
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
