/*
 * Encodes field headers as either a single int or a marker int followed by the size. beginWrite
 * and endWrite must be used as a pair around a payload whose size is unknown beforehand.
 */
package autoparcel;

import android.os.Parcel;

/**
 * Field headers of an AutoParcelable: one int holding the field id in its low 16 bits and the
 * payload size in its high 16 bits. A payload of 0xFFFF bytes or more is written as the marker
 * 0xFFFF in the high bits, followed by an int with the real size.
 */
public final class ParcelWriter {
    private static final int LONG_SIZE_MARKER = 0xFFFF0000;

    private static final int MAX_SHORT_SIZE = 0xFFFF;

    private ParcelWriter() {
    }

    public static void writeHeader(Parcel parcel, int id, int size) {
        // A size of exactly 0xFFFF is written long too, because a short header with those high
        // bits would read back as the marker.
        if (size >= MAX_SHORT_SIZE) {
            parcel.writeInt(LONG_SIZE_MARKER | id);
            parcel.writeInt(size);
        } else {
            // id must fit in 16 bits, or it would spill into the size. Size 8 for field 3 gives
            // 0x00080003.
            parcel.writeInt((size << 16) | id);
        }
    }

    /**
     * Starts a field whose size is known only after its payload: a long header with room for the
     * size.
     *
     * @param parcel the parcel
     * @param id the field's id
     * @return where the payload starts, for endWrite
     */
    public static int beginWrite(Parcel parcel, int id) {
        parcel.writeInt(LONG_SIZE_MARKER | id);
        // A placeholder size, overwritten by endWrite.
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /**
     * Fills in the size of a field begun with beginWrite, now that its payload is written.
     *
     * @param parcel the parcel
     * @param start what beginWrite returned
     */
    public static void endWrite(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // start - 4 is the placeholder int that beginWrite wrote just before the payload.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        // Returns to the end of the payload so that writing goes on after it.
        parcel.setDataPosition(end);
    }
}
