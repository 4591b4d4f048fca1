/*
 * Media preview (tag 1) that adds an optional thumbnail after the file fields. The thumbnail is
 * written as a length int, followed by the bytes only when the length is above zero.
 */
package android.instantshare;

import android.os.Parcel;

/**
 * The class of preview information for share media
 *
 */
public class MediaPreviewInfo extends FilePreviewInfo {

    private byte[] mThumbnail;

    public MediaPreviewInfo() {
        mType = 1;
    }

    protected MediaPreviewInfo(Parcel source) {
        super(source);
        final int length = source.readInt();
        // A zero length means no bytes follow, so null and empty thumbnails both come back as
        // null.
        if (length > 0) {
            mThumbnail = new byte[length];
            source.readByteArray(mThumbnail);
        }
    }

    public void setThumbnail(byte[] thumbnail) {
        this.mThumbnail = thumbnail;
    }

    public byte[] getThumbnail() {
        return mThumbnail;
    }

    @Override
    public String toString() {
        String thumbString = mThumbnail == null ? ", mThumbnail is null" : ", mThumbnail.length=" + mThumbnail.length;
        return super.toString() + thumbString;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        super.writeToParcel(dest, flags);
        // Example: a 3-byte thumbnail writes 3 and then the array; the reader allocates 3 bytes
        // and readByteArray fills them.
        int length = 0;
        if (mThumbnail != null) {
            length = mThumbnail.length;
        }
        dest.writeInt(length);
        if (length > 0) {
            dest.writeByteArray(mThumbnail);
        }
    }
}
