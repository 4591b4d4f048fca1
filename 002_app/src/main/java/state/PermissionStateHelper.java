/*
 * Re-runs RuntimePermissionUtils.checkAllPermissions with the application that BackupAppManager
 * holds and the permission type kept in RuntimePermissionUtils.sPermissionType.
 */
package state;

import android.content.Context;

import app.resources.BackupAppManager;
import app.util3.RuntimePermissionUtils;

/**
 * Refreshes the app's record of which required permissions are still not granted (the list that
 * RuntimePermissionUtils keeps), after the user has answered a permission request.
 */
public final class PermissionStateHelper {
    private PermissionStateHelper() {
    }

    public static void refreshState() {
        Context context = BackupAppManager.getInstance().getApplication();
        // With no application set yet, the check is skipped rather than run without a context.
        if (context != null) {
            RuntimePermissionUtils.checkAllPermissions(context, RuntimePermissionUtils.sPermissionType);
        }
    }
}
