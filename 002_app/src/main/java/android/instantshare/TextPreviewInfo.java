/*
 * Text preview (tag 3) that appends one more string, mActualContent, after the base fields. It is
 * kept apart from the base mContent and is written and read in that position.
 */
package android.instantshare;

import android.os.Parcel;

/**
 * The class of preview information for share text
 *
 */
public class TextPreviewInfo extends BasePreviewInfo {

    private String mActualContent;

    public TextPreviewInfo() {
        mType = 3;
    }

    protected TextPreviewInfo(Parcel source) {
        super(source);
        mActualContent = source.readString();
    }

    public void setActualContent(String content) {
        this.mActualContent = content;
    }

    public String getActualContent() {
        return mActualContent;
    }

    @Override
    public String toString() {
        return super.toString() + ", mActualContent=" + mActualContent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tag goes first so that PreviewInfoCreator or BaseShareInfo can pick this class
        // before reading the base strings.
        dest.writeInt(mType);
        super.writeToParcel(dest, flags);
        dest.writeString(mActualContent);
    }
}
