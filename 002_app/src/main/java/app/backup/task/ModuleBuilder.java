/*
 * Builds ContactModuleItem leaf entries for backup modules from a per-module Bundle and the
 * Integer arrays held in SpaceCache. Each create method first takes the module's sub-bundle from
 * the outer bundle and then the module's array from one category map. It returns null when either
 * is missing or the array has the wrong length. One of the apply methods then fills the item from
 * the sub-bundle's ModuleCount, ModuleSize, SystemMediaSize and isSupportClone keys. These methods
 * differ mainly in how a zero or absent count affects the size.
 */
package app.backup.task;

import android.app.Application;
import android.os.Bundle;

import app.backup2.SpaceCache;
import app.json2.BundleUtils;
import app.log.ConfigHelper;
import app.log.Logger2;
import app.model.ContactModuleItem;
import app.model.ModuleItem;
import app.clone2.DataCache;
import app.resources.BackupAppManager;
import app.util.UiUtils;

import com.huawei.android.backup.service.utils.BackupUtils;

import java.util.Map;

public class ModuleBuilder {
    /**
     * Takes a two-element array from the contact map: the first value goes to the item's second
     * constructor argument and the second to its fourth, with zero passed between them.
     */
    public static ContactModuleItem createContactDbLeafModule(String moduleName, Bundle bundle) {
        Logger2.infoAppend("ModuleBuilder", "createContactDbLeafModule logicName ", moduleName);
        if (bundle == null) {
            return null;
        }
        Bundle bundle2 = BundleUtils.getBundle(bundle, moduleName);
        if (bundle2 == null) {
            Logger2.error("ModuleBuilder", "createSmsDbLeafModule bundle is null ");
            return null;
        }
        Map<String, Integer[]> moudleMap = SpaceCache.getInstance().getContactModuleMap();
        // The result of get is still null-checked after containsKey, because a map can hold a key
        // mapped to null.
        if (!moudleMap.containsKey(moduleName)) {
            return null;
        }
        Integer[] numArr = moudleMap.get(moduleName);
        if (numArr == null || numArr.length != 2) {
            return null;
        }
        ContactModuleItem moduelItem = new ContactModuleItem(moduleName, numArr[0], 0, numArr[1]);
        applyLeafParams(bundle2, moduelItem);
        return moduelItem;
    }

    /**
     * The outer bundle must be non-null, because containsKey is called on it directly without a
     * guard.
     */
    public static ContactModuleItem createGalleryLeafModule(String moduleName, Bundle bundle) {
        Logger2.infoAppend("ModuleBuilder", "createGalleryLeafModule logicName ", moduleName);
        Bundle bundle2 = null;
        if (bundle.containsKey(moduleName)) {
            bundle2 = BundleUtils.getBundle(bundle, moduleName);
        }
        if (bundle2 == null) {
            Logger2.error("ModuleBuilder", "createGalleryLeafModule bundle is null ");
            return null;
        }
        Map<String, Integer[]> moduleMap = SpaceCache.getInstance().getGalleryModuleMap();
        if (!moduleMap.containsKey(moduleName)) {
            return null;
        }
        Integer[] countAndSizes = moduleMap.get(moduleName);
        if (countAndSizes == null || countAndSizes.length != 2) {
            return null;
        }
        ContactModuleItem moduelItem = new ContactModuleItem(moduleName, countAndSizes[0], 0, countAndSizes[1]);

        applyGalleryParams(bundle2, moduelItem);
        return moduelItem;
    }

    /**
     * Unlike the other builders, this one expects a three-element array from the settings map and
     * passes all three values to the item. Any other length, a null array or an absent key yields
     * null.
     */
    public static ContactModuleItem createBackupLeafModule(String moduleName, Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Bundle bundle2 = BundleUtils.getBundle(bundle, moduleName);
        if (bundle2 == null) {
            return null;
        }
        ContactModuleItem moduel = null;
        Map<String, Integer[]> moduleMap = SpaceCache.getInstance().getSettingsModuleMap();
        if (moduleMap.containsKey(moduleName)) {
            Integer[] countAndSizes = moduleMap.get(moduleName);
            if (countAndSizes != null) {
                if (countAndSizes.length == 3) {
                    moduel = new ContactModuleItem(moduleName, countAndSizes[0].intValue(), countAndSizes[1].intValue(), countAndSizes[2].intValue());
                    applyDbParams(bundle2, moduel);
                }
            }
        }
        return moduel;
    }

