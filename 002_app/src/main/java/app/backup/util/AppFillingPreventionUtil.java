/*
 * Decides whether a clone session consists only of checked apps and, if so, sends the comma-joined
 * package names of those apps to the platform's security diagnose manager. reportCloneData runs
 * needToReport first and only then calls buildCheckedPackageList. Reached this way, the list
 * builder always sees non-null data with at least one checked app. Failures of the diagnose call,
 * including its class being absent at runtime, are logged and swallowed.
 */
package app.backup.util;

import android.os.Bundle;
import android.securitydiagnose.HwSecurityDiagnoseManager;

import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;

import java.util.Iterator;

import app.log.Logger2;
import app.util3.EmptyChecks;

public class AppFillingPreventionUtil {
    /**
     * True only when at least one app is checked and no checked module has a type other than 508.
     * A null or empty module list with a checked app also yields true. Null data, no apps, or no
     * checked app give false.
     */
    public static boolean needToReport(CloneProtDataDefine.CloneDataInfo cloneData) {
        if (cloneData == null) {
            return false;
        }
        if (EmptyChecks.isCollectionEmpty(cloneData.appsInfo)) {
            Logger2.info("AppFillingPreventionUtil", "no app is clone, needToReport is false.");
            return false;
        }
        boolean isAppChecked = false;
        // Stops at the first checked app, since the flag only needs one.
        Iterator<CloneProtDataDefine.CloneDataAppItem> it = cloneData.appsInfo.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (it.next().isCheckedApp()) {
                isAppChecked = true;
                break;
            }
        }
        if (!isAppChecked) {
            Logger2.info("AppFillingPreventionUtil", "no app is checked, needToReport is false.");
            return false;
        }
        if (EmptyChecks.isCollectionEmpty(cloneData.modulesInfo)) {
            Logger2.info("AppFillingPreventionUtil", "only app is clone, needToReport is true.");
            return true;
        }
        for (CloneProtDataDefine.CloneDataItem item : cloneData.modulesInfo) {
            if (item.isChecked() && item.getDataModuleType() != 508) {
                Logger2.infoValues("AppFillingPreventionUtil", "other module is clone, needToReport is false, moduleType = ", Integer.valueOf(item.getDataModuleType()));
                return false;
            }
        }
        return true;
    }

    /**
     * Appends each checked app's package name followed by a comma, then drops the trailing comma.
     * Two checked apps a and b give "a,b", and none gives an empty string. appsInfo is read
     * directly, so the caller must pass non-null data with a non-null app list.
     */
    public static String buildCheckedPackageList(CloneProtDataDefine.CloneDataInfo cloneData) {
        StringBuffer packageListBuffer = new StringBuffer();
        for (CloneProtDataDefine.CloneDataAppItem item : cloneData.appsInfo) {
            if (item.isCheckedApp()) {
                packageListBuffer.append(item.getPkgName());
                packageListBuffer.append(",");
            }
        }
        if (packageListBuffer.length() > 0) {
            packageListBuffer.deleteCharAt(packageListBuffer.length() - 1);
        }
        return packageListBuffer.toString();
    }

    public static void reportCloneData(CloneProtDataDefine.CloneDataInfo cloneData) {
        if (!needToReport(cloneData)) {
            Logger2.info("AppFillingPreventionUtil", "need not to report data to prevention system.");
            return;
        }
        String pkgList = buildCheckedPackageList(cloneData);
        try {
            Bundle extras = new Bundle();
            extras.putString("pkglist", pkgList);
            Logger2.infoValues("AppFillingPreventionUtil", "doReport, result is:", HwSecurityDiagnoseManager.getInstance().setMalData(HwSecurityDiagnoseManager.AntiMalDataSrcType.CLONE.ordinal(), extras));
        } catch (NoClassDefFoundError e) {
            Logger2.error("AppFillingPreventionUtil", "current rom is not support security diagnose.");
        } catch (Exception e2) {
            Logger2.error("AppFillingPreventionUtil", "doReport fail.");
        }
    }
}
