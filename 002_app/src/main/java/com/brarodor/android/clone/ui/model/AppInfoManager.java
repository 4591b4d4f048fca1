/*
 * Holds the per-clone state of the older clone screens in one process-wide object reached through
 * getInstance. Scanners store what they found with the set/save methods, selection screens store
 * the user's picks, and the data screen reads both back by module type through getItemsOfType and
 * getSelectedItems. Scan threads are registered under an id so cancelTask or release can interrupt
 * them. release and init swap in a fresh object rather than clearing this one, so callers must
 * call getInstance again afterwards instead of keeping a reference.
 */
package com.brarodor.android.clone.ui.model;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine;
import com.brarodor.android.clone.ui.logic.BackupManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the older clone screens know about one clone: the data found on this phone (picture
 * folders, videos, audio, documents, apps and other modules), what the user picked of it, the
 * peer device and its capacity, and the running scan tasks. The selection screens save their
 * picks here and the data screen reads them back by module type.
 */
public final class AppInfoManager {
    /**
     * volatile so that the object init swaps in is seen by every thread that calls getInstance
     * afterwards.
     */
    private static volatile AppInfoManager instance = new AppInfoManager();

    /**
     * Other modules offered under "more": key, name string, icon.
     */
    private static final Map<String, Integer[]> OTHER_MODULES = new LinkedHashMap<>();

    static {
        // Each value is {string resource, icon resource}; every module here uses the same icon.
        OTHER_MODULES.put("alarm", new Integer[]{R.string.clock, R.mipmap.icon});
        OTHER_MODULES.put("calendar", new Integer[]{R.string.calendar, R.mipmap.icon});
        OTHER_MODULES.put("notepad", new Integer[]{R.string.notepad, R.mipmap.icon});
        OTHER_MODULES.put("weather", new Integer[]{R.string.weather, R.mipmap.icon});
        OTHER_MODULES.put("phoneManager", new Integer[]{R.string.manager_settings, R.mipmap.icon});
        OTHER_MODULES.put("HWlanucher", new Integer[]{R.string.home, R.mipmap.icon});
        OTHER_MODULES.put("bookmark", new Integer[]{R.string.bookmark, R.mipmap.icon});
    }

    private ArrayList<AppListItem> pictureFolders;

    private ArrayList<AppListItem> videoItems;

    private ArrayList<AppListItem> audioItems;

    private ArrayList<AppListItem> docItems;

    private ArrayList<AppListItem> appList;

    private ArrayList<AppListItem> otherItems;

    private ArrayList<AppListItem> selectedPictures;

    private ArrayList<AppListItem> selectedVideos;

    private ArrayList<AppListItem> selectedAudios;

    private ArrayList<AppListItem> selectedDocs;

    private ArrayList<AppListItem> selectedApps;

    private ArrayList<AppListItem> selectedOthers;

    private ArrayList<AppListItem> cloneItems;

    /**
     * Replaced wholesale by setPictureSelectionMap, never merged.
     */
    private HashMap<String, ArrayList<Boolean>> pictureSelectionMap;

    private CloneProtDataDefine.CapacityInfo capacityInfo;

    private CloneProtDataDefine.CloneDataInfo transferData;

    private CloneProtDataDefine.PhoneCloneAppInfo appInfo;

    private CloneProtDataDefine.PhoneCloneAppInfo localAppInfo;

    /**
     * Starts as a placeholder with null fields, and the setter ignores null, so getPeerDeviceInfo
     * never returns null.
     */
    private BackupManager.DeviceInfo peerDeviceInfo = new BackupManager.DeviceInfo(null, null);

    /**
     * A ConcurrentHashMap so scan threads can register and unregister while release or cancelTask
     * iterates or removes on another thread.
     */
    private final Map<Integer, Thread> tasks = new ConcurrentHashMap<>();

    private AppInfoManager() {
    }

    public static AppInfoManager getInstance() {
        return instance;
    }

    /**
     * Starts a new clone with nothing known yet.
     */
    public static void init() {
        instance = new AppInfoManager();
    }

    /**
     * Forgets everything once a clone has ended; running scans are stopped.
     */
    public synchronized void release() {
        // interrupt only raises the thread's interrupt flag; a scan stops only where it checks
        // that flag or blocks in an interruptible call.
        for (Thread task : tasks.values()) {
            task.interrupt();
        }
        tasks.clear();
        // Replaces the singleton; the fields of this object stay as they were, but getInstance no
        // longer returns it.
        init();
    }

    /**
     * Registering again under a used id replaces the earlier thread without interrupting it, so
     * that thread can no longer be cancelled by id.
     */
    public void registerTask(int taskId, Thread thread) {
        tasks.put(taskId, thread);
    }

    public void unregisterTask(int taskId) {
        tasks.remove(taskId);
    }

    /**
     * Stops the scan registered under the id, if it still runs.
     */
    public void cancelTask(int taskId) {
        // Removing before interrupting makes a second cancel of the same id a no-op. An id that
        // unregisterTask already removed is ignored too.
        Thread task = tasks.remove(taskId);
        if (task != null) {
            task.interrupt();
        }
    }

    /**
     * Everything found of a module type, or null when that type has no item list (contacts,
     * messages and call log are counted, not listed).
     */
    public ArrayList<AppListItem> getItemsOfType(int type) {
        // Types 105, 107, 108, 109, 110 and 112 have a list here; for example 106 falls to default
        // and yields null. The result is the stored list itself, so changes made by the caller
        // show up for every other reader.
        switch (type) {
            case 105:
                return pictureFolders;
            case 107:
                return appList;
            case 108:
                return otherItems;
            case 109:
                return audioItems;
            case 110:
                return videoItems;
            case 112:
                return docItems;
            default:
                return null;
        }
    }

