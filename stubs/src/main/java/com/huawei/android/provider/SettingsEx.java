package com.huawei.android.provider;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * Stand-in for the device maker's SettingsEx: hands on to the hidden per-user Settings calls.
 */
public class SettingsEx {
    public static class System {
        public static int getIntForUser(ContentResolver resolver, String name, int def, int userId) {
            return Settings.System.getIntForUser(resolver, name, def, userId);
        }
    }
}
