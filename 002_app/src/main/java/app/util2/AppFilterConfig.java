/*
 * Reads the app filter group from ConfigManager for the application context, returning null
 * without consulting ConfigManager when no context is available yet.
 */
package app.util2;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import app.util3.ConfigManager;
import appcontext.AppContext;

/**
 * The app filter of the clone configuration: the group "app_filter_list" of
 * clone_config_list.xml (see ConfigManager), null when the configuration has none.
 */
public final class AppFilterConfig {
    /**
     * Group key looked up in ConfigManager.
     */
    private static final String KEY = "app_filter_list";

    private AppFilterConfig() {
    }

    public static HashMap<String, ArrayList<String>> getConfig() {
        Context context = AppContext.getContext();
        return context == null ? null : ConfigManager.getInstance(context).getConfig(KEY);
    }
}
