/*
 * Finds the current Android user and its clone-type profiles through UserManager, turns
 * comma-separated id strings into arrays, and can ask the system to create a clone profile.
 * getTwinUserIds is the base query: getUserIds puts the current user in front of its result, while
 * getTwinUserId, getUserId and hasTwinUser reduce it to its first entry or -1. No state is kept,
 * so every call asks UserManager again.
 */
package app.user;

import android.content.Context;
import android.content.pm.UserInfo;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.log.Logger2;

/**
 * The users of the phone that clone data belongs to: the current user and its twin, the profile
 * that holds the second copies of twin apps. Ids are Android user ids; -1 stands for none.
 */
public final class UserIdUtils {
    private static final String TAG = "UserIdUtils";

    /**
     * Platform user type that marks a profile as a clone; it selects profiles in getTwinUserIds
     * and is the type passed when creating one.
     */
    private static final String CLONE_PROFILE = "android.os.usertype.profile.CLONE";

    private UserIdUtils() {
    }

    /**
     * The id is derived from the process uid, so it is the user this process runs as.
     */
    private static int myUserId() {
        return UserHandle.getUserId(Process.myUid());
    }

    /**
     * The ids of the current user and its twin profiles, the current user first.
     *
     * @param context any context
     * @return the ids
     */
    public static int[] getUserIds(Context context) {
        // For user 0 with one clone profile 128 the result is {0, 128}; with no clone profile it
        // is {0}.
        List<Integer> ids = new ArrayList<>();
        ids.add(myUserId());
        for (int id : getTwinUserIds(context)) {
            ids.add(id);
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /**
     * The ids of the current user's twin profiles.
     *
     * @param context any context
     * @return the profile ids, empty when there are none
     */
    public static List<Integer> getTwinUserIds(Context context) {
        List<Integer> ids = new ArrayList<>();
        UserManager manager = context.getSystemService(UserManager.class);
        if (manager == null) {
            return ids;
        }
        int self = myUserId();
        // getUserProfiles also lists the calling user itself, which is skipped here; other
        // profiles count only when their type is the clone type.
        for (UserHandle handle : manager.getUserProfiles()) {
            if (handle.getIdentifier() != self) {
                UserInfo info = manager.getUserInfo(handle.getIdentifier());
                if (info != null && CLONE_PROFILE.equals(info.userType)) {
                    ids.add(handle.getIdentifier());
                }
            }
        }
        return ids;
    }

    public static int getTwinUserId(Context context) {
        List<Integer> ids = getTwinUserIds(context);
        // -1 when there is no clone profile; with several, the first one the system listed wins.
        return ids.isEmpty() ? -1 : ids.get(0);
    }

    /**
     * Returns the clone profile's id, not the current user's; getCurrentUserId gives the latter.
     */
    public static int getUserId(Context context) {
        return getTwinUserId(context);
    }

    public static boolean hasTwinUser(Context context) {
        return getTwinUserId(context) != -1;
    }

    /**
     * The context is not used; the id comes from the process uid.
     */
    public static String getCurrentUserId(Context context) {
        return String.valueOf(myUserId());
    }

    /**
     * Reads ids written as "0,128"; parts that are no number are skipped.
     *
     * @param userIds the ids, comma separated
     * @return the ids
     */
    public static int[] parseUserIds(String userIds) {
        if (TextUtils.isEmpty(userIds)) {
            return new int[0];
        }
        List<Integer> ids = new ArrayList<>();
        // Each part is trimmed, so "0, 128" works; an empty or non-numeric part, as in "0,,x,128",
        // is logged and skipped, leaving {0, 128}.
        for (String part : userIds.split(",")) {
            try {
                ids.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                Logger2.warn(TAG, "not a user id: ", part);
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /**
     * Asks the system for the twin profile of the current user; only a system app may.
     *
     * @param context any context
     * @param name the profile's name
     * @return true when the profile was created
     */
    public static boolean createTwinUser(Context context, String name) {
        UserManager manager = context.getSystemService(UserManager.class);
        if (manager == null) {
            return false;
        }
        try {
            // Flags 0 and the current user as parent; a refusal by the system surfaces as one of
            // the caught exceptions and becomes false, as does a null result.
            UserInfo info = manager.createProfileForUser(name, CLONE_PROFILE, 0, myUserId());
            return info != null;
        } catch (SecurityException | UnsupportedOperationException e) {
            Logger2.error(TAG, "create twin user refused");
            return false;
        }
    }
}
