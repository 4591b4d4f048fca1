/*
 * Share of type 6 that carries a list of file items besides its preview. Its Parcel form is the
 * share tag, then the preview with its own tag, then the item list written by writeTypedList. The
 * Parcel constructor reads the preview through the base class and then the list, so that order
 * must stay in step with writeToParcel. Each FileShareInfoItem marshals its own five fields
 * through ItemCreator.
 */
package android.instantshare;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * The class of shared information for share file
 *
 */
public class FileShareInfo extends BaseShareInfo {

    private List<FileShareInfoItem> mFileItems;

    public FileShareInfo() {
        this.type = 6;
    }

    protected FileShareInfo(Parcel source) {
        super(source);
        // createTypedArrayList reads the count that writeTypedList wrote; a null list was written
        // as -1 and comes back as null.
        mFileItems = source.createTypedArrayList(FileShareInfoItem.CREATOR);
    }

    public void setFileItems(List<FileShareInfoItem> items) {
        this.mFileItems = items;
    }

    public List<FileShareInfoItem> getFileItems() {
        return mFileItems;
    }

    @Override
    public String toString() {
        // Throws NullPointerException when no item list is set.
        return super.toString() + ", mFilePath=" + mFileItems.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        super.writeToParcel(dest, flags);
        dest.writeTypedList(mFileItems);
    }

    public static class FileShareInfoItem implements Parcelable, Serializable {
        private String displayName;

        /**
         * Keeps the Uri in string form. getUri parses it again on each call, and setUri(null)
         * stores null.
         */
        private String uriString;

        private String fileName;

        private long size;

        private String mimeType;

        public Uri getUri() {
            return uriString == null ? null : Uri.parse(uriString);
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setUri(Uri uri) {
            if (uri == null) {
                this.uriString = null;
            } else {
                this.uriString = uri.toString();
            }
        }

        /**
         * Also sets displayName, which no other method here sets or reads apart from the Parcel
         * code.
         */
        public void setFileName(String fileName) {
            this.fileName = fileName;
            this.displayName = fileName;
        }

        public String getFileName() {
            return fileName;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        public long getSize() {
            return size;
        }

        public String getMimeType() {
            return mimeType;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return uriString + " " + fileName + " " + size + " " + mimeType;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order here must match createItem, which reads the same five values
            // straight into the private fields.
            dest.writeString(displayName);
            dest.writeString(uriString);
            dest.writeString(fileName);
            dest.writeLong(size);
            dest.writeString(mimeType);
        }

        public static final Creator<FileShareInfoItem> CREATOR = new ItemCreator();

        static class ItemCreator implements Parcelable.Creator<FileShareInfoItem> {
            public FileShareInfoItem createItem(Parcel in) {
                FileShareInfoItem item = new FileShareInfoItem();
                item.displayName = in.readString();
                item.uriString = in.readString();
                item.fileName = in.readString();
                item.size = in.readLong();
                item.mimeType = in.readString();
                return item;
            }

            public FileShareInfoItem[] createArray(int size) {
                return new FileShareInfoItem[size];
            }

            @Override
            public FileShareInfoItem createFromParcel(Parcel in) {
                return createItem(in);
            }

            @Override
            public FileShareInfoItem[] newArray(int size) {
                return createArray(size);
            }
        }
    }
}
