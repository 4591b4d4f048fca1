/*
 * Reads and writes an IBinder field of an AutoParcelable as a size-prefixed block in a Parcel.
 * readBinder reads the size, reads a strong binder, then jumps to the end of the block. writeField
 * wraps writeStrongBinder between ParcelWriter.beginWrite and endWrite. For a null value it writes
 * a zero-size header only when autoAdapt is set.
 */
package app.parcel;

import android.os.IBinder;
import android.os.Parcel;

import autoparcel.ParcelLog;
import autoparcel.ParcelReader;
import autoparcel.ParcelWriter;
import autoparcel.TypeProcess;
import com.huawei.appgallery.coreservice.internal.support.parcelable.AutoParcelable;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * binder type process
 */
public class BinderTypeProcess implements TypeProcess<IBinder> {
    @Override
    public void readField(AutoParcelable autoParcelable, Field field, Parcel parcel, int intFlags,
                          Map<String, String> keyMap)
            throws IllegalAccessException {
        field.set(autoParcelable, readBinder(parcel, intFlags));
    }


    /**
     * read binder data
     *
     * @param parcel parcel
     * @param intFlags intFlags
     * @return IBinder
     */
    public static IBinder readBinder(Parcel parcel, int intFlags) {
        int length = ParcelReader.readSize(parcel, intFlags);
        int start = parcel.dataPosition();
        IBinder iBinder = null;
        // A zero size means no binder follows, so null is returned and the position stays just
        // after the size.
        if (length != 0) {
            try {
                iBinder = parcel.readStrongBinder();
            } catch (Exception e) {
                ParcelLog.LOG.error("BinderTypeProcess", "error readBinder:" + e.getMessage());
            }
            // Seeking to start + length, rather than relying on what readStrongBinder consumed,
            // keeps later fields aligned. After a caught exception the block is still skipped and
            // null is returned.
            parcel.setDataPosition(start + length);
        }
        return iBinder;
    }

    @Override
    public void writeField(Parcel parcel, Field field, int intFlags, IBinder object, int mask1,
                           boolean autoAdapt) {
        if (object != null) {
            int sizePos = ParcelWriter.beginWrite(parcel, intFlags);
            parcel.writeStrongBinder(object);
            ParcelWriter.endWrite(parcel, sizePos);
        } else if (autoAdapt) {
            ParcelWriter.writeHeader(parcel, intFlags, 0);
        }
    }


}
