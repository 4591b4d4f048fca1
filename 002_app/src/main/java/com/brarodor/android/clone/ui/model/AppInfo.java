/*
 * Adds package, version and data details to a MediaFileItem, plus two flags for what the user
 * picks. Both flags start false, and TransferEstimator takes dataSize off size when the data is
 * not picked.
 */
package com.brarodor.android.clone.ui.model;

/**
 * An installed app offered for sending: size is APK plus data, dataSize the data part. The user
 * picks the APK, the data, or both.
 */
public class AppInfo extends MediaFileItem {
    public String packageName;

    public long dataSize;

    public int versionCode;

    public String versionName;

    private boolean apkSelected;

    private boolean dataSelected;

    public AppInfo(String name, int count, String packageName, String key) {
        super(name, count, key);
        this.packageName = packageName;
    }

    /**
     * Name of the app's package file once received.
     */
    public String getFileName() {
        // Example: package x.y gives "x.y.apk".
        return packageName + ".apk";
    }

    public long getDataSize() {
        return dataSize;
    }

    public boolean isApkSelected() {
        return apkSelected;
    }

    public void setApkSelected(boolean apkSelected) {
        this.apkSelected = apkSelected;
    }

    public boolean isDataSelected() {
        return dataSelected;
    }

    public void setDataSelected(boolean dataSelected) {
        this.dataSelected = dataSelected;
    }
}
