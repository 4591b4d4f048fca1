/*
 * Holds one received package file for a list row. Every shown value is fixed at construction, and
 * only the selection flag changes afterwards as the user ticks rows.
 */
package com.huawei.android.backup.base.model;

import android.graphics.drawable.Drawable;

/**
 * One app package file that was received but is not installed: its label, package, file and
 * shown size, and whether the user selected it for deletion.
 */
public class ApkItem {
    private final String name;

    private final String packageName;

    private final String filePath;

    /**
     * Already formatted for display; no byte count is kept here.
     */
    private final String sizeText;

    private final Drawable icon;

    /**
     * Starts false. This is the only state that changes after construction.
     */
    private boolean selected;

    public ApkItem(String name, String packageName, String filePath, String sizeText, Drawable icon) {
        this.name = name;
        this.packageName = packageName;
        this.filePath = filePath;
        this.sizeText = sizeText;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getSizeText() {
        return sizeText;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
