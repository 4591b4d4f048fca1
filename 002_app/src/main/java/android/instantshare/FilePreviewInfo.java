/*
 * Adds file name, size and flags to the base preview fields, appends them to the Parcel after the
 * base strings and reads them back in the same order. It neither sets nor writes a type tag
 * itself, so it is used through subclasses that do, such as MediaPreviewInfo and TxtPreviewInfo.
 */
package android.instantshare;

import android.os.Parcel;

/**
 * The class of preview information for share file
 *
 */
public class FilePreviewInfo extends BasePreviewInfo {

    private String mFileName;
    private long mFileSize;

    private int mFlags;

    protected FilePreviewInfo() {
    }

    /**
     * The base strings come first, matching the order in writeToParcel.
     */
    protected FilePreviewInfo(Parcel source) {
        super(source);
        mFileName = source.readString();
        mFileSize = source.readLong();
        mFlags = source.readInt();
    }

    public void setFileSize(long size) {
        this.mFileSize = size;
    }

    public void setFlags(int flags) {
        this.mFlags = flags;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public String getFileName() {
        return mFileName;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public int getFlags() {
        return mFlags;
    }

    @Override
    public String toString() {
        return super.toString() + ", mFileName=" + mFileName + ", mFileSize=" + mFileSize;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mFileName);
        dest.writeLong(mFileSize);
        dest.writeInt(mFlags);
    }
}
