/*
 * Backs up and restores an app's external sandbox data (paths under Android/data and Android/obb)
 * through CryptoUtils, once per user id when the task is multi-user. onBackup and onRestore first
 * check that both phones and the app support external data, then do the per-user work and finish
 * with ExternalDataUtil's Q-mode step. onRestore stores the task and package name in the two
 * public fields, which hasExternalData and restoreDataFromDir read, so those two only work after
 * onRestore has set them. Restore lists the session directory, or its #TwinApp sibling for user
 * ids above 0, and restores each entry whose name contains android_data or android_obb.
 */
package app.backup.external;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.android.backup.service.logic.BackupBranch;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.logic.CryptoUtils;
import com.huawei.android.backup.service.utils.BackupUtils;

import app.store.BackupSession;
import app.clone.ExternalDataHandler;
import app.clone.ExternalDataTask;
import app.clone.ExternalDataUtil;
import app.json2.ProcessPriorityManager;
import app.log.Logger2;
import app.log.TimingLogger;
import app.user.UserIdUtils;
import app.util3.EmptyChecks;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Set;

/***
 * app扩展数据备份恢复基础类
 */
public class BaseExternalDataBackup implements ExternalDataHandler {
    /**
     * Set only by onRestore and read by hasExternalData and restoreDataFromDir; it stays null if
     * only onBackup has run.
     */
    public ExternalDataTask backupParam;
    /**
     * Set only by onRestore; onBackup uses its own local variable of the same name instead.
     */
    public String packageName;

    @Override
    public int onRestore(ExternalDataTask task) {
        backupParam = task;
        Context context = task.getContext();
        packageName = task.getPackageName();
        BackupSession session = task.getSession();
        // Any failed check returns 4, the same code a finished restore returns, so the result does
        // not show whether anything was restored.
        if (!BackupObject.isBothPhoneSupportAppExternalData() || !BackupUtils.isAppSupported(context, packageName)
            || context == null || session == null) {
            return 4;
        }

        // 外部数据有分身的需要处理
        if (task.isMultiUser()) {
            for (int id : UserIdUtils.getUserIds(context)) {
                restoreExternalFiles(task, context, session, id);
            }
        } else {
            restoreExternalFiles(task, context, session, 0);
        }
        ExternalDataUtil.restoreExternalDataQ(task);
        return 4;
    }

    @Override
    public int onBackup(ExternalDataTask task) {
        Context context = task.getContext();
        String packageName = task.getPackageName();
        // Unsupported phones or apps return 1, the same code as every other path of onBackup.
        if (!BackupObject.isBothPhoneSupportAppExternalData() || !BackupUtils.isAppSupported(context, packageName)) {
            return 1;
        }

        Logger2.infoArgs("BackupExternalDataR2R", "onBackup begin ", packageName);
        // In split-tar mode no per-user tar is made here; only the Q-mode backup runs.
        if (task.isSplitTar()) {
            Logger2.infoArgs("BackupExternalDataR2R", "[SplitTar], backupExternalData use split tar mode, get tar later ",
                packageName);
            ExternalDataUtil.backupExternalDataQ(task);
            return 1;
        }

        // 多用户备份
        if (task.isMultiUser()) {
            for (int id : UserIdUtils.getUserIds(context)) {
                // A user id above 0 marks a cloned profile, e.g. ids [0, 128] give the calls
                // (false, 0) and (true, 128).
                backupAppExternalData(context, packageName, id > 0, id);
            }
        } else {
            backupAppExternalData(context, packageName, false, 0);
        }
        ExternalDataUtil.backupExternalDataQ(task);
        return 1;
    }

    /**
     * Backs up each external path of the app for one user in tar form; per-path results are only
     * logged, never returned.
     */
    public final void backupAppExternalData(Context context, String pkgName, boolean isTwin, int userId) {
        Logger2.infoArgs("BackupExternalDataR2R", "backup app external data begin, ", pkgName, ", isTwin, ", isTwin);
        Set<String> paths = BackupUtils.getExternalFilePaths(context, pkgName, isTwin);
        if (EmptyChecks.isCollectionEmpty(paths)) {
            Logger2.warn("BackupExternalDataR2R", "externalFilePathSet is empty");
            return;
        }

        for (String path : paths) {
            // 去除Android/data和obb目录之外的沙盒目录
            if (!path.contains("/Android/data/") && !path.contains("/Android/obb/")) {
                Logger2.info("BackupExternalDataR2R", "not external sandbox path, ignore android data and obb.");
                continue;
            }

            // A new CryptoUtils is built for each path, so the tar and package settings are
            // applied again each time.
            CryptoUtils cryptoUtils = new CryptoUtils(context);
            // 使用tar方式
            cryptoUtils.setTarFormat(true);
            cryptoUtils.setPackageName(pkgName);
            // The process priority weight is set again before each path's backup call.
            ProcessPriorityManager.setPmsWeight(BackupBranch.getAppDataWeight());
            Logger2.info("BackupExternalDataR2R", "setPMSAppDataWeight finish , weight: " + BackupBranch.getAppDataWeight());
            int result = cryptoUtils.backup(path, 5, userId);
            Logger2.infoArgs("BackupExternalDataR2R", "backupExternalData ", path, " result: ", result);
        }
    }

