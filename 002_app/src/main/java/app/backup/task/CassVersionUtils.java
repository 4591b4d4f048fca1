/*
 * Reads an integer version number from the application meta-data of two installed packages and
 * reports whether the first package's value is strictly greater than the second's.
 * getCassMetaVersion does each lookup through PackageManager and returns -1 whenever the lookup
 * fails. isCassVersionNewer treats -1 from either side as "cannot compare" and answers false.
 */
package app.backup.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BadParcelableException;
import android.os.Bundle;

import app.log.Logger2;

public class CassVersionUtils {

    private static final String TAG = "MeeTimeUtils";
    /**
     * 获取caas服务版本号的常量字段
     */
    private static final String META_DATA_CAASVERSION = "com.huawei.meetime.arch.caasversion";

    /**
     * 与老版本对比，判断meetime 版本是否高于hw voip
     *
     * @param context context
     * 判断是否为新版本
     */
    public static boolean isCassVersionNewer(Context context) {
        // A null context gives false, the same answer as an unknown or older version.
        if (context == null) {
            Logger2.error(TAG, "intiCassVersion context is null");
            return false;
        }
        int meeTimeCassVersion = getCassMetaVersion(context, "com.huawei.meetime");
        int hwVoipCassVersion = getCassMetaVersion(context, "com.huawei.hwvoipservice");
        Logger2.infoArgs(TAG,
            "meeTimeCassVersion =", meeTimeCassVersion, ",", "hwVoipServiceCassVersion =", hwVoipCassVersion);

        // 得到的版本号不等于-1，可以进行meetime版本和hw voip版本的对比
        boolean result = false;
        // Example: values 5 and 3 give true; 3 and 3 give false; -1 for either package gives
        // false, whatever the other value is.
        if (meeTimeCassVersion != -1 && hwVoipCassVersion != -1 && meeTimeCassVersion > hwVoipCassVersion) {
            result = true;
        }
        return result;
    }

    /**
     * 获取Caas Meta 版本号
     *
     * @param context context
     * @param packageName 包名
     * @return int 版本号
     */
    public static int getCassMetaVersion(Context context, String packageName) {
        if (context == null) {
            Logger2.error(TAG, "getCassMetaVersion context is null");
            return -1;
        }

        ApplicationInfo appInfo;
        try {
            // Without GET_META_DATA the returned ApplicationInfo carries no metaData bundle, and
            // the method would fall through to -1.
            final int getMetaData = PackageManager.GET_META_DATA;
            appInfo = context.getPackageManager().getApplicationInfo(packageName, getMetaData);

            Bundle data = appInfo.metaData;
            Logger2.debugArgs(TAG, "metaData:", data);
            if (data != null) {
                // Bundle.getInt returns 0 when the key is absent or holds a non-int value, so a
                // package without this entry reads as version 0, not -1.
                return data.getInt(META_DATA_CAASVERSION);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Logger2.error(TAG, "package manager exception");
        } catch (BadParcelableException ex) {
            Logger2.error(TAG, "BadParcelableException");
        } catch (NumberFormatException ex) {
            Logger2.error(TAG, "NumberFormatException");
        }

        return -1;
    }
}
