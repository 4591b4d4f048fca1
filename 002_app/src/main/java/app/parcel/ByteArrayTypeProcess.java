/*
 * Reads and writes a byte array field of an AutoParcelable as a size-prefixed block. readByteArray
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
 * byte array type process
 */
public class ByteArrayTypeProcess implements TypeProcess<byte[]> {
    @Override
    public void readField(AutoParcelable autoParcelable, Field field, Parcel parcel, int intFlags,
                          Map<String, String> keyMap)
            throws IllegalAccessException {
        field.set(autoParcelable, readByteArray(parcel, intFlags));
    }


    /**
     * read byte array data
     *
     * @param parcel parcel
     * @param intFlags intFlags
     * @return byte array
     */
    public final byte[] readByteArray(Parcel parcel, int intFlags) {
        int length = ParcelReader.readSize(parcel, intFlags);
        int start = parcel.dataPosition();
        // Starts as an empty array. A zero size or a caught read failure therefore returns an
        // empty array, not null, unlike the binder and bundle readers.
        byte[] result = {};
        if (length != 0) {
            try {
                result = parcel.createByteArray();
            } catch (Exception e) {
                ParcelLog.LOG.error("ByteArrayTypeProcess", "error readByteArray:" + e.getMessage());
            }
            // The block end is computed from the recorded size, so a partly consumed or failed
            // read still leaves the position aligned.
            parcel.setDataPosition(start + length);
        }
        return result;
    }

    @Override
    public void writeField(Parcel parcel, Field field, int intFlags, byte[] object, int mask1,
                           boolean autoAdapt) {
        if (object != null) {
            int sizePos = ParcelWriter.beginWrite(parcel, intFlags);
            parcel.writeByteArray(object);
            ParcelWriter.endWrite(parcel, sizePos);
        } else if (autoAdapt) {
            ParcelWriter.writeHeader(parcel, intFlags, 0);
        }
    }


}
