package app.clone;

import app.log.Logger2;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.utils.BackupUtils;
import externaldata.ExternalDataDispatcher;
import app.clone.ExternalDataTask;

public class ExternalDataUtil {
    /**
     * backup external data for a package
     *
     * @param task external data task
     * @return result of the backup, 1 if external data is not supported
     */
    public static int backupIfSupported(ExternalDataTask task) {
        // The not-supported result is 1 here. restoreIfSupported returns 4 in the same case.
        if (!isBothPhoneSupported(task)) {
            return 1;
        }
        return ExternalDataDispatcher.select(task).backup(task);
    }

    public static int backupExternalDataQ(ExternalDataTask task) {
        Logger2.d("ExternalDataUtil", "backupExternalDataQ");
        // This package returns 4 before any twin-space setup or device work.
        if ("com.tencent.mm".equals(task.getPackageName())) {

            // wechat external backup use another way
            Logger2.d("ExternalDataUtil", "wechat external backup use another way");
            return 4;
        }
        DeviceNameUtil deviceNameUtil = new DeviceNameUtil();
        // Twin space is prepared only for twin tasks, and before onBackup runs.
        if (task.isTwin()) {
            deviceNameUtil.prepareTwinSpace();
        }
        return deviceNameUtil.onBackup(task.getContext(), task.getSession(), task.getCallback(), task.getExtra(),
                task.getPackageName());
    }

    public static boolean isBothPhoneSupported(ExternalDataTask task) {
        // A null task counts as unsupported, so both IfSupported methods return their
        // not-supported code instead of failing.
        if (task == null) {
            return false;
        }
        // Both the device-pair flag and the per-package check must hold.
        return BackupObject.isBothPhoneSupportAppExternalData() && BackupUtils.isPackageSupported(task.getContext(),
                task.getPackageName());
    }

    /**
     * restore external data for a package
     *
     * @param task external data task
     * @return result of the restore, 4 if external data is not supported
     */
    public static int restoreIfSupported(ExternalDataTask task) {
        if (!isBothPhoneSupported(task)) {
            return 4;
        }
        return ExternalDataDispatcher.select(task).restore(task);
    }

    /**
     * restore external data for a package
     *
     * @param task external data task
     * @return result of the restore
     */
    public static int restoreExternalDataQ(ExternalDataTask task) {
        Logger2.d("ExternalDataUtil", "restoreExternalDataQ");
        DeviceNameUtil deviceNameUtil = new DeviceNameUtil();
        // Twin setup must happen before onRestore. Unlike the backup side, no package is excluded
        // here.
        if (task.isTwin()) {
            deviceNameUtil.prepareTwinSpace();
        }
        return deviceNameUtil.onRestore(task.getContext(), task.getSession(), task.getCallback(), task.getExtra(),
                task.getPackageName());
    }
}
