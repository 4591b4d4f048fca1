/*
 * Most answers come from the UserManager of the context that AppContext holds, fetched on each
 * call, and are false when that context is missing. The sub-user and private-space checks exclude
 * each other: a profile is not the system user either, so isSubUser tests isPrivateSpace to keep a
 * private space from counting as a sub user. The many one-line methods are alias names for these
 * few checks, and their Context arguments are ignored. Provider calls catch the usual refusals and
 * return null instead of throwing.
 */
package app.log;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemProperties;
import android.os.UserManager;
import android.text.TextUtils;

import java.security.InvalidParameterException;

import app.util3.ConfigManager;
import app.util3.StorageUtils;
import appcontext.AppContext;

/**
 * Facts about the user and the device that decide what may be cloned, and guarded calls into
 * content providers.
 *
 * Users: a clone from a secondary user (a child or other sub user) is a "sub clone"; a clone
 * within a profile of the phone (the private space) is a "space clone". Sub users hold no
 * communication data of their own; a private space holds no calendar or apps to grant.
 */
public final class ConfigHelper {
    private static final String TAG = "ConfigHelper";

    /**
     * Set only through setEnabled and read only by isShowAllModules; it is independent of
     * isEnabled, which asks ConfigManager instead.
     */
    private static volatile boolean configEnabled;

    private ConfigHelper() {
    }

    private static UserManager userManager() {
        Context context = AppContext.getContext();
        // Null when AppContext has no context yet, which every caller turns into false.
        return context == null ? null : context.getSystemService(UserManager.class);
    }

    /**
     * The app runs in a secondary user, not the phone's owner.
     */
    public static boolean isSubUser() {
        UserManager manager = userManager();
        // The owner stops at isSystemUser and gives false; a secondary user that is not a profile
        // gives true.
        return manager != null && !manager.isSystemUser() && !isPrivateSpace();
    }

    public static boolean isSubMode() {
        return isSubUser();
    }

    public static boolean isSubClone() {
        return isSubUser();
    }

    public static boolean isChildUser() {
        return isSubUser();
    }

    public static boolean isChildModeEnabled(Context context) {
        return isSubUser();
    }

    /**
     * The app runs in a profile of the phone's user: the private space.
     */
    public static boolean isPrivateSpace() {
        UserManager manager = userManager();
        // A refused or unsupported isProfile call is read as not a private space, so isSubUser
        // still gets an answer.
        try {
            return manager != null && manager.isProfile();
        } catch (SecurityException | UnsupportedOperationException e) {
            Logger2.warn(TAG, "profile state not readable");
            return false;
        }
    }

    public static boolean isSpaceClone() {
        return isPrivateSpace();
    }

    public static boolean isSpaceMode() {
        return isPrivateSpace();
    }

    public static boolean isPrivacySpace(Context context) {
        return isPrivateSpace();
    }

    public static boolean isPrivacyModeOn(Context context) {
        return isPrivateSpace();
    }

    public static boolean isPrivacyModeEnabled() {
        return isPrivateSpace();
    }

    public static boolean isGuestModeEnabled() {
        UserManager manager = userManager();
        return manager != null && manager.isGuestUser();
    }

    public static boolean isSpecialMode() {
        return isGuestModeEnabled();
    }

    public static boolean isLimitedMode() {
        UserManager manager = userManager();
        return manager != null && manager.isDemoUser();
    }

    /**
     * The user may not set up Wi-Fi, which a clone needs for its hotspot.
     */
    public static boolean isCloneRestricted() {
        UserManager manager = userManager();
        // Only the Wi-Fi configuration restriction is checked; other restrictions on the user do
        // not block a clone here.
        return manager != null && manager.hasUserRestriction(UserManager.DISALLOW_CONFIG_WIFI);
    }

    public static boolean isCommunicationDataExcluded() {
        return isSubUser();
    }

    public static boolean isCalendarAndAppsExcluded(Context context) {
        return isPrivateSpace();
    }

    /**
     * A phone, not a tablet: it has telephony.
     */
    public static boolean isPhoneModeEnabled() {
        Context context = AppContext.getContext();
        // A device without the telephony feature gives false, as does a missing context.
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean isHarmonySupported() {
        // The property's presence alone decides: any non-empty value gives true, and an unset
        // property reads as the empty default.
        return !TextUtils.isEmpty(SystemProperties.get("hw_sc.build.platform.version", ""));
    }

    public static boolean isHarmonyDevice(Context context) {
        return isHarmonySupported();
    }

    /**
     * Whether the clone configuration (assets/clone_config_list.xml) was loaded.
     */
    public static boolean isEnabled(Context context) {
        // True once ConfigManager holds a non-null version; this does not read or change
        // configEnabled.
        return ConfigManager.getInstance(context).version != null;
    }

    public static void setEnabled(boolean isEnabled) {
        configEnabled = isEnabled;
    }

    /**
     * Without a clone configuration no module is hidden: all modules show.
     */
    public static boolean isShowAllModules() {
        // Until setEnabled(true) is called, configEnabled is false, so all modules show.
        return !configEnabled;
    }

    /**
     * The number of clones running: 1 while a clone runs, else 0.
     */
    public static int getActiveCount() {
        Context context = AppContext.getContext();
        if (context == null) {
            return 0;
        }
        // With no value stored, the default true counts as idle, so a fresh install reports 0.
        return context.getSharedPreferences("clone_state", Context.MODE_PRIVATE).getBoolean("clone_idle", true) ? 0 : 1;
    }

    /**
     * The app's own folder for its records, such as the migration reports.
     */
    public static String getRootDirectory(Context context) {
        // Internal storage, so the folder needs no storage permission and is removed along with
        // the app.
        return context.getFilesDir().getPath();
    }

    public static String getStoragePath(Context context) {
        return StorageUtils.getStoragePath(context);
    }

    /**
     * Calls a provider's method; null when the provider is missing or refuses.
     *
     * @param context any context
     * @param uri the provider
     * @param method the method
     * @param arg its argument
     * @param extras its extras
     * @return the provider's answer, or null
     */
    public static Bundle callProvider(Context context, Uri uri, String method, String arg, Bundle extras) {
        if (context == null || uri == null) {
            return null;
        }
        try {
            // The provider may throw across the process boundary; these three are caught, so an
            // unknown authority or a denied permission gives null rather than a crash.
            return context.getContentResolver().call(uri, method, arg, extras);
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            Logger2.error(TAG, "call ", method, " failed: ", e.getClass().getSimpleName());
            return null;
        }
    }

    /**
     * @throws InvalidParameterException when no provider uri is given
     */
    public static Bundle callProvider(Context context, String uri, String method, String arg, Bundle extras) {
        // TextUtils.isEmpty is true for null as well, so both null and empty strings throw here
        // instead of returning null like the Uri overload.
        if (TextUtils.isEmpty(uri)) {
            throw new InvalidParameterException("empty provider uri");
        }
        return callProvider(context, Uri.parse(uri), method, arg, extras);
    }

    public static Bundle getConfig(Context context, Uri uri, String method, String arg, Bundle extras) {
        return callProvider(context, uri, method, arg, extras);
    }

    /**
     * Queries a provider; null when it is missing or refuses.
     */
    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Context and uri must be non-null here; a cursor that comes back is the caller's to
        // close.
        try {
            return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            Logger2.error(TAG, "query failed: ", e.getClass().getSimpleName());
            return null;
        }
    }
}
