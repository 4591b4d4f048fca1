package com.huawei.android.backup.model.entity;

/**
 * A module of the local backup list: its size and how much of it is selected.
 */
public class ModuleInfo {
    private final String name;

    private final long totalSize;

    private boolean checked;

    private long selectedSize;

    public ModuleInfo(String name, long totalSize) {
        this.name = name;
        this.totalSize = totalSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSelectedSize(long selectedSize) {
        this.selectedSize = selectedSize;
    }
}
