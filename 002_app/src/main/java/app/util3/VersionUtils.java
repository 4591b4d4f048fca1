package app.util3;

import app.util2.TabletResolver;
import java.io.File;
import android.content.pm.PackageManager;
import android.content.Context;
import android.os.Build;

import com.huawei.android.backup.service.utils.EmuiUtils;
import com.huawei.android.os.BuildEx;

import app.log.Logger2;

/**
 * VersionUtils类：版本的判断
 */
public class VersionUtils {
    private static final String TAG = "VersionUtils";

    /**
     * get Emui Api Level (if not is emui, return 0)
     *
     * @param context context
     * @return int(emui Level)
     */
    public static int getEmuiApiLevel(Context context) {
        // Returns 0 whenever EmuiUtils.isEmui is false, without asking for the level.
        if (!EmuiUtils.isEmui(context)) {
            return 0;
        }
        int emuiApiLevel = EmuiUtils.getEmuiApiLevel();
        Logger2.infoParts(TAG, "EmuiApiLevel : ", emuiApiLevel);
        return emuiApiLevel;
    }

    /**
     * is a Emui version which is above Emui9.0
     *
     * @param context context
     * @return is a EMUI version which is above EMUI9.0
     */
    public static boolean isEmuiAbove9(Context context) {
        // Both checks are strict: SDK_INT must be above 28, so Android 9 itself fails, and
        // EMUI_SDK_INT must be above 25.
        return EmuiUtils.isEmui(context)
            && Build.VERSION.SDK_INT > Build.VERSION_CODES.P
            && BuildEx.VERSION.EMUI_SDK_INT > Build.VERSION_CODES.N_MR1;
    }

    /**
     * Android9,Emui9.0
     *
     * @param mfv mfv
     * @return isTrue
     */
    public static boolean isAndroid9AndEmui25(boolean mfv) {
        // Unlike isEmuiAbove9, the EMUI_SDK_INT check is inclusive (at least 25), and the first
        // condition comes from the caller's flag. SDK_INT must still be above 28.
        return mfv && Build.VERSION.SDK_INT > Build.VERSION_CODES.P
            && BuildEx.VERSION.EMUI_SDK_INT >= Build.VERSION_CODES.N_MR1;
    }

    /**
     * is a Emui Version whose api level is 19 or above
     *
     * @param context context
     * @return is a EMUI version whose api level is 19 or above
     */
    public static boolean isEmuiApi19Plus(Context context) {
        boolean result = EmuiUtils.isEmui(context);
        // The level is read and logged even when isEmui is false; the result still needs both
        // checks.
        int emuiApiLevel = EmuiUtils.getEmuiApiLevel();
        Logger2.infoParts(TAG, "EmuiApiLevel : ", emuiApiLevel);
        return result && emuiApiLevel >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * 是否是 emui7.0 以上
     *
     * @param context context
     * @return isAbove
     */
    public static boolean isEmuiAndAboveNougat(Context context) {
        // && binds tighter than ?:, so this returns just the conjunction.
        return EmuiUtils.isEmui(context) && isApiAboveNougat() ? true : false;
    }

    /**
     * is a Emui which is Q version or above
     *
     * @param context context
     * @return is a EMUI which is Q version or above
     */
    public static boolean isEmuiAndQ(Context context) {
        return (EmuiUtils.isEmui(context)) && (isApiQOrAbove());
    }

    /**
     * Is Non-EMUI And P
     *
     * @param context context
     * @return boolean
     */
    public static boolean isNonEmuiAndP(Context context) {
        return (!EmuiUtils.isEmui(context)) && (isApiPOrAbove());
    }

    /**
     * is Android version which is above Android 7.0
     *
     * @return is Android version which is above Android 7.0
     */
    public static boolean isApiAboveNougat() {
        // Strictly above 24, so Android 7.0 itself gives false.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.N;
    }

    /**
     * 是否是 Android P 以上版本
     *
     * @return isApiPOrAbove
     */
    public static boolean isApiPOrAbove() {
        // Also true when the release string is exactly "P", whatever SDK_INT reports.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P || "P".equals(Build.VERSION.RELEASE);
    }

    /**
     * is a Android version which is Q version or above
     *
     * @return is a Android version which is Q version or above
     */
    public static boolean isApiQOrAbove() {
        // Also true for the release strings "Q" or "10", whatever SDK_INT reports.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            || "Q".equals(Build.VERSION.RELEASE)
            || "10".equals(Build.VERSION.RELEASE);
    }

    /**
     * is a Android version which is R version or above
     *
     * @return is a Android version which is R version or above
     */
    public static boolean isApiROrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
            || "R".equals(Build.VERSION.RELEASE)
            || "11".equals(Build.VERSION.RELEASE);
    }

    public static boolean isApiAboveR() {
        // Strictly above 30, so Android 11 gives false. Unlike isApiROrAbove, the release string
        // is not checked.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.R;
    }

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su"};

    public static boolean isTabletMode(Context context) {
        return TabletResolver.IS_TABLET;
    }

    /**
     * The device is rooted: an su binary is present.
     */
    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Other users' apps can be listed only with the user management permission.
     */
    public static boolean supportsUserQuery(Context context) {
        return context.checkSelfPermission("android.permission.MANAGE_USERS") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The security center that reports virus apps is installed.
     */
    public static boolean isVirusCheckSupported(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.huawei.systemmanager", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Wi-Fi scans are not throttled: before Android P, or on the vendor's system, which exempts
     * the clone.
     */
    public static boolean supportsFastScan(Context context) {
        return !isApiPOrAbove() || EmuiUtils.isEmui(context);
    }

    /**
     * The phone joins a hotspot by a network request, with no scan first (Android Q and later).
     */
    public static boolean isSupported(Context context) {
        return isApiQOrAbove();
    }

    public static boolean isNewWifiApi(Context context) {
        return isApiQOrAbove();
    }

    /**
     * Large app restores may wait until the transfer ends (Android R and later).
     */
    public static boolean isSupported() {
        return isApiROrAbove();
    }

    /**
     * The notes app takes the new memo format: it is installed on this phone.
     */
    public static boolean isNewVersion(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.huawei.notepad", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
