/*
 * Reads and writes a HashMap field of an AutoParcelable as a size-prefixed block, using Parcel's
 * map encoding inside it. readHashMap jumps to the end of the block after reading, so later fields
 * stay aligned.
 */
package app.parcel;

import android.os.Parcel;

import autoparcel.ParcelLog;
import autoparcel.ParcelReader;
import autoparcel.ParcelWriter;
import autoparcel.TypeProcess;
import com.huawei.appgallery.coreservice.internal.support.parcelable.AutoParcelable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * hashMap type process
 */
public class HashMapTypeProcess implements TypeProcess<HashMap> {
    @Override
    public void readField(AutoParcelable autoParcelable, Field field, Parcel parcel, int intFlags,
                          Map<String, String> keyMap)
            throws IllegalAccessException {
        // The loader comes from the runtime class of the object being filled, not from the field's
        // declaring class or any annotation as in BundleTypeProcess.
        ClassLoader loader = autoParcelable.getClass().getClassLoader();
        field.set(autoParcelable, readHashMap(parcel, intFlags, loader));
    }


    @SuppressWarnings("rawtypes")
    public final HashMap readHashMap(Parcel parcel, int intFlags, ClassLoader loader) {
        int length = ParcelReader.readSize(parcel, intFlags);
        int position = parcel.dataPosition();
        HashMap m = null;
        // A zero size returns null without moving the position.
        if (length != 0) {
            try {
                m = parcel.readHashMap(loader);
            } catch (Exception e) {
                // Only a fixed message is logged, without the exception text, and m stays null.
                ParcelLog.LOG.error("HashMapTypeProcess", "can not read map");
            }
            // Seeking to position + length skips any bytes left unread after a failed or partial
            // read.
            parcel.setDataPosition(position + length);
        }
        return m;
    }

    @Override
    public void writeField(Parcel parcel, Field field, int intFlags, HashMap object, int mask1,
                           boolean autoAdapt) {
        if (object != null) {
            int sizePos = ParcelWriter.beginWrite(parcel, intFlags);
            parcel.writeMap(object);
            ParcelWriter.endWrite(parcel, sizePos);
        } else if (autoAdapt) {
            // A null map with autoAdapt writes a zero-size header, which reads back as null.
            ParcelWriter.writeHeader(parcel, intFlags, 0);
        }
    }


}
