/*
 * Reads and writes an Integer field of an AutoParcelable as one four-byte int. readInt checks that
 * the header carries size 4 before reading.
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
 * integer type process
 */
public class IntegerTypeProcess implements TypeProcess<Integer> {
    @Override
    public void readField(AutoParcelable autoParcelable, Field field, Parcel parcel, int intFlags,
                          Map<String, String> keyMap)
            throws IllegalAccessException {
        field.set(autoParcelable, readInt(parcel, intFlags));
    }


    /**
     * read int data
     *
     * @param parcel parcel
     * @param intFlags intFlags
     * @return int
     */
    public final int readInt(Parcel parcel, int intFlags) {
        ParcelReader.checkSize(parcel, intFlags, 4);
        // The int is read directly after the size check; writeField declares the same four bytes.
        return parcel.readInt();
    }

    @Override
    public void writeField(Parcel parcel, Field field, int intFlags, Integer object, int mask1,
                           boolean autoAdapt) {
        // A null Integer writes nothing at all, with or without autoAdapt.
        if (object != null) {
            ParcelWriter.writeHeader(parcel, intFlags, 4);
            parcel.writeInt(object);
        }
    }


}
