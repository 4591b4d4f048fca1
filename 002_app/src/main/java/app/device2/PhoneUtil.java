/*
 * Tells whether the device maker is Huawei, comparing Build.MANUFACTURER case-insensitively.
 */
package app.device2;

import android.content.Context;
import android.os.Build;

/**
 * What kind of phone this is.
 */
public class PhoneUtil {
    /**
     * A phone made by Huawei, whose own contacts sit under the Huawei phone account type.
     */
    public static boolean isHuaweiPhone(Context context) {
        // A null Context gives false even on such a device.
        return context != null && "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
