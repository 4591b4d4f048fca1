/*
 * Checks and changes the phone's cellular data, VPN and per-app Wi-Fi policy for the hotspot flow.
 * closeMobileData turns data off only when isMobileDataConnected says it is on, and records the
 * result in mobileDataClosed. restoreMobileData turns data back on only when that flag is true and
 * then clears it, so the two calls pair in that order. isMobileDataEnabled and
 * shouldRemindMobileData both delegate to isMobileDataConnected. The Wi-Fi restriction methods
 * read and clear a per-uid policy through the network policy manager, and are skipped when
 * BackupUtils.isAvailable is false or the API level is O or lower.
 */
package app.hotspot;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.systemmanager.netassistant.HwNetworkManager;

import appcontext.AppContext;
import app.log.Logger2;

import java.security.InvalidParameterException;

/**
 * 移动蜂窝数据Util
 *
 */
public class MobileDataUtil {
    /**
     * True only after closeMobileData's disable call succeeded, and until restoreMobileData runs.
     * If closeMobileData finds data already off, the flag keeps its previous value, so a second
     * close after a successful first one still leaves it true.
     */
    public static boolean mobileDataClosed = false;

    /**
     * 关闭移动数据
     *
     * @param context 上下文Context
     */
    public static void closeMobileData(Context context) {
        if (context == null) {
            return;
        }

        Logger2.info("MobileDataUtil", "entry closeMobileData...");
        // Skips the disable call when data is off, the SIM is not ready or the device has no
        // mobile network, so restoreMobileData will not later switch on data that was off.
        if (isMobileDataConnected(context)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            mobileDataClosed = telephonyManager.disableDataConnectivity();
            Logger2.infoParts("MobileDataUtil", "closeMobileData result is: ", mobileDataClosed);
        }
    }

    /**
     * 获取应用的uid
     *
     * @return 应用的uid
     */
    public static int getAppUid() {
        // The uid of this app, used as the key for the per-uid network policy in isWifiRestricted
        // and removeWifiRestrict.
        return AppContext.getInstance().getApplicationContext().getApplicationInfo().uid;
    }

    /**
     * 判断移动数据是否打开
     *
     * @param context 上下文Context
     * @return 是Enable否disable
     */
    public static boolean isMobileDataConnected(Context context) {
        // A null context is answered true, the opposite of every other failed check below, each of
        // which gives false.
        if (context == null) {
            Logger2.error("MobileDataUtil", "isMobileDataConnect:context is null");
            return true;
        }
        if (isWifiOnly(context)) {
            Logger2.info("MobileDataUtil", "isMobileDataConnect:wifi-only rom");
            return false;
        }

        // SIM卡未就绪时视为移动数据不可用
        if (!isSimReady(context)) {
            Logger2.info("MobileDataUtil", "SIM card state is not ready.");
            return false;
        }

        ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // 这里默认移动蜂窝数据网络不可用
        boolean isMobileAble = false;
        // Any exception from the query, not only InvalidParameterException, keeps the false
        // default.
        try {
            isMobileAble = connectivityManager.getMobileDataEnabled();
        } catch (InvalidParameterException ipe) {
            Logger2.error("MobileDataUtil", "getMobileDataEnabled error, InvalidParameterException!");
        } catch (Exception e) {
            Logger2.error("MobileDataUtil", "getMobileDataEnabled error !");
        }
        Logger2.infoParts("MobileDataUtil", "isMobileAble = ", isMobileAble);
        return isMobileAble;
    }

