/*
 * Wraps one preview object and is the Parcel entry point for a share. Parcel data starts with the
 * share tag (5 text, 6 file), which ShareInfoCreator reads to choose TextShareInfo or
 * FileShareInfo. Their constructors call the Parcel constructor here, which reads the preview's
 * own tag and builds the matching preview; subclasses then read any trailing fields. Writing
 * mirrors this: subclasses write the share tag, then hand the preview to writeToParcel here.
 */
package android.instantshare;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The base class of shared information
 *
 */
public class BaseShareInfo implements Parcelable, Serializable {
    /**
     * Share tag, 5 or 6. The Parcel constructors do not set it, so createShare calls setType after
     * construction.
     */
    protected int type;

    private BasePreviewInfo preview;

    protected BaseShareInfo() {
    }

    protected BaseShareInfo(Parcel source) {
        // This second tag is the one the preview subclass wrote, for example 1 for a
        // MediaPreviewInfo. It is read after createShare has already consumed the share tag.
        int type = source.readInt();
        // the subclass object must be created according to type
        // instantiate the preview(sub-class) according to type
        switch (type) {
            case 1:
                preview = new MediaPreviewInfo(source);
                preview.setType(type);
                break;
            case 2:
                preview = new TxtPreviewInfo(source);
                preview.setType(type);
                break;
            case 3:
                preview = new TextPreviewInfo(source);
                preview.setType(type);
                break;
            default:
                throw new InfoException("TAG " + type + " not found!");
        }
    }

    public BasePreviewInfo getPreview() {
        return preview;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPreview(BasePreviewInfo preview) {
        this.preview = preview;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Both toString and writeToParcel need a preview to be set; with none set they throw
        // NullPointerException.
        return preview.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        preview.writeToParcel(dest, flags);
    }

    public static final Creator<BaseShareInfo> CREATOR = new ShareInfoCreator();

    /**
     * Unchecked, so it can escape createFromParcel, which declares no exceptions.
     */
    public static class InfoException extends RuntimeException {
        public InfoException(String msg) {
            super(msg);
        }
    }

    static class ShareInfoCreator implements Parcelable.Creator<BaseShareInfo> {
        public BaseShareInfo createShare(Parcel in) {
            BaseShareInfo share;
            int type = in.readInt();
            switch (type) {
                case 5:
                    share = new TextShareInfo(in);
                    share.setType(type);
                    break;
                case 6:
                    share = new FileShareInfo(in);
                    share.setType(type);
                    break;
                default:
                    throw new InfoException("MODULE " + type + " not found!");
            }
            return share;
        }

        public BaseShareInfo[] createArray(int size) {
            return new BaseShareInfo[size];
        }

        @Override
        public BaseShareInfo createFromParcel(Parcel in) {
            return createShare(in);
        }

        @Override
        public BaseShareInfo[] newArray(int size) {
            return createArray(size);
        }
    }
}
