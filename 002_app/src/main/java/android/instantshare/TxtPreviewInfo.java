/*
 * Preview of type 2 that reuses the file preview fields unchanged and only adds the leading type
 * tag when written to a Parcel.
 */
package android.instantshare;

import android.os.Parcel;

/**
 * The class of preview information for share txt
 *
 */
public class TxtPreviewInfo extends FilePreviewInfo {
    public TxtPreviewInfo() {
        mType = 2;
    }

    protected TxtPreviewInfo(Parcel source) {
        super(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        super.writeToParcel(dest, flags);
    }
}
