/*
 * Adds no members: it inherits RuntimePermissionUtils unchanged and cannot be instantiated.
 */
package permission;

import app.util3.RuntimePermissionUtils;

/**
 * The runtime permission checks under the name the scan screen uses: see RuntimePermissionUtils.
 */
public final class PermissionUtils extends RuntimePermissionUtils {
    private PermissionUtils() {
    }
}
