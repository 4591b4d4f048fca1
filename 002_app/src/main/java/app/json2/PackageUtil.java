/*
 * Checks whether a package is installed by scanning the PackageManager's installed-package list
 * for a name equal to the given one, ignoring case; isAppInstalled just delegates to it.
 */
package app.json2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

/**
 * 获取本地应用包名
 */
public class PackageUtil {
    /**
     * 判断包是否安装
     * @param context       上下文
     * @param pkgName       包名
     * @return ture：安装  false：未安装
     */

    public static boolean isPackageInstalled(Context context, String pkgName) {
        boolean result = false;
        // A null context or a null or empty name returns false without querying the package
        // manager.
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return result;
        }
        PackageManager manage = context.getPackageManager();
        List<PackageInfo> pkgList = manage.getInstalledPackages(
                PackageManager.GET_SIGNATURES);
        // The loop stops at the first matching name.
        for (PackageInfo info : pkgList) {
            if (pkgName.equalsIgnoreCase(info.packageName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isAppInstalled(Context context, String pkgName) {
        return isPackageInstalled(context, pkgName);
    }
}
