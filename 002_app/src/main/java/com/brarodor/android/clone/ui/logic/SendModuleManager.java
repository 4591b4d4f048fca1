/*
 * Copies the clone items from AppInfoManager once, at construction, and answers lookups over that
 * copy. A big module of type 107 or 108 that has children is a group: its children, not the module
 * itself, are the single modules. Each child is keyed by package name if it is an AppInfo and by
 * key otherwise. getModuleNames flattens the list into keys, while getModuleByName, getBigModule
 * and getFilePaths go from a key back to items.
 */
package com.brarodor.android.clone.ui.logic;

import android.content.Context;

import com.brarodor.android.clone.ui.model.AppInfo;
import com.brarodor.android.clone.ui.model.AppInfoManager;
import com.brarodor.android.clone.ui.model.AppListItem;
import com.brarodor.android.clone.ui.model.LogicDataInfo;
import com.brarodor.android.clone.ui.model.MediaFileItem;

import java.util.ArrayList;

/**
 * The modules the sending side sends, as picked on the data screen: the big modules (contacts,
 * pictures, apps, other ...) and, for apps and other modules, the single apps and sub-modules they
 * hold. The backup service works per single module, named by its key (an app's key is its package
 * name).
 */
public class SendModuleManager {
    private final ArrayList<AppListItem> modules;

    public SendModuleManager(Context context) {
        ArrayList<AppListItem> items = AppInfoManager.getInstance().getCloneItems();
        // A copy, so later changes to the manager's list do not reach this one; a null list gives
        // an empty one.
        this.modules = items == null ? new ArrayList<AppListItem>() : new ArrayList<>(items);
    }

    public ArrayList<AppListItem> getModuleList() {
        return modules;
    }

    /**
     * Apps and other modules count one per app or sub-module, every other module counts one.
     */
    public int getTotalModuleCount() {
        // Example: contacts plus an app group of 3 apps gives 4.
        return getModuleNames().size();
    }

    /**
     * Keys of the single modules, in sending order.
     */
    public ArrayList<String> getModuleNames() {
        ArrayList<String> names = new ArrayList<>();
        for (AppListItem module : modules) {
            if (isGroup(module)) {
                for (AppListItem child : module.getChildren()) {
                    names.add(keyOf(child));
                }
            } else {
                names.add(module.key);
            }
        }
        return names;
    }

    private static boolean isGroup(AppListItem module) {
        // An empty 107 or 108 module is not a group and is sent under its own key.
        return (module.type == 107 || module.type == 108) && !module.getChildren().isEmpty();
    }

    private static String keyOf(AppListItem item) {
        return item instanceof AppInfo ? ((AppInfo) item).packageName : item.key;
    }

    /**
     * The single module (or big module) of that key, or null.
     */
    public AppListItem getModuleByName(String name) {
        if (name == null) {
            return null;
        }
        for (AppListItem module : modules) {
            // A non-group whose key matches is returned first; a group's own key is checked only
            // after its children, so a child with the same key as its group is returned instead of
            // the group.
            if (name.equals(module.key) && !isGroup(module)) {
                return module;
            }
            for (AppListItem child : module.getChildren()) {
                if (name.equals(keyOf(child))) {
                    return child;
                }
            }
            if (name.equals(module.key)) {
                return module;
            }
        }
        return null;
    }

    public AppListItem getModuleByLogic(LogicDataInfo info) {
        return info == null ? null : getModuleByName(info.getLogicName());
    }

    /**
     * The big module of that key, or the big module holding the single module of that key.
     */
    public AppListItem getBigModule(String name) {
        if (name == null) {
            return null;
        }
        for (AppListItem module : modules) {
            // Unlike getModuleByName, the module's own key is matched before its children, and a
            // child match returns the module that holds it.
            if (name.equals(module.key)) {
                return module;
            }
            for (AppListItem child : module.getChildren()) {
                if (name.equals(keyOf(child))) {
                    return module;
                }
            }
        }
        return null;
    }

    public AppListItem getFirstModule() {
        // With no modules, an item with empty name and key is returned instead of null.
        return modules.isEmpty() ? new AppListItem("", 0, "") : modules.get(0);
    }

    /**
     * Paths of the files a media module holds (the files of all its folders).
     */
    public ArrayList<String> getFilePaths(MediaFileItem module) {
        // Walks the item tree depth first, and only leaves that are MediaFileItem objects with a
        // non-null path add their path, so a picture module adds the files of each folder in
        // folder order.
        ArrayList<String> paths = new ArrayList<>();
        collect(module, paths);
        return paths;
    }

    private static void collect(AppListItem item, ArrayList<String> paths) {
        if (item.getChildren().isEmpty()) {
            if (item instanceof MediaFileItem && ((MediaFileItem) item).getPath() != null) {
                paths.add(((MediaFileItem) item).getPath());
            }
            return;
        }
        for (AppListItem child : item.getChildren()) {
            collect(child, paths);
        }
    }
}