    /**
     * Without tar format it answers true without touching the disk; with split tar it needs a
     * non-empty dir/split/ listing; otherwise dir/<packageName>.tar must exist with nonzero
     * length.
     */
    public final boolean hasExternalData(String dir) {
        // 不打成压缩包,直接返回表示有数据
        if (!backupParam.isTarFormat()) {
            return true;
        }

        // 打成压缩包
        boolean isExistData;
        if (backupParam.isSplitTar()) {
            // listFiles returns null for a missing path or a non-directory, which counts here as
            // no data.
            File[] files = new File(dir + "/split/").listFiles();
            isExistData = files != null && files.length != 0;
        } else {
            File file = new File(dir + File.separator + packageName + ".tar");
            isExistData = file.exists() && file.length() > 0;
        }

        return isExistData;
    }

    /**
     * Restores one android_data or android_obb entry for userId with the task's tar settings and
     * times the work with TimingLogger. Returns the CryptoUtils code; a -1 also sends a message
     * with what=5 to the callback.
     */
    public final int restoreDataFromDir(Context context, Handler.Callback callback, Object callbackObject,
        String dirPath, int userId) {
        // tar包不存在时直接返回
        if (!hasExternalData(dirPath) && backupParam.isTarFormat()) {
            Logger2.warnArgs("BackupExternalDataR2R", "restoreData tar file is not exists: ", packageName);
            return 1;
        }

        long beginTime = System.currentTimeMillis();
        TimingLogger.start(packageName, beginTime);
        CryptoUtils cryptoUtils = new CryptoUtils(context);
        cryptoUtils.setTarFormat(backupParam.isTarFormat());
        cryptoUtils.setSplitTar(backupParam.isSplitTar());
        int result = cryptoUtils.restore(packageName, userId, 5, dirPath, null);
        if (result == -1) {
            Logger2.info("BackupExternalDataR2R", "PMS restore file fail");
            sendResultMessage(5, 0, 0, callback, callbackObject);
        }
        TimingLogger.record(packageName, beginTime, System.currentTimeMillis());
        return result;
    }

    /**
     * Returns 4 when the listing is null, when a restore fails and when all entries succeed; the
     * first -1 stops the remaining entries for this user.
     */
    public final int restoreExternalFiles(ExternalDataTask task, Context context, BackupSession session, int userId) {
        // 外部数据所在的路径
        String sessionPath = session.getSessionPath();
        // Cloned profiles read from a sibling directory, e.g. /x/session becomes
        // /x/session#TwinApp.
        String dirPath = userId > 0 ? (sessionPath + "#TwinApp") : sessionPath;

        // 只取android_data和android_obb的文件
        File dir = new File(dirPath);
        File[] files = dir.listFiles(new ExternalDataFileFilter());
        if (files == null) {
            return 4;
        }

        for (File file : files) {
            if (restoreDataFromDir(context, task.getCallback(), task.getCallbackObject(), file.getPath(),
                userId) == -1) {
                Logger2.info("BackupExternalDataR2R", "PMS restore file fail ");
                return 4;
            }
        }
        return 4;
    }

    /**
     * Takes a Message from the pool and delivers it synchronously through handleMessage; nothing
     * happens when callback is null.
     */
    public void sendResultMessage(int what, int arg1, int arg2, Handler.Callback callback, Object callBackObj) {
        if (callback != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = callBackObj;
            callback.handleMessage(msg);
        }
    }

    /***
     * ExternalDataFileFilter class
     */
    public static class ExternalDataFileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            if (TextUtils.isEmpty(filename)) {
                return false;
            }

            Logger2.errorArgs("BackupExternalDataR2R", dir, " filename: ", dir != null ? dir.getName() : null);
            return filename.contains("android_data") || filename.contains("android_obb");
        }
    }
}
