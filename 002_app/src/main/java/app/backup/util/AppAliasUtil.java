/*
 * Treats several package names as interchangeable aliases of one app. The aliases are grouped
 * under a key in PACKAGE_GROUPS, so a module counts as installed when any alias of its group is
 * installed. allModulesInstalled gets the device's installed package names once from IconLoader
 * and asks isPackageInstalled about each module's logic name. findInstalledAlias walks the same
 * groups but returns the alias it found instead of a flag. Names in no group fall back to an exact
 * match in isPackageInstalled and to null in findInstalledAlias. The static block fills the groups
 * once, and getPackageGroups hands the map out as is.
 */
package app.backup.util;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.common.model.ProgressModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.clone.IconLoader;
import app.log.Logger2;
import app.util3.EmptyChecks;

public class AppAliasUtil {
    public static final String[] MUSIC_PACKAGES = new String[]{"com.android.mediacenter", "com.huawei.music"};
    public static final String[] VIDEO_PACKAGES = new String[]{"com.huawei.himovie", "com.huawei.himovie.overseas"};
    public static final String[] NOTEPAD_PACKAGES = new String[]{"com.example.android.notepad", "com.huawei.notepad"};
    public static final String[] DESKCLOCK_PACKAGES = new String[]{"com.huawei.deskclock", "com.android.deskclock"};
    public static final String[] EMAIL_PACKAGES = new String[]{"com.android.email", "com.huawei.email"};
    public static final String[] SOUNDRECORDER_PACKAGES = new String[]{"com.android.soundrecorder", "com.huawei.soundrecorder"};
    public static final String[] SKYTONE_PACKAGES = new String[]{"com.huawei.skytone", "com.huawei.hiskytone"};
    public static final String[] PHOTOS_PACKAGES = new String[]{"com.huawei.photos", "com.android.gallery3d"};
    public static final String[] CALENDAR_PACKAGES = new String[]{"com.huawei.calendar", "com.android.calendar"};
    public static final String[] CONTACTS_PACKAGES = new String[]{"com.huawei.contacts", "com.android.contacts"};
    public static final String[] SECURITY_PACKAGES = new String[]{"com.huawei.security", "com.huawei.security2", "com.huawei.security3"};
    /**
     * Maps a group key to its alias array. Every lookup below scans all the values in map
     * iteration order, so a package listed in two groups would be judged by whichever group the
     * iteration reaches first.
     */
    public static final HashMap<String, String[]> PACKAGE_GROUPS = new HashMap(11);

    static {
        PACKAGE_GROUPS.put("hwmusic", MUSIC_PACKAGES);
        PACKAGE_GROUPS.put("himovie", VIDEO_PACKAGES);
        PACKAGE_GROUPS.put("notepad", NOTEPAD_PACKAGES);
        PACKAGE_GROUPS.put("deskclock", DESKCLOCK_PACKAGES);
        PACKAGE_GROUPS.put("email", EMAIL_PACKAGES);
        PACKAGE_GROUPS.put("soundrecorder", SOUNDRECORDER_PACKAGES);
        PACKAGE_GROUPS.put("skytone", SKYTONE_PACKAGES);
        PACKAGE_GROUPS.put("photos", PHOTOS_PACKAGES);
        PACKAGE_GROUPS.put("calendar", CALENDAR_PACKAGES);
        PACKAGE_GROUPS.put("contacts", CONTACTS_PACKAGES);
        PACKAGE_GROUPS.put("security", SECURITY_PACKAGES);
    }

    /**
     * Returns true when context is null or the module list is null or empty, so callers are not
     * blocked in those cases. Otherwise each module's logic name is checked against one snapshot
     * of installed names, and the result is true only if every module matched. For example, three
     * modules of which two resolve give sizes 2 and 3, and the method returns false.
     */
    public static boolean allModulesInstalled(Context context, List<ProgressModule> modulesList) {
        if (context == null || EmptyChecks.isCollectionEmpty(modulesList)) {
            return true;
        }
        List<String> installedPkgList = new ArrayList(modulesList.size());
        // Fetched once before the loop, so the installed list is read a single time for all
        // modules.
        List<String> list = IconLoader.getInstalledPackageNames(context);
        for (ProgressModule module : modulesList) {
            if (isPackageInstalled(list, module.getLogicName())) {
                installedPkgList.add(module.getLogicName());
            }
        }
        if (installedPkgList.size() != modulesList.size()) {
            return false;
        }
        return true;
    }

    /**
     * Returns false for an empty installed list or an empty name. If the name belongs to a group,
     * that group alone decides the answer: true on the first alias present, false when none is,
     * with no exact match tried elsewhere. For example, asking about the second name of a group
     * while only its first name is installed returns true.
     */
    public static boolean isPackageInstalled(List<String> installedList, String origPkgName) {
        if (EmptyChecks.isCollectionEmpty(installedList) || TextUtils.isEmpty(origPkgName)) {
            return false;
        }
        // With no groups there are no aliases, so only an exact match can count.
        if (PACKAGE_GROUPS.isEmpty()) {
            return installedList.contains(origPkgName);
        }
        // any package of the same group counts as installed
        for (String[] packages : PACKAGE_GROUPS.values()) {
            List<String> list = Arrays.asList(packages);
            if (list.contains(origPkgName)) {
                for (String pkg : list) {
                    if (installedList.contains(pkg)) {
                        Logger2.debugValues("JudgeAppInstallUtil", "original package name: ", origPkgName, " , installed package name: ", pkg);
                        return true;
                    }
                }
                // A grouped name whose aliases are all missing stops here, and the result is false
                // even though later groups are never checked.
                return false;
            }
        }
        // The name is in no group, so a plain exact match decides.
        return installedList.contains(origPkgName);
    }

    /**
     * Returns the first alias of origPkgName's group, in array order, that appears in
     * installedList; this can be origPkgName itself. It returns null for empty input, an empty
     * map, a name outside every group, or a group with nothing installed.
     */
    public static String findInstalledAlias(List<String> installedList, String origPkgName) {
        if (EmptyChecks.isCollectionEmpty(installedList) || TextUtils.isEmpty(origPkgName)) {
            return null;
        }
        if (PACKAGE_GROUPS.isEmpty()) {
            return null;
        }
        for (String[] packages : PACKAGE_GROUPS.values()) {
            List<String> list = Arrays.asList(packages);
            if (list.contains(origPkgName)) {
                for (String pkg : list) {
                    if (installedList.contains(pkg)) {
                        Logger2.debugValues("JudgeAppInstallUtil", "original package name: ", origPkgName, " , installed package name: ", pkg);
                        return pkg;
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the live static map, so any change a caller makes affects every later lookup in this
     * class.
     */
    public static HashMap<String, String[]> getPackageGroups() {
        return PACKAGE_GROUPS;
    }
}
