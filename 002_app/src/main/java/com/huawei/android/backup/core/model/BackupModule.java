package com.huawei.android.backup.core.model;

/**
 * A module shown on the backup selection grid, with how many of its items are checked.
 */
public class BackupModule {
    private final int moduleType;

    private boolean checked;

    private int checkedNum;

    public BackupModule(int moduleType) {
        this.moduleType = moduleType;
    }

    public int getModuleType() {
        return moduleType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCheckedNum(int checkedNum) {
        this.checkedNum = checkedNum;
    }
}