    /**
     * The same flow as the contact builder, but it reads the recorder map and fills the item
     * through applyRecorderParams, which also copies SystemMediaSize.
     */
    public static ContactModuleItem createRecorderDbLeafModule(String moduleName, Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Logger2.infoAppend("ModuleBuilder", "createRecorderDbLeafModule logicName ", moduleName);
        Bundle bundle2 = BundleUtils.getBundle(bundle, moduleName);
        if (bundle2 == null) {
            Logger2.error("ModuleBuilder", "createRecorderDbLeafModule bundle is null ");
            return null;
        }
        ContactModuleItem moduel = null;
        Map<String, Integer[]> moduleMap = SpaceCache.getInstance().getRecorderModuleMap();
        if (moduleMap.containsKey(moduleName)) {
            Integer[] countAndSizes = moduleMap.get(moduleName);
            if (countAndSizes != null && countAndSizes.length == 2) {
                moduel = new ContactModuleItem(moduleName, countAndSizes[0].intValue(), 0, countAndSizes[1].intValue());
                applyRecorderParams(bundle2, moduel);
            }
        }
        return moduel;
    }

    /**
     * Identical in flow to createContactDbLeafModule except that the array comes from the SMS map.
     */
    public static ContactModuleItem createSmsDbLeafModule(String moduleName, Bundle bundle) {
        Logger2.infoAppend("ModuleBuilder", "createSmsDbLeafModule logicName ", moduleName);
        if (bundle == null) {
            return null;
        }
        Bundle bundle2 = BundleUtils.getBundle(bundle, moduleName);
        if (bundle2 == null) {
            Logger2.error("ModuleBuilder", "createSmsDbLeafModule bundle is null ");
            return null;
        }
        Map<String, Integer[]> moudleMap = SpaceCache.getInstance().getSmsModuleMap();
        if (!moudleMap.containsKey(moduleName)) {
            return null;
        }
        Integer[] numArr = moudleMap.get(moduleName);
        if (numArr == null || numArr.length != 2) {
            return null;
        }
        ContactModuleItem moduelItem = new ContactModuleItem(moduleName, numArr[0], 0, numArr[1]);

        applyLeafParams(bundle2, moduelItem);
        return moduelItem;
    }

    /**
     * Runs only when BackupUtils.isHwPhone returns false. In that case it re-reads ModuleCount and
     * ModuleSize and overwrites what applyDbParams already set. Example: ModuleCount 3 with
     * ModuleSize 0 gives size 102400; ModuleCount 0 with ModuleSize 0 leaves size 0.
     */
    public static void applyTotalSize(Bundle bundle, ModuleItem moduleItem) {
        Application session = BackupAppManager.getInstance().getApplication();
        if (BackupUtils.isHwPhone(session)) {
            return;
        }
        Logger2.info("ModuleBuilder", "is not Hwphone, so check the totalSize");
        int count = 0;
        if (bundle.containsKey("ModuleCount")) {
            count = BundleUtils.getInt(bundle, "ModuleCount");
            moduleItem.setModuleCount(count);
        }
        if (bundle.containsKey("ModuleSize")) {
            long totalsize = BundleUtils.getLong(bundle, "ModuleSize");
            // count stays 0 when ModuleCount is absent, so a missing count never triggers the
            // default size.
            if (count > 0 && totalsize == 0) {
                // Items reported without a size get a default of 100 KB
                Logger2.info("ModuleBuilder", "is not Hwphone, totalSize is 0; so set default size");
                moduleItem.setModuleSize(102400L);
            } else {
                moduleItem.setModuleSize(totalsize);
            }
        }
    }

