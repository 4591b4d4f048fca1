/*
 * Each call parses the table with AppMappingParser and turns its list into a map keyed by each
 * entry's GMS package name, so callers look an old-phone app up directly. Nothing is cached; every
 * call builds a fresh map.
 */
package app.mapping;

import android.content.Context;
import android.text.TextUtils;

import app.backup.AppMappingParser;
import app.backup.AppMappingParser.PackageMapping;
import app.log.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the app mapping table from the assets (configParam/app_mapping.xml): for an app of the
 * old phone, given by its GMS package, the package that stands for it in this phone's app market
 * (HMS) or as a quick app (RPK).
 */
public class AppMappingLoader {
    private static final String TAG = "AppMappingLoader";

    private static final String MAPPING_ASSET_PATH = "configParam/app_mapping.xml";

    private final Context context;

    public AppMappingLoader(Context context) {
        this.context = context;
    }

    /**
     * Keyed by the GMS package; entries without one are left out. Empty when the table cannot be
     * read, so every app is then searched under its own name.
     */
    public Map<String, PackageMapping> loadMappings() {
        Map<String, PackageMapping> mappings = new HashMap<>();
        AppMappingParser parser = new AppMappingParser();
        // A null context or a failed isInstalled call for the asset path returns the empty map
        // before getResult is read.
        if (context == null || !parser.isInstalled(context, MAPPING_ASSET_PATH)) {
            Logger2.warn(TAG, "app mapping table not loaded.");
            return mappings;
        }
        Object result = parser.getResult();
        // A result of any other type also yields an empty map, which is logged as 0 loaded.
        if (result instanceof AppMappingParser.MappingList) {
            for (PackageMapping mapping : ((AppMappingParser.MappingList) result).getMappingList()) {
                if (!TextUtils.isEmpty(mapping.getGmsPackageName())) {
                    // Entries that share a key overwrite each other, so the last one in the list
                    // wins.
                    mappings.put(mapping.getGmsPackageName(), mapping);
                }
            }
        }
        Logger2.info(TAG, "app mappings loaded: ", mappings.size());
        return mappings;
    }
}
