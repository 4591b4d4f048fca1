/*
 * Decodes the header layout produced by ParcelWriter, in step with it.
 */
package autoparcel;

import android.os.BadParcelableException;
import android.os.Parcel;

/**
 * Reads the field headers that ParcelWriter writes.
 */
public final class ParcelReader {
    private static final int LONG_SIZE_MARKER = 0xFFFF0000;

    private ParcelReader() {
    }

    /**
     * The payload size of the field whose header was read; for a long header the size is read
     * from the parcel.
     *
     * @param parcel the parcel, positioned after the header
     * @param header the header
     * @return the payload size in bytes
     */
    public static int readSize(Parcel parcel, int header) {
        // For a long header, the size is the int after the header, so readSize must run exactly
        // once per header to keep the parcel position right.
        if ((header & LONG_SIZE_MARKER) == LONG_SIZE_MARKER) {
            return parcel.readInt();
        }
        // Short headers keep the size in the high 16 bits: 0x00080003 gives size 8 for field 3.
        return (header >>> 16) & 0xFFFF;
    }

    /**
     * Reads the size and checks that the payload has the size its type needs.
     *
     * @throws BadParcelableException when the sizes differ
     */
    public static void checkSize(Parcel parcel, int header, int expected) {
        int size = readSize(parcel, header);
        if (size != expected) {
            // The field id in the message comes from the header's low 16 bits.
            throw new BadParcelableException("field " + (header & 0xFFFF) + " has size " + size
                + ", expected " + expected);
        }
    }
}
