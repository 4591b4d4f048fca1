/*
 * Reads and writes a Long field of an AutoParcelable as one eight-byte value. readLong checks that
 * the header carries size 8 before reading.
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
 * long type process
 */
public class LongTypeProcess implements TypeProcess<Long> {
    @Override
    public void readField(AutoParcelable autoParcelable, Field field, Parcel parcel, int intFlags,
                          Map<String, String> keyMap)
            throws IllegalAccessException {
        field.set(autoParcelable, readLong(parcel, intFlags));
    }


    /**
     * read long data
     *
     * @param parcel parcel
     * @param intFlags intFlags
     * @return long
     */
    public final long readLong(Parcel parcel, int intFlags) {
        ParcelReader.checkSize(parcel, intFlags, 8);
        // The long is read directly after the size check; writeField declares the same eight
        // bytes.
        return parcel.readLong();
    }

    @Override
    public void writeField(Parcel parcel, Field field, int intFlags, Long object, int mask1,
                           boolean autoAdapt) {
        // A null Long writes nothing at all, with or without autoAdapt.
        if (object != null) {
            ParcelWriter.writeHeader(parcel, intFlags, 8);
            parcel.writeLong(object);
        }
    }


}
