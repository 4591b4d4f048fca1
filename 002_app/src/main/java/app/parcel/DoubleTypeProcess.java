/*
 * Reads and writes a Double field of an AutoParcelable as one eight-byte value. readDouble checks
 * that the header carries size 8 before reading.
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
 * double type process
 */
public class DoubleTypeProcess implements TypeProcess<Double> {
    @Override
    public void readField(AutoParcelable autoParcelable, Field field, Parcel parcel, int intFlags,
                          Map<String, String> keyMap)
            throws IllegalAccessException {
        field.set(autoParcelable, readDouble(parcel, intFlags));
    }


    /**
     * read double data
     *
     * @param parcel parcel
     * @param intFlags intFlags
     * @return double
     */
    public final double readDouble(Parcel parcel, int intFlags) {
        ParcelReader.checkSize(parcel, intFlags, 8);
        // The value is read directly after the size check, so the header must have declared
        // exactly the eight bytes that writeField declares.
        return parcel.readDouble();
    }

    @Override
    public void writeField(Parcel parcel, Field field, int intFlags, Double object, int mask1,
                           boolean autoAdapt) {
        // A null Double writes nothing at all, with or without autoAdapt.
        if (object != null) {
            ParcelWriter.writeHeader(parcel, intFlags, 8);
            parcel.writeDouble(object);
        }
    }


}
