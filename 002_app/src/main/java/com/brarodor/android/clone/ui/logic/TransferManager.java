/*
 * Built from AppInfoManager's transfer data, it makes one row per announced module and one AppInfo
 * row per app. A module row is named from MODULE_NAMES, from the other module resources, or by its
 * raw key. During receipt, addTransDoneFile queues arrivals, the restore side reads them with
 * getTransDoneFiles and clears them with removeModule, and skipModule blocks a module for the rest
 * of the run. The queue and the skip set share the object's lock, and release empties everything.
 */
package com.brarodor.android.clone.ui.logic;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine;
import com.brarodor.android.clone.ui.model.AppInfo;
import com.brarodor.android.clone.ui.model.AppInfoManager;
import com.brarodor.android.clone.ui.model.AppListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The receiving side's list of what the sender announced, one row per module and per app, and the
 * queue of modules whose files have all arrived and wait to be restored, in arrival order.
 */
public class TransferManager {
    /**
     * Resource ids for the fixed modules' display names; modules not listed here are looked up in
     * the other module resources.
     */
    private static final Map<String, Integer> MODULE_NAMES = new HashMap<>();

    static {
        MODULE_NAMES.put("contact", R.string.contact);
        MODULE_NAMES.put("sms", R.string.sms);
        MODULE_NAMES.put("calllog", R.string.calllog);
        MODULE_NAMES.put("picture", R.string.photo);
        MODULE_NAMES.put("audio", R.string.audio);
        MODULE_NAMES.put("video", R.string.video);
        MODULE_NAMES.put("document", R.string.doc);
    }

    private final Context context;

    private final ArrayList<AppListItem> modules = new ArrayList<>();

    private final ArrayList<CloneProtDataDefine.OneFileTransfedInfo> transDoneFiles = new ArrayList<>();

    private final Set<String> skipped = new HashSet<>();

    private boolean appRestoreFinished;

    public TransferManager(Context context) {
        this.context = context;
        CloneProtDataDefine.CloneDataInfo data = AppInfoManager.getInstance().getTransferData();
        // Without transfer data the manager stays empty.
        if (data == null) {
            return;
        }
        Map<String, Integer[]> others = AppInfoManager.getInstance().getOtherModuleResources();
        for (CloneProtDataDefine.CloneDataItem item : data.modulesInfo) {
            Integer nameRes = MODULE_NAMES.get(item.moduleName);
            if (nameRes == null && others.containsKey(item.moduleName)) {
                // The first element of the resource pair is the name.
                nameRes = others.get(item.moduleName)[0];
            }
            // A module with no known name shows its raw key.
            String name = nameRes != null ? context.getString(nameRes) : item.moduleName;
            AppListItem row = new AppListItem(name, item.count, item.moduleName);
            row.type = item.moduleType;
            row.size = item.size;
            modules.add(row);
        }
        for (CloneProtDataDefine.CloneDataAppItem app : data.appsInfo) {
            // Key and package name are both the package name, so getModule finds an app by its
            // package.
            AppInfo row = new AppInfo(app.appName, 1, app.pkgName, app.pkgName);
            row.type = 107;
            // Size counts APK and data, and the pick flags follow what the sender included.
            row.size = app.getTotalSize();
            row.dataSize = app.dataSize;
            row.setApkSelected(app.hasApk);
            row.setDataSelected(app.hasData);
            modules.add(row);
        }
    }

    public ArrayList<AppListItem> getModules() {
        return modules;
    }

    public int getTotalCount() {
        return modules.size();
    }

    public AppListItem getModule(String key) {
        int index = indexOf(key);
        return index < 0 ? null : modules.get(index);
    }

    public int indexOf(String key) {
        for (int i = 0; i < modules.size(); i++) {
            // Rows with a null key never match, and a null key finds nothing and gives -1.
            if (modules.get(i).key != null && modules.get(i).key.equals(key)) {
                return i;
            }
        }
        return -1;
    }

    public AppListItem findModule(CloneProtDataDefine.OneFileTransfedInfo info) {
        return info == null ? null : getModule(info.module);
    }

    /**
     * Queues a module whose files have all arrived, unless it was skipped.
     */
    public synchronized void addTransDoneFile(CloneProtDataDefine.OneFileTransfedInfo info) {
        // The skip test happens at add time; a module skipped later has its queued arrivals
        // removed by skipModule.
        if (info != null && !skipped.contains(info.module)) {
            transDoneFiles.add(info);
        }
    }

    public synchronized ArrayList<CloneProtDataDefine.OneFileTransfedInfo> getTransDoneFiles() {
        // The live list is returned, not a copy, so it changes as arrivals are queued and removed.
        return transDoneFiles;
    }

    public synchronized void removeTransDoneFile(CloneProtDataDefine.OneFileTransfedInfo info) {
        transDoneFiles.remove(info);
    }

    /**
     * The module is restored: its arrivals leave the queue.
     */
    public synchronized void removeModule(String key) {
        Iterator<CloneProtDataDefine.OneFileTransfedInfo> it = transDoneFiles.iterator();
        while (it.hasNext()) {
            CloneProtDataDefine.OneFileTransfedInfo info = it.next();
            // A null key removes nothing.
            if (key != null && key.equals(info.module)) {
                it.remove();
            }
        }
    }

    /**
     * The module is not restored: its queued and later arrivals are dropped.
     */
    public synchronized void skipModule(String key) {
        // Marked first so addTransDoneFile refuses later arrivals of the key; both steps run under
        // the same lock.
        skipped.add(key);
        removeModule(key);
    }

    /**
     * Received apps that are not installed on this phone.
     */
    public ArrayList<AppListItem> getNotInstalledApps() {
        ArrayList<AppListItem> apps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (AppListItem row : modules) {
            if (row instanceof AppInfo) {
                try {
                    // getPackageInfo throws NameNotFoundException when no package of that name is
                    // installed, which is how a missing app is found; module rows are not checked.
                    pm.getPackageInfo(((AppInfo) row).packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    apps.add(row);
                }
            }
        }
        return apps;
    }

    /**
     * The apps were installed while they were received.
     */
    public synchronized void finishAppRestore() {
        appRestoreFinished = true;
    }

    public synchronized void release() {
        // Skipped keys are cleared as well, so no module stays blocked afterwards.
        transDoneFiles.clear();
        skipped.clear();
        modules.clear();
    }
}
