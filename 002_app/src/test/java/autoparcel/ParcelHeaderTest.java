/*
 * Round-trips field headers through a real Parcel: ParcelWriter writes them, the test rewinds to
 * position 0, and ParcelReader reads them back in the same order. The field id sits in the low 16
 * bits of each header int, and readSize returns the size and leaves the position at the payload.
 */
package autoparcel;

import android.app.Application;
import android.os.BadParcelableException;
import android.os.Parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParcelHeaderTest {
    /** Short sizes live in the header; large ones and begin/end fields carry an extra size int. */
    @Test
    public void headersRoundTrip() {
        Parcel parcel = Parcel.obtain();
        try {
            ParcelWriter.writeHeader(parcel, 3, 8);
            ParcelWriter.writeHeader(parcel, 4, 70000);
            // beginWrite returns the position that endWrite needs so it can fill in the size once
            // the payload is written.
            int start = ParcelWriter.beginWrite(parcel, 5);
            parcel.writeInt(1);
            parcel.writeInt(2);
            parcel.writeInt(3);
            ParcelWriter.endWrite(parcel, start);

            parcel.setDataPosition(0);
            int header = parcel.readInt();
            assertEquals(3, header & 0xFFFF);
            assertEquals(8, ParcelReader.readSize(parcel, header));
            header = parcel.readInt();
            assertEquals(4, header & 0xFFFF);
            assertEquals(70000, ParcelReader.readSize(parcel, header));
            header = parcel.readInt();
            assertEquals(5, header & 0xFFFF);
            // Three 4-byte ints lie between beginWrite and endWrite, so the recorded size is 12.
            assertEquals(12, ParcelReader.readSize(parcel, header));
            assertEquals(1, parcel.readInt());
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void wrongPayloadSizeIsRejected() {
        Parcel parcel = Parcel.obtain();
        try {
            ParcelWriter.writeHeader(parcel, 7, 4);
            parcel.setDataPosition(0);
            int header = parcel.readInt();
            try {
                // The header says 4 bytes but the caller expects 8, so checkSize must throw.
                ParcelReader.checkSize(parcel, header, 8);
                fail("an int field read as a long must fail");
            } catch (BadParcelableException expected) {
                // sizes differ
            }
        } finally {
            parcel.recycle();
        }
    }
}
