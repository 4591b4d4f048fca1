/*
 * Creator that rebuilds AgreementVersion objects from a Parcel.
 */
package com.huawei.hwid.core.datatype;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads an AgreementVersion back in the order writeToParcel wrote it: id, version, site.
 */
class AgreementVersionCreator implements Parcelable.Creator<AgreementVersion> {
    @Override
    public AgreementVersion createFromParcel(Parcel in) {
        AgreementVersion version = new AgreementVersion();
        // The three reads must stay in the writer's order; swapping two would, for example, put
        // the id into version. The fields are assigned directly, which needs them visible within
        // this package.
        version.agreementId = in.readString();
        version.version = in.readString();
        version.site = in.readString();
        return version;
    }

    @Override
    public AgreementVersion[] newArray(int size) {
        return new AgreementVersion[size];
    }
}
