/*
 * Holds the display data for one app entry: a name, an optional new name, an icon, a list of
 * package names, an integer type and a meta-service flag. Every field can be changed after
 * construction through its setter. Neither constructor sets the package-name list, so it stays
 * null until setPkgNameList is called.
 */
package com.huawei.android.backup.common.module;

import android.graphics.drawable.Drawable;

import java.util.List;

public class AppMappingModule {
    private Drawable appIcon;

    private String appName;

    private String appNewName;

    private List<String> pkgNameList;

    private int type;

    private boolean isMetaService;

    public AppMappingModule(String appName, String appNewName, Drawable appIcon, int type, boolean isMetaService) {
        this.appName = appName;
        this.appNewName = appNewName;
        this.appIcon = appIcon;
        this.type = type;
        this.isMetaService = isMetaService;
    }

    /**
     * The given string becomes appName. The new name defaults to "", the icon to null and the
     * meta-service flag to false.
     */
    public AppMappingModule(String appUninstall, int type) {
        this(appUninstall, "", null, type, false);
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppNewName() {
        return appNewName;
    }

    public void setAppNewName(String appNewName) {
        this.appNewName = appNewName;
    }

    /**
     * Returns the stored reference itself, or null if no list was ever set.
     */
    public List<String> getPkgNameList() {
        return pkgNameList;
    }

    /**
     * Keeps the caller's list without copying it, so later changes to that list show through the
     * getter.
     */
    public void setPkgNameList(List<String> pkgNameList) {
        this.pkgNameList = pkgNameList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isMetaService() {
        return isMetaService;
    }

    public void setMetaService(boolean metaService) {
        isMetaService = metaService;
    }
}
