/*
 * Checks one runtime permission for a context through ContextCompat and returns its int result,
 * PERMISSION_DENIED (-1) when it is not held.
 */
package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks through androidx.
 */
public final class PermissionCompat {
    private PermissionCompat() {
    }

    /**
     * @return 0 (PERMISSION_GRANTED) when the app holds the permission
     */
    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
