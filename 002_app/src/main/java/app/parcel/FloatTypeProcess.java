/*
 * Reads and writes a Float field of an AutoParcelable as one four-byte value. readFloat checks
 * that the header carries size 4 before reading.
 */
package app.parcel;

import android.os.Parcel;

import autoparcel.ParcelReader;
import autoparcel.ParcelWriter;
import autoparcel.TypeProcess;
import com.huawei.appgallery.coreservice.internal.support.parcelable.AutoParcelable;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * float type process
 */
public class FloatTypeProcess implements TypeProcess<Float> {
    @Override
    public void readField(AutoParcelable autoParcelable, Field field, Parcel parcel, int intFlags,
                          Map<String, String> keyMap)
            throws IllegalAccessException {
        field.set(autoParcelable, readFloat(parcel, intFlags));
    }


    /**
     * read float data
     *
     * @param parcel parcel
     * @param intFlags intFlags
     * @return float
     */
    public final float readFloat(Parcel parcel, int intFlags) {
        ParcelReader.checkSize(parcel, intFlags, 4);
        // The value follows the checked header directly; writeField declares the same four bytes.
        return parcel.readFloat();
    }

    @Override
    public void writeField(Parcel parcel, Field field, int intFlags, Float object, int mask1,
                           boolean autoAdapt) {
        // A null Float writes nothing at all, with or without autoAdapt.
        if (object != null) {
            ParcelWriter.writeHeader(parcel, intFlags, 4);
            parcel.writeFloat(object);
        }
    }


}
