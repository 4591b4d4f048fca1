package autoparcel;

import android.os.Parcel;

import com.huawei.appgallery.coreservice.internal.support.parcelable.AutoParcelable;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Reads and writes the fields of one value type of an AutoParcelable. Each field is stored
 * with a header naming its id and size (see ParcelWriter).
 *
 * @param <T> the value type
 */
public interface TypeProcess<T> {
    /**
     * Reads the field whose header was just read.
     *
     * @param autoParcelable the object being filled
     * @param field its field
     * @param parcel the parcel, positioned after the header
     * @param header the field's header
     * @param keyMap names of map keys, for map fields
     * @throws IllegalAccessException when the field cannot be set
     */
    void readField(AutoParcelable autoParcelable, Field field, Parcel parcel, int header, Map<String, String> keyMap)
        throws IllegalAccessException;

    /**
     * Writes a field with its header.
     *
     * @param parcel the parcel
     * @param field its field
     * @param id the field's id
     * @param value its value, may be null
     * @param flags the parcel's write flags
     * @param autoAdapt whether a null value is written as an empty field
     */
    void writeField(Parcel parcel, Field field, int id, T value, int flags, boolean autoAdapt);
}
