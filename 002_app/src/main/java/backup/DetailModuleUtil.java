package backup;

import app.backup.util.CloneUtil;

/**
 * Whether messages are chosen by their kinds (plain and chat messages) rather than as one
 * module: the same flag that decides how they are sent (CloneUtil.isFeatureEnabled).
 */
public final class DetailModuleUtil {
    private DetailModuleUtil() {
    }

    public static boolean isSupported() {
        return CloneUtil.isFeatureEnabled();
    }
}
