/*
 * Carries three byte counts across process or component boundaries as a parcel, written and read
 * as three longs in a fixed order.
 */
package com.huawei.android.backup.filelogic.appdata.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How much an app takes: its package, its data and its cache, in bytes.
 */
public class AppSizeBean implements Parcelable {
    public static final Creator<AppSizeBean> CREATOR = new Creator<AppSizeBean>() {
        @Override
        public AppSizeBean createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the reads come back in the order
            // writeToParcel wrote them: apk, data, cache.
            return new AppSizeBean(in.readLong(), in.readLong(), in.readLong());
        }

        @Override
        public AppSizeBean[] newArray(int size) {
            return new AppSizeBean[size];
        }
    };

    private long apkSize;

    private long dataSize;

    private long cacheSize;

    public AppSizeBean(long apkSize, long dataSize, long cacheSize) {
        this.apkSize = apkSize;
        this.dataSize = dataSize;
        this.cacheSize = cacheSize;
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(apkSize);
        dest.writeLong(dataSize);
        dest.writeLong(cacheSize);
    }

    @Override
    public String toString() {
        return "AppSizeBean{apk=" + apkSize + ", data=" + dataSize + ", cache=" + cacheSize + "}";
    }
}
