/*
 * Reads and writes a Boolean field of an AutoParcelable as one four-byte int in a Parcel.
 * readBoolean checks that the header carries size 4 before reading.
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
 * boolean type process
 */
public class BooleanTypeProcess implements TypeProcess<Boolean> {
    @Override
    public void readField(AutoParcelable autoParcelable, Field field, Parcel parcel, int intFlags,
                          Map<String, String> keyMap)
            throws IllegalAccessException {
        field.set(autoParcelable, readBoolean(parcel, intFlags));
    }


    /**
     * read boolean data
     *
     * @param parcel parcel
     * @param intFlags intFlags
     * @return boolean
     */
    public final boolean readBoolean(Parcel parcel, int intFlags) {
        ParcelReader.checkSize(parcel, intFlags, 4);
        // Any non-zero int reads as true, while writeField only ever writes 1 or 0.
        return parcel.readInt() != 0;
    }

    @Override
    public void writeField(Parcel parcel, Field field, int intFlags, Boolean object, int mask1,
                           boolean autoAdapt) {
        // A null Boolean writes nothing, not even a header, whatever autoAdapt says.
        if (object != null) {
            ParcelWriter.writeHeader(parcel, intFlags, 4);
            parcel.writeInt(object ? 1 : 0);
        }
    }


}
