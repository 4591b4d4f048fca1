/*
 * Asks LauncherApps once for each user profile that UserManager lists, and returns each non-empty
 * shortcut list keyed by its profile, so one call covers this user and every other profile. The
 * query object is built once and reused for every profile. A profile whose query throws is logged
 * and skipped, so the remaining profiles still appear in the map.
 */
package shortcut;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import app.log.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the launcher's pinned and dynamic app shortcuts so that the launcher module can send
 * their icons. Key 0 holds the shortcuts of this user's apps; each other profile (such as the one
 * of twin apps) gets its user serial number as key. A system that does not let this app read the
 * shortcuts (only the default launcher may) gives an empty map.
 */
public final class ShortcutCollector {
    private static final String TAG = "ShortcutCollector";

    private ShortcutCollector() {
    }

    public static Map<Integer, List<ShortcutInfo>> collectShortcuts(Context context) {
        Map<Integer, List<ShortcutInfo>> result = new HashMap<>();
        // Shortcut queries need API level 25 (N_MR1). Below that level, or with no context, the
        // map stays empty.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return result;
        }
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        UserManager userManager = context.getSystemService(UserManager.class);
        if (launcherApps == null || userManager == null) {
            return result;
        }
        LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery();
        // Pinned, dynamic and manifest shortcuts are all matched. No package is set on the query,
        // so it is not narrowed to one app.
        query.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED
                | LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC
                | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST);
        UserHandle self = Process.myUserHandle();
        for (UserHandle user : userManager.getUserProfiles()) {
            try {
                List<ShortcutInfo> shortcuts = launcherApps.getShortcuts(query, user);
                if (shortcuts == null || shortcuts.isEmpty()) {
                    continue;
                }
                // This user's own profile always maps to 0. Any other profile's long serial number
                // is cast to int, so serial 10 gives key 10.
                int key = user.equals(self) ? 0 : (int) userManager.getSerialNumberForUser(user);
                // The list is copied, so the map never holds the list object that getShortcuts
                // returned.
                result.put(key, new ArrayList<>(shortcuts));
            } catch (SecurityException | IllegalStateException e) {
                // A profile whose query throws is left out of the map, and the loop goes on to the
                // next profile.
                Logger2.warn(TAG, "shortcuts not readable: ", e.getMessage());
            }
        }
        return result;
    }
}
