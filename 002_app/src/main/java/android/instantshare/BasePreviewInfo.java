/*
 * Holds the text fields common to every share preview and marshals them through an Android Parcel
 * or Java serialization. In a Parcel, a preview starts with an int type tag written by the
 * concrete subclass. Sender, type name, content and source follow in a fixed order, and then any
 * subclass fields. PreviewInfoCreator reads the tag, builds the matching subclass so its Parcel
 * constructor reads the rest, and then stores the tag with setType.
 */
package android.instantshare;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The base class of preview information
 *
 */
public class BasePreviewInfo implements Parcelable, Serializable {

    /**
     * Tag that picks the subclass when reading a Parcel: 1 media, 2 txt, 3 text. The Parcel
     * constructors do not set it, so readers call setType after construction.
     */
    protected int mType;

    private String mSender;

    private String mTypeName;

    private String mContent;

    private String mSource;

    protected BasePreviewInfo() {
    }

    /**
     * Reads the four strings in the order writeToParcel writes them; the caller must already have
     * consumed the type tag.
     */
    protected BasePreviewInfo(Parcel source) {
        mSender = source.readString();
        mTypeName = source.readString();
        mContent = source.readString();
        mSource = source.readString();
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setSource(String source) {
        this.mSource = source;
    }

    public String getSource() {
        return mSource;
    }

    public void setSender(String sender) {
        this.mSender = sender;
    }

    public String getSender() {
        return this.mSender;
    }

    public void setTypeName(String typeName) {
        this.mTypeName = typeName;
    }

    public String getTypeName() {
        return mTypeName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "mSender=" + mSender + ", mType=" + mTypeName + ", mContent=" + mContent + ", mSource=" + mSource;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes no type tag. Subclasses write it before calling this method, which keeps the tag
        // ahead of these strings as the creators expect.
        dest.writeString(mSender);
        dest.writeString(mTypeName);
        dest.writeString(mContent);
        dest.writeString(mSource);
    }

    public static final Creator<BasePreviewInfo> CREATOR = new PreviewInfoCreator();

    static class PreviewInfoCreator implements Parcelable.Creator<BasePreviewInfo> {
        public BasePreviewInfo createPreview(Parcel in) {
            BasePreviewInfo preview;
            // The leading tag is read first, for example 3 for a TextPreviewInfo, and the chosen
            // constructor then reads the base strings. Any tag other than 1, 2 or 3 throws
            // InfoException.
            int type = in.readInt();
            switch (type) {
                case 1:
                    preview = new MediaPreviewInfo(in);
                    preview.setType(type);
                    break;
                case 2:
                    preview = new TxtPreviewInfo(in);
                    preview.setType(type);
                    break;
                case 3:
                    preview = new TextPreviewInfo(in);
                    preview.setType(type);
                    break;
                default:
                    throw new BaseShareInfo.InfoException("TAG " + type + " not found!");
            }
            return preview;
        }

        public BasePreviewInfo[] createArray(int size) {
            return new BasePreviewInfo[size];
        }

        @Override
        public BasePreviewInfo createFromParcel(Parcel in) {
            return createPreview(in);
        }

        @Override
        public BasePreviewInfo[] newArray(int size) {
            return createArray(size);
        }
    }
}