    /**
     * What the user picked of a module type, or null when nothing was saved for it.
     */
    public ArrayList<AppListItem> getSelectedItems(int type) {
        // Same type mapping as getItemsOfType; a listed type whose picks were never saved also
        // yields null, so callers have to tell "nothing saved" apart from an empty pick only by
        // null.
        switch (type) {
            case 105:
                return selectedPictures;
            case 107:
                return selectedApps;
            case 108:
                return selectedOthers;
            case 109:
                return selectedAudios;
            case 110:
                return selectedVideos;
            case 112:
                return selectedDocs;
            default:
                return null;
        }
    }

    public ArrayList<AppListItem> getPictureFolders() {
        return pictureFolders;
    }

    public void setPictureFolders(ArrayList<AppListItem> folders) {
        // Each setter stores the caller's list reference; later edits the caller makes to that
        // list are seen here.
        this.pictureFolders = folders;
    }

    public ArrayList<AppListItem> getVideoItems() {
        return videoItems;
    }

    public void setVideoItems(ArrayList<AppListItem> items) {
        this.videoItems = items;
    }

    public ArrayList<AppListItem> getAudioItems() {
        return audioItems;
    }

    public void setAudioItems(ArrayList<AppListItem> items) {
        this.audioItems = items;
    }

    public ArrayList<AppListItem> getDocItems() {
        return docItems;
    }

    public void setDocItems(ArrayList<AppListItem> items) {
        this.docItems = items;
    }

    public ArrayList<AppListItem> getAppList() {
        return appList;
    }

    public void saveAppList(ArrayList<AppListItem> list) {
        this.appList = list;
    }

    public ArrayList<AppListItem> getOtherItems() {
        return otherItems;
    }

    public void setOtherItems(ArrayList<AppListItem> items) {
        this.otherItems = items;
    }

    public Map<String, Integer[]> getOtherModuleResources() {
        // Returns the shared static map itself, so any change made through it affects every
        // instance and every later clone.
        return OTHER_MODULES;
    }

    public List<String> getOtherModuleKeys() {
        // A new list on every call, in insertion order, so callers may change it freely.
        return new ArrayList<>(OTHER_MODULES.keySet());
    }

    public void setSelectedPictures(ArrayList<AppListItem> items) {
        this.selectedPictures = items;
    }

    public ArrayList<AppListItem> getSelectedVideoItems() {
        return selectedVideos;
    }

    public void setSelectedVideoItems(ArrayList<AppListItem> items) {
        this.selectedVideos = items;
    }

    public ArrayList<AppListItem> getSavedAudioSelection() {
        return selectedAudios;
    }

    public void saveAudioSelection(ArrayList<AppListItem> items) {
        this.selectedAudios = items;
    }

    public ArrayList<AppListItem> getSavedDocSelection() {
        return selectedDocs;
    }

    public void saveDocSelection(ArrayList<AppListItem> items) {
        this.selectedDocs = items;
    }

    public ArrayList<AppListItem> getSelectedApps() {
        return selectedApps;
    }

    public void saveSelectedApps(ArrayList<AppListItem> items) {
        this.selectedApps = items;
    }

    public ArrayList<AppListItem> getSelectedOtherItems() {
        return selectedOthers;
    }

    public void setSelectedOtherItems(ArrayList<AppListItem> items) {
        this.selectedOthers = items;
    }

    /**
     * The modules that are being sent.
     */
    public ArrayList<AppListItem> getCloneItems() {
        return cloneItems;
    }

    public void setCloneItems(ArrayList<AppListItem> items) {
        this.cloneItems = items;
    }

    public HashMap<String, ArrayList<Boolean>> getPictureSelectionMap() {
        return pictureSelectionMap;
    }

    public void setPictureSelectionMap(HashMap<String, ArrayList<Boolean>> map) {
        this.pictureSelectionMap = map;
    }

    public CloneProtDataDefine.CapacityInfo getCapacityInfo() {
        return capacityInfo;
    }

    public void setCapacityInfo(CloneProtDataDefine.CapacityInfo capacityInfo) {
        this.capacityInfo = capacityInfo;
    }

    /**
     * What the sending phone announced it sends (the receiving side's list of modules and apps).
     */
    public CloneProtDataDefine.CloneDataInfo getTransferData() {
        return transferData;
    }

    public void setTransferData(CloneProtDataDefine.CloneDataInfo transferData) {
        this.transferData = transferData;
    }

    /**
     * This app's own version and package, as the sending side announces it.
     */
    public CloneProtDataDefine.PhoneCloneAppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(CloneProtDataDefine.PhoneCloneAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * This app's own version and package, as the receiving side announces it.
     */
    public CloneProtDataDefine.PhoneCloneAppInfo getLocalAppInfo() {
        return localAppInfo;
    }

    public void setLocalAppInfo(CloneProtDataDefine.PhoneCloneAppInfo localAppInfo) {
        this.localAppInfo = localAppInfo;
    }

    public BackupManager.DeviceInfo getPeerDeviceInfo() {
        return peerDeviceInfo;
    }

    public void setPeerDeviceInfo(BackupManager.DeviceInfo peerDeviceInfo) {
        // null is dropped so the non-null placeholder or the last known peer stays in place.
        if (peerDeviceInfo != null) {
            this.peerDeviceInfo = peerDeviceInfo;
        }
    }
}
