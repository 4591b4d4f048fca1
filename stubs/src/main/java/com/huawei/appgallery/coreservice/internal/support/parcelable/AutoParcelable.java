package com.huawei.appgallery.coreservice.internal.support.parcelable;

import android.os.Parcelable;

/**
 * Stand-in for the app market core service's base of beans whose fields marked with
 * EnableAutoParcel are written to and read from a parcel field by field.
 */
public abstract class AutoParcelable implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
