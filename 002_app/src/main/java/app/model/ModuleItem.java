/*
 * Keeps the per-module state the selection screens show and change: identity (logic name, name
 * string, icon, type), totals and selected amounts, and flags for loading, enablement, support,
 * visibility, permission and lock. Most accessors are aliases that read or write one shared field,
 * so a value set under one name is seen under all the others. updateGridRecord and cancelTransfer
 * change several selection fields together so they stay in step. getBreakpointInfo writes the
 * identity and selected amounts to JSON. Subclasses such as MediaItem reuse the fields and may
 * override getters like getSize.
 */
package app.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One data module on the selection screens (contacts, messages, photos, apps...): what it is,
 * how much it holds, how much of it is selected, and its state. The code reads and writes each
 * value under several names; each group of names below is one value.
 */
public class ModuleItem {
    /** Logic name, such as "contact": getLogicName, getModuleName, getName, getModule... */
    protected String logicName;

    /** Name string: getNameResId, getDisplayNameStrId. */
    protected int nameResId;

    /**
     * Set only by the four-argument constructor; zero otherwise.
     */
    protected int iconResId;

    /** Module type, such as 500 for contacts: getType, getModuleId, getId... */
    protected int type;

    /** Selected as a whole: isChecked, isSelected, getChecked. */
    protected boolean checked;

    /** Selected before the user chose: setPreSelected, isDefaultChecked. */
    protected boolean defaultChecked;

    protected boolean partSelected;

    /** Items selected: getCount, getCheckedCount, getSelectedCount. */
    protected int checkedCount;

    /** Bytes selected: getSize, getSelectedSize. */
    protected long checkedSize;

    /** Items held: getTotalCount, getTotal, getItemCount, getTotalNum... */
    protected int totalCount;

    /** Bytes held: getTotalSize, getDataSize, getRealSize. */
    protected long totalSize;

    /** Room the module takes on the new phone: getEstimateUseSize. */
    protected long estimateUseSize;

    /** Bytes of it that the system's media store holds. */
    protected long systemMediaSize;

    /** Its data is loaded: isLoaded, isDataLoaded, isMediaLoaded, isLoadFinished, setNeedRefresh... */
    protected boolean loaded;

    /** It may be selected: isEnabled, isAvailable, isSelectable...; isDisable is the opposite. */
    protected boolean enabled = true;

    /** The other phone can take it: isSupported, isVersionSupported, isDeviceSupported. */
    protected boolean supported = true;

    /**
     * Defaults to shown; setShow and setVisible both write it and isShow reads it.
     */
    protected boolean visible = true;

    /**
     * Starts true, so a module counts as having permission until setHasPermission or
     * setPermissionChecked clears it.
     */
    protected boolean permissionReady = true;

    /** Held by an app lock until unlocked: isAppLocked, isSwitchOn, setNeedUnlock. */
    protected boolean locked;

    /** Records of it exist in the grid database: isRecordAvailable. */
    protected boolean recordAvailable;

    protected boolean secondary;

    protected long availableSize;

    protected long externalTotalSize;

    protected long externalAvailableSize;

    /** Names of the selected items, by module name: getItemMap, getModuleMap. */
    protected final Map<String, List<String>> itemMap = new HashMap<>();

    /**
     * Leaves every field at its default: null logic name, zero type and counts, with enabled,
     * supported, visible and permissionReady still true from their initialisers.
     */
    public ModuleItem() {
    }

    /**
     * A module or list header known only by one number: its type, which for a header is the
     * string it shows.
     *
     * @param id the type, or a header's string
     */
    public ModuleItem(int id) {
        // Writes the one number into both type and nameResId, so getType and getNameResId return
        // the same value for such items.
        this.type = id;
        this.nameResId = id;
    }

    /**
     * Leaves nameResId and iconResId at zero; MediaItem uses this form with a null logic name.
     */
    public ModuleItem(String logicName, int type) {
        this.logicName = logicName;
        this.type = type;
    }

    public ModuleItem(String logicName, int nameResId, int iconResId, int type) {
        this.logicName = logicName;
        this.nameResId = nameResId;
        this.iconResId = iconResId;
        this.type = type;
    }

    /**
     * getLogicName and the getters after it, getDisplayName included, all return logicName, not
     * the name string held in nameResId.
     */
    public String getLogicName() {
        return logicName;
    }

