/*
 * Builds and holds the gallery and SD-card media module lists used for selection, in one shared
 * instance, and derives a parent media module's totals from them. loadGalleryData creates the
 * gallery list if needed and fills it through countGalleryData, where photo and video come from
 * the grid operation and galleryData from the bundle. loadSdModules builds the SD entries from the
 * SpaceCache SD map. Leaf modules take their counts and sizes from MediaModuleWorker. Both lists
 * stay null until loaded and return to null after clearModules, so every reader has to handle
 * null; toCloneItems turns checked entries into CloneDataItem objects.
 */
package app.backup.task;

import android.os.Bundle;

import app.backup2.SpaceCache;
import app.clone2.CapacityInfo;
import app.clone2.DataCache;
import app.log.ConfigHelper;
import app.log.Logger2;
import app.model.ContactModuleItem;
import app.model.ModuleItem;
import app.transfer.OldPhoneGridOperation;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine.CloneDataItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GalleryModuleOperation {

    /**
     * Visited in this order by countGalleryData; only galleryData is built from the bundle.
     */
    public String[] galleryKeys = {"photo", "video", "galleryData"};

    /**
     * Null until loadGalleryData sees a nonempty bundle; loadGridModule adds to it without
     * checking, so it must exist before the grid loads.
     */
    public List<ModuleItem> galleryModules;

    /**
     * Looked up in the SD map by loadSdModules, in this order.
     */
    public String[] sdCardKeys = {"photo_sd", "video_sd"};

    public List<ModuleItem> sdModules;

    /**
     * Private, so the holder's INSTANCE is the only object made here.
     */
    private GalleryModuleOperation() {
    }

    /**
     * INSTANCE is created once, when this holder class is first initialized, and the JVM's class
     * initialization makes that creation thread-safe.
     */
    public static class SingletonHolder {
        public static final GalleryModuleOperation INSTANCE = new GalleryModuleOperation();

        public static GalleryModuleOperation getInstance() {
            return INSTANCE;
        }
    }

    public static GalleryModuleOperation getInstance() {
        return SingletonHolder.getInstance();
    }

    public ModuleItem createMediaModule(String key, Integer[] values, List<ModuleItem> modules) {
        // The three values go to the ModuleItem constructor in order; the item is added to the
        // given list before it is flagged supported and enabled.
        ModuleItem module = new ModuleItem(key, values[0], values[1], values[2]);
        modules.add(module);
        module.setSupported(true);
        module.setEnabled(true);

        return module;
    }

    public int loadGridModule(String moduleName, boolean firstLoad) {
        Map<String, Integer[]> moduleMap = SpaceCache.getInstance().getMainModuleMap();
        // An unknown name adds no module and counts 0.
        if (!moduleMap.containsKey(moduleName)) {
            return 0;
        }
        Integer[] values = moduleMap.get(moduleName);
        int itemCount = 0;
        Logger2.infoArgs("GalleryModuleOperation", "getGridModules key:", moduleName);
        // Only an entry with exactly three values makes a module; a null or differently sized
        // entry returns 0.
        if (values != null && values.length == 3) {
            ModuleItem module = createMediaModule(moduleName, values, this.galleryModules);
            // When firstLoad is false, the module is added with no totals and counts 0;
            // setMediaModuleTotals can fill in photo and video totals later.
            if (firstLoad) {
                updateModuleTotals(module);
                itemCount = module.getItemCount();
                module.setLoaded(true);
            }
        }
        return itemCount;
    }

    public final int countGalleryData(Bundle bundle, OldPhoneGridOperation operation) {
        int itemCount = 0;
        ContactModuleItem leafModule;
        boolean isSupported;
        for (String galleryKey : this.galleryKeys) {
            // Photo and video leaves come through the grid operation (getModuleState runs
            // loadGridModule, which adds them to galleryModules); only galleryData is built from
            // the bundle.
            if (!galleryKey.equals("galleryData")) {
                itemCount += operation.getModuleState(galleryKey);
            } else {
                leafModule = ModuleBuilder.createGalleryLeafModule(galleryKey, bundle);
                // Support comes from CapacityInfo but is forced off in special or limited mode,
                // whatever CapacityInfo says.
                isSupported = CapacityInfo.isModuleSupported(galleryKey);
                if (ConfigHelper.isSpecialMode() || ConfigHelper.isLimitedMode()) {
                    isSupported = false;
                }
                if (leafModule != null) {
                    leafModule.setSupported(isSupported);
                    Logger2.infoArgs("GalleryModuleOperation", "gallerydata num:", leafModule.getItemCount());
                    // Kept only when enabled and either holding items or reporting available data;
                    // for example, an enabled module with 0 items and no data is disabled and left
                    // out of both the list and the count.
                    if (!leafModule.isEnabled() || (leafModule.getItemCount() <= 0 && !leafModule.isDataAvailable())) {
                        Logger2.info("GalleryModuleOperation", "gallerydata disable");
                        leafModule.setEnabled(false);
                    } else {
                        Logger2.info("GalleryModuleOperation", "gallerydata enable");
                        leafModule.setEnabled(true);
                        this.galleryModules.add(leafModule);
                        itemCount += leafModule.getItemCount();
                    }
                }
            }
        }
        return itemCount;
    }

    public List<ModuleItem> getGalleryModules() {
        return this.galleryModules;
    }

    public List<ModuleItem> getSdModules() {
        return this.sdModules;
    }

    public List<CloneDataItem> getCloneGalleryItems() {
        return toCloneItems(this.galleryModules);
    }

    public List<CloneDataItem> getCloneSdItems() {
        return toCloneItems(this.sdModules);
    }

    public final List<CloneDataItem> toCloneItems(List<ModuleItem> modules) {
        // A null list yields an empty list rather than null.
        if (modules == null) {
            return new ArrayList<>(0);
        }
        List<CloneDataItem> cModules = new ArrayList<>(modules.size());
        for (ModuleItem module : modules) {
            // Only checked modules are converted, though capacity is sized for the whole list.
            if (module.isChecked()) {
                cModules.add(new CloneDataItem(module));
            }
        }
        return cModules;
    }

    public void updateModuleTotals(ModuleItem megaModule) {
        MediaModuleWorker manager = MediaModuleWorker.getInstance();
        // Count and size are both looked up by the module's media type.
        int totalNum = manager.getTotalNum(megaModule.getMediaType());
        megaModule.setTotalNum(totalNum);
        long totalSize = manager.getTotalSize(megaModule.getMediaType());
        megaModule.setTotalSize(totalSize);
        Logger2.infoArgs("GalleryModuleOperation",
            "mediaModuleName = ", megaModule.getModuleName(),
            ", totalNum = ", totalNum, ", totalSize = ", totalSize);
    }

    public void clearModules() {
        // After this the check methods return early, and the loaders create fresh lists.
        this.galleryModules = null;
        this.sdModules = null;
    }

    public void setAllModulesChecked(boolean checked, DataGridSelectOperation operation) {
        if (this.galleryModules == null || operation == null) {
            return;
        }
        for (ModuleItem thisModule : this.galleryModules) {
            // Only modules with items or the enabled flag follow the new state; checking copies
            // total size and item count into the checked values, and unchecking resets them to
            // zero.
            if (thisModule.getItemCount() > 0 || thisModule.isEnabled()) {
                if (checked) {
                    thisModule.setCheckedSize(thisModule.getTotalSize());
                    thisModule.setCheckedNum(thisModule.getItemCount());
                } else {
                    thisModule.setCheckedSize(0L);
                    thisModule.setCheckedNum(0);
                }
                thisModule.setChecked(checked);
                // Non-media entries such as galleryData change only locally; media entries are
                // also forwarded to the operation.
                if (BackupObject.isMediaModule(thisModule.getModuleName())) {
                    operation.setModuleChecked(thisModule, checked);
                }
            }
        }
    }

    public void setAllSdModulesChecked(boolean checked, DataGridSelectOperation operation) {
        Logger2.infoArgs("GalleryModuleOperation", "Set all GallerySd leaf module checked = ", checked);
        if (this.sdModules == null || operation == null) {
            return;
        }
        for (ModuleItem sdModule : this.sdModules) {
            // Only modules with items get their checked size and flag set here, but every SD
            // module is still forwarded to the operation with the requested state.
            if (sdModule.getItemCount() > 0) {
                sdModule.setCheckedSize(sdModule.getTotalSize());
                sdModule.setChecked(checked);
            }
            operation.setModuleChecked(sdModule, checked);
        }
    }

    public void setMediaModuleTotals(ModuleItem megaMediaModule) {
        if (this.galleryModules == null) {
            Logger2.info("GalleryModuleOperation", "gallery data is not loaded.");
            return;
        }
        Logger2.info("GalleryModuleOperation", "Set gallery media modules num and size.");
        int totalNum = 0;
        // Only photo and video entries are refreshed and counted; null entries are logged and
        // skipped.
        for (ModuleItem module : this.galleryModules) {
            if (module == null) {
                Logger2.error("GalleryModuleOperation", "gallery mediaModule is null.");
                continue;
            }
            if ("photo".equals(module.getModuleName()) || "video".equals(module.getModuleName())) {
                module.setLoaded(true);
                updateModuleTotals(module);
                totalNum += module.getItemCount();
            }
        }

        if (megaMediaModule != null) {
            // The parent's own item count plus the photo and video counts becomes its total; for
            // example, 40 gallery items, 100 photos and 20 videos give 160.
            int galleryDataTotal = megaMediaModule.getItemCount();
            megaMediaModule.setLoaded(true);
            megaMediaModule.setTotalNum(galleryDataTotal + totalNum);
        }
    }

    public void loadGalleryData(Bundle galleryData, boolean isGridLoaded, OldPhoneGridOperation operation,
        ModuleItem megaMediaModule) {
        // Any null argument skips the whole load and leaves the parent module untouched.
        if (galleryData == null || operation == null || megaMediaModule == null) {
            return;
        }
        int megaModuleTotal = 0;
        // An empty bundle adds nothing and passes a total of 0.
        if (galleryData.size() > 0) {
            if (this.galleryModules == null) {
                // Created on first use and reused afterwards, so repeated loads append to the same
                // list.
                this.galleryModules = new ArrayList<>(12);
            }
            megaModuleTotal = countGalleryData(galleryData, operation);
        }
        // On a first load with an empty bundle the list is still null, so applyModuleCounts
        // returns without changing the parent.
        applyModuleCounts(megaMediaModule, megaModuleTotal, isGridLoaded);
    }

    public void loadSdModules(ModuleItem megaMediaModule) {
        // Created on first use and kept; each call appends new SD entries to it.
        if (this.sdModules == null) {
            this.sdModules = new ArrayList<>(12);
        }
        int megaModuleTotal = 0;
        for (String key : this.sdCardKeys) {
            Map<String, Integer[]> sdModuleMap = SpaceCache.getInstance().getSdModuleMap();
            // Keys that are missing, or whose entry is not three values long, are skipped; each
            // module built is marked loaded and its item count is added.
            if (sdModuleMap.containsKey(key)) {
                Integer[] values = sdModuleMap.get(key);
                Logger2.infoArgs("GalleryModuleOperation", "getGridModules key:", key);
                if (values != null && values.length == 3) {
                    ModuleItem module = createMediaModule(key, values, this.sdModules);
                    module.setLoaded(true);
                    updateModuleTotals(module);
                    megaModuleTotal += module.getItemCount();
                }
            }
        }
        boolean isAvailable = DataCache.getInstance().isSecondaryDexAvailable();
        boolean isExpandable = DataCache.getInstance().isSecondaryDexAvailable();
        // The parent is enabled and loaded, and its total becomes the sum of the SD leaves; for
        // example, 30 photos and 5 videos give 35.
        if (megaMediaModule != null) {
            megaMediaModule.setEnabled(true);
            megaMediaModule.setLoaded(true);
            megaMediaModule.setSupported(isAvailable);
            megaMediaModule.setSecondaryFlag(isExpandable);
            megaMediaModule.setTotalNum(megaModuleTotal);
        }
    }

    public void applyModuleCounts(ModuleItem megaMediaModule, int megaModuleTotal, boolean isGridLoaded) {
        // While the gallery list is null the parent module keeps its current state.
        if (this.galleryModules == null) {
            return;
        }
        boolean isAvailable = DataCache.getInstance().isSecondaryDexAvailable();
        boolean isExpandable = DataCache.getInstance().isSecondaryDexAvailable();
        if (megaMediaModule != null) {
            megaMediaModule.setEnabled(true);
            // Loaded is set only once the grid has loaded; this method never clears it.
            if (isGridLoaded) {
                megaMediaModule.setLoaded(true);
            }
            megaMediaModule.setSupported(isAvailable);
            megaMediaModule.setSecondaryFlag(isExpandable);
            megaMediaModule.setTotalNum(megaModuleTotal);
        }
    }
}
