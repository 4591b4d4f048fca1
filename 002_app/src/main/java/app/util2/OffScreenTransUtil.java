/*
 * Gathers power and screen helpers for transfers with the screen off. It checks and requests
 * exemption from battery optimization, can wake the screen, and clears the keep-screen-on window
 * flag. isSupportAllOffScreen returns a fixed false, and isEnabled, isOffScreenEnabled and
 * wakeUpAndUnlock all follow that answer. The other public methods are thin aliases that forward
 * to these.
 */
package app.util2;

import android.view.WindowManager;
import android.provider.Settings;
import android.net.Uri;
import android.content.Intent;
import android.content.ActivityNotFoundException;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import app.resources.BackupAppManager;
import app.log.Logger2;
import com.huawei.android.backup.service.utils.BackupUtils;

public class OffScreenTransUtil {
    /**
     * 电池优化
     *
     * @param ctx Context
     * @return boolean
     */
    public static boolean isBatteryOptimizationIgnored(Context ctx) {
        if (ctx == null) {
            Logger2.error("OffScreenTransUtil", "ctx is null");
            return false;
        }
        // Below Android M there is no battery optimization to ignore, so the result stays true;
        // from M on it is false unless the power service answers true.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Object obj = ctx.getSystemService(Context.POWER_SERVICE);
            boolean isIgnored = false;
            // If the service is not a PowerManager, isIgnored stays false.
            if (obj instanceof PowerManager) {
                PowerManager pManager = (PowerManager) obj;
                isIgnored = pManager.isIgnoringBatteryOptimizations(ctx.getPackageName());
                Logger2.infoDetails("OffScreenTransUtil", "isIgnoringBatteryOptimizations : ", isIgnored);
            }
            result = isIgnored;
        } else {
            Logger2.debug("OffScreenTransUtil", "Build.VERSION.SDK_INT < Build.VERSION_CODES.M ");
        }

        return result;
    }

    /**
     * 判断是否支持息屏传输
     *
     * @return boolean
     */
    public static boolean isSupportAllOffScreen() {
        // Returns false, which isEnabled and isOffScreenEnabled pass on.
        return false;
    }

    /**
     * 息屏时亮屏锁屏
     *
     * @param ctx Context
     */
    @SuppressWarnings("deprecation")
    public static void wakeUpAndUnlock(Context ctx) {
        if (ctx == null) {
            Logger2.error("OffScreenTransUtil", "ctx is null wakeUpAndUnlock fail");
            return;
        }
        if (!BackupUtils.isHwPhone(BackupAppManager.getInstance().getApplication())) {
            Logger2.debug("OffScreenTransUtil", "is not hwPhone don't need wakeUpAndUnlock");
            return;
        }
        if (!isSupportAllOffScreen()) {
            Logger2.debug("OffScreenTransUtil", "is not SupportAllOffScreen don't need wakeUpAndUnlock");
            return;
        }
        Logger2.debug("OffScreenTransUtil", "wakeUpAndUnlock start");
        Object obj = ctx.getSystemService(Context.POWER_SERVICE);
        if (obj instanceof PowerManager) {
            PowerManager pm = (PowerManager) obj;
            // ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is acquired; releasing it at
            // once leaves the screen to time out as usual.
            PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
            lock.acquire();
            lock.release();
        }
    }

    /**
     * Same result as isSupportAllOffScreen; isOffScreenEnabled forwards to this in turn.
     */
    public static boolean isEnabled() {
        return isSupportAllOffScreen();
    }

    public static boolean isOffScreenEnabled() {
        return isEnabled();
    }

    /**
     * Alias for isBatteryOptimizationIgnored, with the same null handling.
     */
    public static boolean isIgnoringBatteryOptimizations(Context ctx) {
        return isBatteryOptimizationIgnored(ctx);
    }

    /**
     * Asks the user to let the clone run without battery optimization.
     *
     * @param activity the screen that asks
     */
    public static void requestIgnoreBatteryOptimizations(Activity activity) {
        // Opens the system prompt for this package; on a device without that screen the failure is
        // only logged. The activity must not be null, since it is used before the try.
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
            Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger2.error("OffScreenTransUtil", "no battery optimization screen");
        }
    }

    /**
     * Lets the screen turn off again once the transfer no longer needs it on.
     *
     * @param activity the transfer screen
     */
    public static void release(Activity activity) {
        // Clears only the flag, so it has no effect unless FLAG_KEEP_SCREEN_ON was set on the
        // window.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Alias for release.
     */
    public static void clearKeepScreenOn(Activity activity) {
        release(activity);
    }
}