    public String getModuleName() {
        return logicName;
    }

    public void setModuleName(String logicName) {
        this.logicName = logicName;
    }

    public String getName() {
        return logicName;
    }

    public String getModule() {
        return logicName;
    }

    public String getDataModuleName() {
        return logicName;
    }

    public String getDisplayName() {
        return logicName;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getDisplayNameStrId() {
        return nameResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * getType and every getter down to getMediaType return this one type, so a list's view type is
     * the module type itself.
     */
    public int getType() {
        return type;
    }

    public int getModuleId() {
        return type;
    }

    public int getModuleType() {
        return type;
    }

    public int getDataModuleType() {
        return type;
    }

    public int getId() {
        return type;
    }

    public int getViewType() {
        return type;
    }

    public int getMediaType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSelected() {
        return checked;
    }

    public boolean getChecked() {
        return checked;
    }

    /**
     * Only the whole-module flag changes; checkedCount and checkedSize keep their values, unlike
     * in cancelTransfer and updateGridRecord.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSelected(boolean checked) {
        this.checked = checked;
    }

    public boolean isDefaultChecked() {
        return defaultChecked;
    }

    public void setPreSelected(boolean defaultChecked) {
        this.defaultChecked = defaultChecked;
    }

    public void setDefaultChecked(boolean defaultChecked) {
        this.defaultChecked = defaultChecked;
    }

    public void setPartSelected(boolean partSelected) {
        this.partSelected = partSelected;
    }

    public int getCount() {
        return checkedCount;
    }

    public int getCheckedCount() {
        return checkedCount;
    }

    public int getSelectedCount() {
        return checkedCount;
    }

    public void setCheckedCount(int checkedCount) {
        this.checkedCount = checkedCount;
    }

    public void setSelectedCount(int checkedCount) {
        this.checkedCount = checkedCount;
    }

    public void setCheckedNum(int checkedCount) {
        this.checkedCount = checkedCount;
    }

    /**
     * Returns the selected bytes, not the total; MediaItem overrides it to return the file's own
     * size.
     */
    public long getSize() {
        return checkedSize;
    }

    public long getSelectedSize() {
        return checkedSize;
    }

    public void setSize(long checkedSize) {
        this.checkedSize = checkedSize;
    }

    public void setSelectedSize(long checkedSize) {
        this.checkedSize = checkedSize;
    }

    public void setCheckedSize(long checkedSize) {
        this.checkedSize = checkedSize;
    }

    /**
     * All the total-count getters below return the same stored field; none of them adds anything
     * up.
     */
    public int getTotalCount() {
        return totalCount;
    }

    public int getTotal() {
        return totalCount;
    }

    public int getItemCount() {
        return totalCount;
    }

    public int getTotalNum() {
        return totalCount;
    }

    public int getTwinTotalNum() {
        return totalCount;
    }

    public int getDataCount() {
        return totalCount;
    }

    public int getSubCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotal(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setItemCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalNum(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setModuleCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getDataSize() {
        return totalSize;
    }

    public long getRealSize() {
        return totalSize;
    }

    public long getTwinTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setDataSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setModuleSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getEstimateUseSize() {
        return estimateUseSize;
    }

    public long getSystemMediaSize() {
        return systemMediaSize;
    }

    public void setSystemMediaSize(long systemMediaSize) {
        this.systemMediaSize = systemMediaSize;
    }

    public void setEstimateUseSize(long estimateUseSize) {
        this.estimateUseSize = estimateUseSize;
    }

    public void setEstimatedSize(long estimateUseSize) {
        this.estimateUseSize = estimateUseSize;
    }

    public void setUseSize(long estimateUseSize) {
        this.estimateUseSize = estimateUseSize;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isDataLoaded() {
        return loaded;
    }

    public boolean isMediaLoaded() {
        return loaded;
    }

    public boolean isLoadFinished() {
        return loaded;
    }

    public boolean isCountFinished() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setLoadFinished(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * isEnabled, isAvailable and isSelectable share one flag, which starts true.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAvailable() {
        return enabled;
    }

    public boolean isSelectable() {
        return enabled;
    }

    /**
     * Reads the lock flag, the same value isAppLocked returns and setNeedUnlock writes.
     */
    public boolean isSwitchOn() {
        return locked;
    }

    public boolean isRecordAvailable() {
        return recordAvailable;
    }

    /**
     * Takes the selection of a module whose records the grid's database counts (call log,
     * calendar, notes): all of its records are selected, with their size, or none; once it is
     * loaded, a module without records stays unselected.
     *
     * @param loaded it is loaded
     * @param checked it is selected
     */
    public void updateGridRecord(boolean loaded, boolean checked) {
        // Keeps the caller's checked unless the module is loaded with no records. Checked true,
        // loaded true and totalCount 0 give false. While the module is not loaded, the caller's
        // value stands even at zero records.
        this.checked = checked && (!loaded || totalCount > 0);
        // All or nothing: a selected module with totalCount 12 gets checkedCount 12, an unselected
        // one gets 0.
        checkedCount = this.checked ? totalCount : 0;
        // The room needed on the new phone follows the selected bytes already in checkedSize,
        // which this method does not change.
        estimateUseSize = this.checked ? checkedSize : 0L;
        // Records the requested selection as given, before the loaded-and-empty adjustment above.
        recordAvailable = checked;
    }

    public boolean isDisable() {
        return !enabled;
    }

    public boolean isDisabled() {
        return !enabled;
    }

    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSelectable(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTransferEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Starts true, so a module counts as supported until one of the three setters clears it;
     * isWarning returns the opposite.
     */
    public boolean isSupported() {
        return supported;
    }

    public boolean isVersionSupported() {
        return supported;
    }

    public boolean isDeviceSupported() {
        return supported;
    }

    /**
     * A module the other phone cannot take is shown with a warning.
     */
    public boolean isWarning() {
        return !supported;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    public void setCapacitySupported(boolean supported) {
        this.supported = supported;
    }

    public void setAllSupported(boolean supported) {
        this.supported = supported;
    }

    public boolean isShow() {
        return visible;
    }

    public void setShow(boolean visible) {
        this.visible = visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isPermissionReady() {
        return permissionReady;
    }

    public void setHasPermission(boolean permissionReady) {
        this.permissionReady = permissionReady;
    }

    public void setPermissionChecked(boolean permissionReady) {
        this.permissionReady = permissionReady;
    }

    public boolean isAppLocked() {
        return locked;
    }

    public void setNeedUnlock(boolean locked) {
        this.locked = locked;
    }

    /**
     * Writes the loaded flag directly, so true marks the module loaded and false marks it not
     * loaded.
     */
    public void setNeedRefresh(boolean loaded) {
        this.loaded = loaded;
    }

    public void setSecondaryFlag(boolean secondary) {
        this.secondary = secondary;
    }

    public void setAvailableSize(long availableSize) {
        this.availableSize = availableSize;
    }

    /**
     * Stores the two values only in the external fields; the total passed here does not touch
     * totalSize.
     */
    public void setExternalSize(long totalSize, long availableSize) {
        this.externalTotalSize = totalSize;
        this.externalAvailableSize = availableSize;
    }

    /**
     * Returns the live map, not a copy, so callers that add or remove names change this module's
     * selection directly; getModuleMap returns the same map.
     */
    public Map<String, List<String>> getItemMap() {
        return itemMap;
    }

    public Map<String, List<String>> getModuleMap() {
        return itemMap;
    }

    /**
     * Drops the module from the transfer: nothing of it stays selected.
     */
    public void cancelTransfer() {
        // Only the selected amounts are cleared; totals, estimateUseSize and the flags keep their
        // values.
        checked = false;
        checkedCount = 0;
        checkedSize = 0L;
    }

    /**
     * The record a break-point resume reads back: a JSON array of strings [type, name string,
     * logic name, items, bytes, system media bytes], with the selected items and bytes.
     *
     * @return the record
     */
    public String getBreakpointInfo() {
        // Every value is turned into a string so the array holds one kind of element, and readers
        // must take them back in this order. For type 500, name string 7, logic name contact, 3
        // items of 1024 bytes and no media bytes, the record is
        // ["500","7","contact","3","1024","0"].
        List<String> values = new ArrayList<>(Arrays.asList(String.valueOf(type), String.valueOf(nameResId),
                logicName, String.valueOf(checkedCount), String.valueOf(checkedSize), String.valueOf(systemMediaSize)));
        return new Gson().toJson(values);
    }
}
