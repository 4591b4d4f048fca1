/*
 * Share of type 5 with no fields of its own; its Parcel form is the tag followed by the preview.
 */
package android.instantshare;

import android.os.Parcel;

/**
 * The class of shared information for share text
 *
 */
public class TextShareInfo extends BaseShareInfo {

    public TextShareInfo() {
        this.type = 5;
    }

    protected TextShareInfo(Parcel source) {
        super(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        super.writeToParcel(dest, flags);
    }
}
