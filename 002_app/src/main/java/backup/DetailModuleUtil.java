/*
 * Answers from DataCache's new-phone feature flag, read again on every call.
 */
package backup;

import app.clone2.DataCache;

/**
 * Whether system data can be chosen item by item: only a new phone of the same single-frame
 * generation restores single items.
 */
public final class DetailModuleUtil {
    private DetailModuleUtil() {
    }

    public static boolean isSupported() {
        return DataCache.getInstance().isNewPhoneFeatureEnabled();
    }
}