    /**
     * Besides filling the item, this records the clone-support result in the shared DataCache.
     * That happens only when ModuleCount is present, because isSupportClone is read inside that
     * branch.
     */
    public static void applyGalleryParams(Bundle bundle, ContactModuleItem item) {
        item.setLeafModule(true);
        int mediaCount = 0;
        if (bundle.containsKey("ModuleCount")) {
            mediaCount = BundleUtils.getInt(bundle, "ModuleCount");
            ContactModuleItem contactModuleItem = item;
            boolean isSupportClone = BundleUtils.getBoolean(bundle, "isSupportClone");
            boolean isConfigOpen = false;
            // Clone support is reported only when both isCloneRestricted and isCloneBlocked are
            // false; otherwise it is false whatever the bundle says.
            if (!ConfigHelper.isCloneRestricted() && !UiUtils.isCloneBlocked()) {
                isConfigOpen = isSupportClone;
            }
            DataCache.getInstance().setGallerySupportClone(isConfigOpen);
            contactModuleItem.setSupportClone(isConfigOpen);
            // A present count of zero is raised to one, e.g. ModuleCount 0 becomes count 1, so the
            // item is still listed with the bundle's size.
            if (mediaCount == 0) {
                mediaCount++;
            }
            item.setModuleCount(mediaCount);
        }
        if (bundle.containsKey("ModuleSize")) {
            long totalsize = BundleUtils.getLong(bundle, "ModuleSize");
            // mediaCount can be zero here only when ModuleCount was absent, since a present zero
            // was raised to one above.
            if (mediaCount == 0) {
                totalsize = 0;
            }
            item.setModuleSize(totalsize);
        }
        if (bundle.containsKey("SystemMediaSize")) {
            item.setSystemMediaSize(BundleUtils.getLong(bundle, "SystemMediaSize"));
        }
    }

    /**
     * Copies count, size and system media size as they are, with no zero-count adjustment.
     * applyTotalSize then runs last, so its count and size win on the branch where it applies.
     */
    public static void applyDbParams(Bundle bundle, ContactModuleItem item) {
        item.setSettingsItem(true);
        item.setLeafModule(true);
        if (bundle.containsKey("ModuleCount")) {
            int count = BundleUtils.getInt(bundle, "ModuleCount");
            item.setSupportClone(BundleUtils.getBoolean(bundle, "isSupportClone"));
            item.setModuleCount(count);
        }
        if (bundle.containsKey("ModuleSize")) {
            item.setModuleSize(BundleUtils.getLong(bundle, "ModuleSize"));
        }
        if (bundle.containsKey("SystemMediaSize")) {
            item.setSystemMediaSize(BundleUtils.getLong(bundle, "SystemMediaSize"));
        }
        applyTotalSize(bundle, item);
    }

    /**
     * A zero or absent count forces the size to 0; e.g. ModuleCount 0 with ModuleSize 5000 stores
     * size 0.
     */
    public static void applyRecorderParams(Bundle bundle, ContactModuleItem item) {
        item.setLeafModule(true);
        int count = 0;
        if (bundle.containsKey("ModuleCount")) {
            count = BundleUtils.getInt(bundle, "ModuleCount");
            item.setSupportClone(BundleUtils.getBoolean(bundle, "isSupportClone"));
            item.setModuleCount(count);
        }
        if (bundle.containsKey("ModuleSize")) {
            long totalsize = BundleUtils.getLong(bundle, "ModuleSize");
            if (count == 0) {
                totalsize = 0;
            }
            item.setModuleSize(totalsize);
        }
        if (bundle.containsKey("SystemMediaSize")) {
            item.setSystemMediaSize(BundleUtils.getLong(bundle, "SystemMediaSize"));
        }
    }

    /**
     * Same rule as applyRecorderParams but without SystemMediaSize, and a null item or bundle is
     * tolerated by returning early.
     */
    public static void applyLeafParams(Bundle bundle, ContactModuleItem item) {
        if (item == null || bundle == null) {
            return;
        }
        item.setLeafModule(true);
        int count = 0;
        if (bundle.containsKey("ModuleCount")) {
            count = BundleUtils.getInt(bundle, "ModuleCount");
            item.setSupportClone(BundleUtils.getBoolean(bundle, "isSupportClone"));
            item.setModuleCount(count);
        }
        if (bundle.containsKey("ModuleSize")) {
            long totalsize = BundleUtils.getLong(bundle, "ModuleSize");
            if (count == 0) {
                totalsize = 0;
            }
            item.setModuleSize(totalsize);
        }
    }
}
