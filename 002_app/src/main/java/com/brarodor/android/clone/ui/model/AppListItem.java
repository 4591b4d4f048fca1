/*
 * A plain, mutable row model shared by the selection and data screens; fields are public and set
 * directly, and the only behaviour is the child list and the group key that MediaFileItem
 * overrides.
 */
package com.brarodor.android.clone.ui.model;

import java.util.ArrayList;

/**
 * One row of the older clone screens: a data module (contacts, pictures, an app ...), a folder or
 * a file. key is the module's logic name ("contact", "picture" ...), type its module type (105
 * pictures, 106 contacts/messages/call log, 107 apps, 108 other modules, 109 audio, 110 video, 112
 * documents), count the number of items and size their bytes. A module or folder holds its items
 * as children.
 */
public class AppListItem {
    public String name;

    public String key;

    public int type;

    public int count;

    public long size;

    public int iconRes;

    public int categoryType;

    public String extra;

    /**
     * Never null: created empty here, and setChildren swaps null for a new empty list, so callers
     * can iterate without a check.
     */
    private ArrayList<AppListItem> children = new ArrayList<>();

    public AppListItem() {
    }

    /**
     * type, size and the other fields stay at their defaults (0, or null for extra) until the
     * caller sets them.
     */
    public AppListItem(String name, int count, String key) {
        this.name = name;
        this.count = count;
        this.key = key;
    }

    public AppListItem(String name, int count, String key, int iconRes) {
        this(name, count, key);
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public ArrayList<AppListItem> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<AppListItem> children) {
        this.children = children == null ? new ArrayList<AppListItem>() : children;
    }

    /**
     * The key under which the selection of this module's items is kept.
     */
    public String getGroupKey() {
        // MediaFileItem overrides this to use the folder path, so only rows without a path are
        // keyed by logic name.
        return key;
    }

    @Override
    public String toString() {
        // The name is left out, so two rows with the same key, type, count and size print the
        // same, for example "AppListItem{picture, type=105, count=12, size=4096}".
        return "AppListItem{" + key + ", type=" + type + ", count=" + count + ", size=" + size + "}";
    }
}
