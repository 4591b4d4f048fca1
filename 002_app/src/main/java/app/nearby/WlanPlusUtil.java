/*
 * Reads and writes the smart network switching system setting so it can be switched off for a
 * while and switched back afterwards. closeWlanPlus records in the static wlanPlusClosed flag that
 * it turned the setting off, and restoreWlanPlus turns it back on only when that flag is set, so a
 * setting that was already off stays off. Both return at once when UiUtil.isAndroidPOrLater() is
 * true.
 */
package app.nearby;

import android.content.Context;
import android.provider.Settings;

import app.log.Logger2;

import app.resources.BackupAppManager;

import app.ui.UiUtil;

import com.huawei.android.backup.service.utils.BackupUtils;

/**
 * wlan+管理的Util类，封装了查询设备是否支持wlan+，设置wlan+状态
 *
 */
public class WlanPlusUtil {
    public static final String SMART_NETWORK_SWITCHING = "smart_network_switching";
    private static final String TAG = "WlanPlusUtil";
    /**
     * Shared by the whole process; true only between a close that changed the setting and the
     * matching restore.
     */
    public static boolean wlanPlusClosed = false;

    /**
     * 判断当前设备是否支持wlan+
     *
     * @return boolean true 支持, false 不支持
     */
    public static boolean isWlanPlusSupported() {
        return BackupUtils.supportsWlanPlus(BackupAppManager.getInstance().getApplication());
    }

    /**
     * 判断当前wlan+是否开启
     *
     * @param context Context
     * @return boolean true 开启, false 关闭
     */
    public static boolean isWlanPlusOn(Context context) {
        // When the setting has never been written, getInt returns -1, which is not 0, so an unset
        // value counts as on.
        final int defaultValue = -1;
        int wlanplusStatus = Settings.System.getInt(context.getContentResolver(),
            SMART_NETWORK_SWITCHING, defaultValue);
        Logger2.infoArgs(TAG, "Get wlan plus status:", wlanplusStatus);
        return wlanplusStatus != 0;
    }

    /**
     * 设置wlan+开关
     *
     * @param context Context
     * @param isOpen boolean
     */
    public static void setWlanPlus(Context context, boolean isOpen) {
        try {
            // Writing Settings.System needs the write-settings permission; failures are logged and
            // swallowed, so callers cannot tell whether the write took effect.
            Settings.System.putInt(context.getContentResolver(),
                SMART_NETWORK_SWITCHING,
                isOpen ? 1 : 0);
            Logger2.infoArgs(TAG, "put wlan plus status:", isOpen ? 1 : 0);
        } catch (SecurityException e) {
            Logger2.warn(TAG, "setWlanPlusStatus securityException");
        } catch (IllegalArgumentException e) {
            Logger2.warn(TAG, "setWlanPlusStatus IllegalArgumentException");
        } catch (Exception e) {
            Logger2.warn(TAG, "setWlanPlusStatus Exception");
        }
    }

    /**
     * 根据wlan+状态、是否支持，关闭wlan+开关
     *
     * @param context Context
     */
    public static void closeWlanPlus(Context context) {
        Logger2.info(TAG, "Try close wlanplus.");
        if (UiUtil.isAndroidPOrLater()) {
            Logger2.info(TAG, "emui 9.0 not need close wlan plus.");
            return;
        }
        // Only a close that finds the setting supported and on sets the flag.
        if (isWlanPlusSupported() && isWlanPlusOn(context)) {
            setWlanPlus(context, false);
            wlanPlusClosed = true;
        }
    }

    /**
     * 根据wlan+关闭记录，重新打开wlan+
     *
     * @param context Context
     */
    public static void restoreWlanPlus(Context context) {
        Logger2.info(TAG, "Try restore wlan plus.");
        if (UiUtil.isAndroidPOrLater()) {
            Logger2.info(TAG, "emui 9.0 not need resotre wlanplus.");
            return;
        }
        // Clearing the flag after the write makes a second restore do nothing.
        if (isWlanPlusSupported() && wlanPlusClosed) {
            setWlanPlus(context, true);
            wlanPlusClosed = false;
        }
    }

    /**
     * Same as restoreWlanPlus.
     */
    public static void restoreState(Context context) {
        restoreWlanPlus(context);
    }
}