    /**
     * 判断当前手机卡是否处于可使用状态
     *
     * @param context 上下文Context
     * @return 是/否
     */
    public static boolean isSimReady(Context context) {
        Logger2.info("MobileDataUtil", "Check SIM card state.");
        // The context must not be null here. Only SIM_STATE_READY counts, so absent, locked or
        // unknown SIM states all give false.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        Logger2.infoParts("MobileDataUtil", "The mobile phone SIM state = ", simState);
        return simState == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * 判断当前活动网络是否为移动蜂窝网络
     *
     * @param context Context
     * @return 活动网络是否为移动蜂窝网络
     */
    public static boolean isWifiNetworkActive(Context context) {
        if (context == null) {
            return true;
        }
        ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        // API 29 and above read the active network's transports; older levels fall back to the
        // NetworkInfo type. Both branches return true only when the active network is cellular, so
        // on Wi-Fi the result is false. A null context returns true, and a missing
        // ConnectivityManager returns false.
        if (Build.VERSION.SDK_INT > 28) {
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 判断VPN是否打开
     *
     * @param context Context
     * @return 是/否
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isVpnEnabled(Context context) {
        // Below API 24 or with a null context the answer is false without any lookup. Otherwise
        // every network is scanned, and the first one with VPN transport returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context != null) {
            ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    Logger2.info("MobileDataUtil", "vpn is enable");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * isWifiOnly
     *
     * @param context 上下文Context
     * @return isWifiOnly
     */
    public static boolean isWifiOnly(Context context) {
        ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device whose ConnectivityManager does not support TYPE_MOBILE counts as Wi-Fi-only; a
        // null manager gives false.
        return connectivityManager != null && !connectivityManager
            .isNetworkSupported(ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * 检查WIFI是否被限制访问
     *
     * @return 是否被限制
     */
    public static boolean isWifiRestricted() {
        Context context = AppContext.getInstance().getApplicationContext();
        if (!BackupUtils.isAvailable(context) || Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            return false;
        }
        try {
            int uidPolicy = HwNetworkManager.getHwNetworkPolicyManager(context).getHwUidPolicy(getAppUid());
            // Only the bit with value 2 of the uid policy is tested. A policy of 3 gives 3 & 2 =
            // 2, so the app is restricted; a policy of 1 gives 0, so it is not.
            boolean wifiAvailable = (uidPolicy & 2) == 0;
            Logger2.infoParts("MobileDataUtil", "isWifiRestricted ", !wifiAvailable);
            return !wifiAvailable;
        } catch (NoClassDefFoundError exception) {
            Logger2.warn("MobileDataUtil", "isWifiRestricted no class find");
            return false;
        }
    }

    /**
     * Open the system VPN settings interface
     *
     * @param activity 用于启动设置页面的Activity
     * @return true:start vpn setting page Success
     */
    public static boolean openVpnSettings(Activity activity) {
        if (activity == null) {
            return false;
        }

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_VPN_SETTINGS);
        // NEW_TASK is set on the intent. A missing settings activity is reported as false rather
        // than thrown.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException activityNotFoundException) {
            Logger2.info("MobileDataUtil", "VPN settings activity not found");
            return false;
        }
    }

    /**
     * 移除WIFI访问限制
     */
    public static void removeWifiRestrict() {
        Context context = AppContext.getInstance().getApplicationContext();
        if (!BackupUtils.isAvailable(context) || Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            return;
        }
        try {
            Logger2.info("MobileDataUtil", "removeWifiRestrict");
            // Removes the same policy value 2 that isWifiRestricted tests; a missing class is only
            // logged.
            HwNetworkManager.getHwNetworkPolicyManager(context).removeHwUidPolicy(getAppUid(), 2);
        } catch (NoClassDefFoundError exception) {
            Logger2.warn("MobileDataUtil", "removeWifiRestrict no class find");
        }
    }

    /**
     * 重新打开移动数据，还原移动数据状态
     *
     * @param context 上下文Context
     */
    public static void restoreMobileData(Context context) {
        if (context == null) {
            return;
        }

        if (mobileDataClosed) {
            // 重新打开移动数据
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            boolean restoreResult = telephonyManager.enableDataConnectivity();
            Logger2.infoParts("MobileDataUtil", "restoreMobileData result is: ", restoreResult);

            // Cleared whether or not enableDataConnectivity succeeded, so a later call does not
            // retry a failed restore.
            mobileDataClosed = false;
        }
        Logger2.infoParts("MobileDataUtil", "Restore mobile data.needRestoreMobileDataStatus ", mobileDataClosed);
    }

    public static boolean isMobileDataEnabled(Context context) {
        return isMobileDataConnected(context);
    }

    /**
     * While the hotspot is open the phone's mobile data is off; the user is told first when it is
     * on.
     */
    public static boolean shouldRemindMobileData() {
        return isMobileDataConnected(AppContext.getInstance());
    }
}
