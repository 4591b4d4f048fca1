/*
 * Restores external data stored as tar or split-tar files in a per-package folder next to the
 * session, giving each file to a native installd helper together with the app's uid.
 * getExternalDirPath chooses the folder and adds #TwinApp for any non-zero user id; only entries
 * whose names contain android_data or android_obb are used. Restore runs once per user id when the
 * task is multi-user and then runs ExternalDataUtil's Q-mode restore. Backup is inherited from the
 * base class.
 */
package app.backup.external;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.logic.SessionUtils;
import com.huawei.installdsdk.InstalldNativeJniLib;

import app.store.BackupSession;
import app.clone.ExternalDataTask;
import app.clone.ExternalDataUtil;
import app.log.Logger2;
import app.user.UserIdUtils;

import java.io.File;

/***
 * R2Q App扩展数据备份恢复类
 */
public class R2QExternalDataBackup extends BaseExternalDataBackup {
    // 外部数据目录：主存储路径(没有时为文件路径的父目录)下的包名目录
    public static String getExternalDirPath(String packageName, BackupSession session, int userId) {
        // Any user id other than 0 adds #TwinApp, e.g. com.app with primary path /p and user 10
        // gives /p/com.app#TwinApp.
        String pkgName = (userId != 0) ? (packageName + "#TwinApp") : packageName;
        String sessionPath = session.getPrimaryPath();
        // Without a primary path, the parent of the session's file path is used.
        if (sessionPath == null) {
            sessionPath = new File(session.getFilePath()).getParent();
        }
        return sessionPath + File.separator + pkgName;
    }

    @Override
    public int onRestore(ExternalDataTask task) {
        Context context = task.getContext();
        BackupSession session = task.getSession();
        String packageName = task.getPackageName();
        // The uid is looked up once and shared by every user's restore; -1 is passed on when the
        // package is not found.
        int appUid = getAppUid(context, packageName);
        // 恢复到指定应用的Android/data/DATAPATH 和 Android/obb/PACKAGENAME目录下
        if (task.isMultiUser()) {
            for (int id : UserIdUtils.getUserIds(context)) {
                restoreSplitTars(id, packageName, session, appUid);
            }
        } else {
            restoreSplitTars(0, packageName, session, appUid);
        }
        ExternalDataUtil.restoreExternalDataQ(task);
        return 4;
    }

    /**
     * Returns the installed app's uid, or -1 when the package manager does not know the name.
     */
    public final int getAppUid(Context context, String packageName) {
        int appUid = -1;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            appUid = appInfo.uid;
        } catch (PackageManager.NameNotFoundException ex) {
            Logger2.info("BackupExternalDataR2Q", "getAppUid error.");
        }
        return appUid;
    }

    /**
     * Returns at once when the folder is missing or empty; the results of unPackTarOrSplit are not
     * checked.
     */
    public final void restoreSplitTars(int userId, String packageName, BackupSession session, int appUid) {
        File dir = new File(getExternalDirPath(packageName, session, userId));
        File[] files = dir.listFiles(new ExternalDataFileFilter());
        if (files == null || files.length == 0) {
            return;
        }

        InstalldNativeJniLib jniLib = new InstalldNativeJniLib();
        // Decided once per package, so every file in the folder gets the same kind of command:
        // split-restore or normal restore.
        boolean isSplitTar = BackupObject.isSplitTarModule(packageName);

        for (File file : files) {
            String args;
            if (isSplitTar) {
                args = SessionUtils.buildSplitRestoreCommand(packageName, file.getPath(), userId, 5);
                Logger2.infoArgs("BackupExternalDataR2Q", "restoreSplitTar cmd ", args);
            } else {
                args = SessionUtils.buildRestoreCommand(packageName, true, file.getPath(), userId, 5);
                Logger2.infoArgs("BackupExternalDataR2Q", "restoreSplitTar cmd ", args);
            }
            Logger2.infoArgs("BackupExternalDataR2Q", "restoreSplitTar begin ", packageName, " ", file.getPath());
            jniLib.unPackTarOrSplit(args, appUid);
        }
    }
}
