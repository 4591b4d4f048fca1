/*
 * Reads and writes an int array field of an AutoParcelable as a size-prefixed block. readIntArray
 * jumps to the end of the block after reading, so the next field starts at the right offset.
 */
package app.parcel;

import android.os.Parcel;

import autoparcel.ParcelLog;
import autoparcel.ParcelReader;
import autoparcel.ParcelWriter;
import autoparcel.TypeProcess;
import com.huawei.appgallery.coreservice.internal.support.parcelable.AutoParcelable;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * integer array type process
 */
public class IntegerArrayTypeProcess implements TypeProcess<int[]> {
    @Override
    public void readField(AutoParcelable autoParcelable, Field field, Parcel parcel, int intFlags,
                          Map<String, String> keyMap)
            throws IllegalAccessException {
        field.set(autoParcelable, readIntArray(parcel, intFlags));
    }


    /**
     * read integer array
     *
     * @param parcel parcel
     * @param intFlags intFlags
     * @return int array
     */
    public final int[] readIntArray(Parcel parcel, int intFlags) {
        int length = ParcelReader.readSize(parcel, intFlags);
        int start = parcel.dataPosition();
        // Starts as an empty array, so a zero size or a caught read failure returns an empty
        // array, not null.
        int[] result = {};

        if (length != 0) {
            try {
                result = parcel.createIntArray();
            } catch (Exception e) {
                ParcelLog.LOG.error("IntegerArrayTypeProcess", "error readIntArray:" + e.getMessage());
            }
            // Seeking by the recorded size, not by what createIntArray consumed, keeps later
            // fields aligned after a failure.
            parcel.setDataPosition(start + length);
        }
        return result;
    }

    @Override
    public void writeField(Parcel parcel, Field field, int intFlags, int[] object, int mask1,
                           boolean autoAdapt) {
        if (object != null) {
            int sizePos = ParcelWriter.beginWrite(parcel, intFlags);
            parcel.writeIntArray(object);
            ParcelWriter.endWrite(parcel, sizePos);
        } else if (autoAdapt) {
            // A null array with autoAdapt writes a zero-size header, which readIntArray turns back
            // into an empty array.
            ParcelWriter.writeHeader(parcel, intFlags, 0);
        }
    }


}
