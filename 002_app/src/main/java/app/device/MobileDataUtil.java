/*
 * Re-enables mobile data on request. When the static flag is set, restoreMobileData asks
 * TelephonyManager to enable data connectivity, logs the boolean it gets back and clears the flag.
 */
package app.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import nearby.common.NearbyLog;

public class MobileDataUtil {

    public static boolean sIsNeedRestoreMobileDataStatus;

    public static void restoreMobileData(Context context) {
        NearbyLog.debug("MobileDataUtil", "enter restroreMobileDate, sIsNeedRestoreMobileDataStatus is: " + sIsNeedRestoreMobileDataStatus);
        if (sIsNeedRestoreMobileDataStatus) {
            boolean result = ((TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE)).enableDataConnectivity();
            NearbyLog.debug("MobileDataUtil", "restroreMobileDate result is: " + result);
            // The flag is cleared whether the call returned true or false, so a failed attempt is
            // not retried until the flag is set again.
            sIsNeedRestoreMobileDataStatus = false;
        }
    }
}
