/*
 * Reads and writes a Bundle field of an AutoParcelable as a size-prefixed block in a Parcel.
 * readField picks a class loader from the field's EnableAutoParcel annotation. readBundle reads
 * the bundle with that loader, then jumps to the end of the block. writeField brackets writeBundle
 * with beginWrite and endWrite, and for null writes a zero-size header only when autoAdapt is set.
 */
package app.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import autoparcel.ClassLoaderUtils;
import autoparcel.ParcelLog;
import autoparcel.ParcelReader;
import autoparcel.ParcelWriter;
import autoparcel.TypeProcess;
import com.huawei.appgallery.coreservice.internal.support.parcelable.AutoParcelable;
import com.huawei.appgallery.coreservice.internal.support.parcelable.EnableAutoParcel;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * bundle type process
 */
public class BundleTypeProcess implements TypeProcess<Bundle> {
    @Override
    public void readField(AutoParcelable autoParcelable, Field field, Parcel parcel, int intFlags,
                          Map<String, String> keyMap)
            throws IllegalAccessException {
        Class subClass = field.getAnnotation(EnableAutoParcel.class).subClass();
        ClassLoader loader;
        // The declaring class of the field supplies the loader unless subClass is a Parcelable
        // type and useClassLoader is false; only then is subClass's own loader used. For example,
        // a Parcelable subClass with useClassLoader true still loads through the declaring class.
        if (subClass == null || !Parcelable.class.isAssignableFrom(subClass)) {
            loader = ClassLoaderUtils.getClassLoader(field.getDeclaringClass());
        } else if (field.getAnnotation(EnableAutoParcel.class).useClassLoader()) {
            loader = ClassLoaderUtils.getClassLoader(field.getDeclaringClass());
        } else {
            loader = ClassLoaderUtils.getClassLoader(subClass);
        }
        field.set(autoParcelable, readBundle(parcel, intFlags, loader));
    }


    /**
     * read bundle data
     *
     * @param parcel parcel
     * @param intFlags intFlags
     * @param classLoader classLoader
     * @return Bundle
     */
    public final Bundle readBundle(Parcel parcel, int intFlags, ClassLoader classLoader) {
        int length = ParcelReader.readSize(parcel, intFlags);
        int start = parcel.dataPosition();
        Bundle bundle = null;
        // A zero size yields null without moving the position past the size.
        if (length != 0) {
            try {
                bundle = parcel.readBundle(classLoader);
            } catch (Exception e) {
                ParcelLog.LOG.error("BundleTypeProcess", "error readBundle:" + e.getMessage());
            }
            // Skipping to start + length keeps the next field aligned even when readBundle threw
            // and null is returned.
            parcel.setDataPosition(start + length);
        }
        return bundle;
    }

    @Override
    public void writeField(Parcel parcel, Field field, int intFlags, Bundle object, int mask1,
                           boolean autoAdapt) {
        if (object != null) {
            int sizePos = ParcelWriter.beginWrite(parcel, intFlags);
            parcel.writeBundle(object);
            ParcelWriter.endWrite(parcel, sizePos);
        } else if (autoAdapt) {
            ParcelWriter.writeHeader(parcel, intFlags, 0);
        }
    }


}
