/*
 * Restores external data from packaged tar files: it extracts the app's tars into the session's
 * external or external#TwinApp folder, then restores Android/data and Android/obb from plain
 * directories through CryptoUtils with tar format off. Restore runs once per user id when the task
 * is multi-user and ends with ExternalDataUtil's Q-mode restore, while backup is inherited
 * unchanged. One hard-coded package name is not handled here and returns at once. Both the
 * extracted folders and the source tars are deleted once they have been used.
 */
package app.backup.external;

import android.content.Context;

import com.huawei.android.backup.service.logic.CryptoUtils;

import app.store.BackupSession;
import app.backup.tasks.TarExtractor;
import app.clone.ExternalDataTask;
import app.clone.ExternalDataUtil;
import app.file.FileUtils;
import app.log.Logger2;
import app.media2.FileListUtils;
import app.tar.TarReader;
import app.user.UserIdUtils;
import app.util3.FileUtils2;
import app.util3.IoUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/***
 * Q2R App扩展数据恢复类
 */
public class Q2RExternalDataBackup extends NormalExternalDataBackup {
    @Override
    public int onRestore(ExternalDataTask task) {
        Logger2.info("BackupExternalDataQ2R", "onRestore");
        // 微信外部数据走另外的方式恢复
        if ("com.tencent.mm".equals(task.getPackageName())) {
            Logger2.info("BackupExternalDataQ2R", "wechat external restore use another way");
            return 4;
        }

        // 恢复到指定应用的Android/data/DATAPATH 和 Android/obb/PACKAGENAME目录下
        if (task.isMultiUser()) {
            for (int id : UserIdUtils.getUserIds(task.getContext())) {
                restoreExternalData(task, id);
            }
        } else {
            restoreExternalData(task, 0);
        }
        ExternalDataUtil.restoreExternalDataQ(task);
        return 4;
    }

    @Override
    public int onBackup(ExternalDataTask task) {
        return super.onBackup(task);
    }

    /**
     * The order matters: extraction fills the external folder, data is restored next, and obb only
     * if data did not return -1. Returns the last restore code, or 0 when a folder is missing.
     */
    public final int restoreExternalData(ExternalDataTask task, int userId) {
        BackupSession session = task.getSession();

        // 当为多分身时外部数据去另外一个tar包里拿
        extractTarFiles(session, task, userId);
        Context context = task.getContext();
        String packageName = task.getPackageName();
        CryptoUtils cryptoUtils = new CryptoUtils(context);
        cryptoUtils.setTarFormat(false);
        cryptoUtils.setSplitTar(false);
        // Cloned profiles use external#TwinApp, the same folder extractTarFiles writes into for
        // them.
        String externalDir = userId > 0 ? "/external#TwinApp" : "/external";

        // 先恢复Android data数据
        String restoreDataDir = task.getSession().getSessionPath() + externalDir + File.separator + "Android/data/";
        int result = restoreDirectory(userId, packageName, cryptoUtils, restoreDataDir);
        if (result == -1) {
            Logger2.errorArgs("BackupExternalDataQ2R", "PMS restore Android data file fail：", packageName);
            return result;
        }

        // 再恢复Android obb数据
        String restoreObbDir = task.getSession().getSessionPath() + "/obb/Android/obb/";
        result = restoreDirectory(userId, packageName, cryptoUtils, restoreObbDir);
        if (result == -1) {
            Logger2.errorArgs("BackupExternalDataQ2R", "PMS restore Android obb file fail：", packageName);
        }

        return result;
    }

    /**
     * Creates <filePath><pkgName>.txt before restoring, so filePath must end with a separator,
     * e.g. .../Android/data/ and com.app give .../Android/data/com.app.txt. Returns 0 when
     * filePath is missing, -1 when the info file cannot be made, otherwise the CryptoUtils code.
     */
    public final int restoreDirectory(int userId, String pkgName, CryptoUtils cryptoUtils, String filePath) {
        File pathFile = new File(filePath);
        if (!pathFile.exists()) {
            Logger2.error("BackupExternalDataQ2R", "root dir is not existed.");
            return 0;
        }

        // 创建信息文件
        File infoFile = new File(filePath + pkgName + ".txt");
        if (!FileUtils2.createFile(infoFile)) {
            Logger2.error("BackupExternalDataQ2R", "create info file fail.");
            return -1;
        }

        // 恢复tar包
        int code = cryptoUtils.restore(pkgName, userId, 5, filePath, null);
        // The folder is removed whatever the restore returned, so extracted files never remain
        // after this call.
        FileUtils2.deleteDirectory(filePath);
        return code;
    }

    /**
     * Reads tars from <parent of session path>/packaged/<package>, e.g. session /a/s gives
     * /a/packaged/com.app, and extracts the ones matching this user into the external folder.
     */
    public final void extractTarFiles(BackupSession session, ExternalDataTask task, int userId) {
        String packagedPath = FileUtils.toFile(session.getSessionPath()).getParent()
            + File.separator + "packaged"
            + File.separator + task.getPackageName();
        File srcTar = FileUtils.toFile(packagedPath);
        Set<String> set = FileListUtils.collect(srcTar);
        List<String> fileNameList = new ArrayList<String>(set);
        String sourceDir = task.getSession().getSessionPath();
        String extractFolder = userId > 0
            ? sourceDir + "/external#TwinApp" + File.separator
            : sourceDir + "/external" + File.separator;

        for (String item : fileNameList) {
            // 分身的直接处理分身数据,非分身的直接处理非分身数据
            if ((userId > 0 && !item.contains("#TwinApp")) || (userId == 0 && item.contains("#TwinApp"))) {
                continue;
            }
            File tar = new File(item);
            TarReader reader = null;
            try {
                reader = new TarReader(new BufferedInputStream(new FileInputStream(tar)));
                // An open or read failure is logged and the loop moves on to the next tar.
                TarExtractor.extract(extractFolder, reader, true, task, userId);
            } catch (FileNotFoundException e) {
                Logger2.error("BackupExternalDataQ2R", "dearchive srcFile File not existed");
            } catch (IOException e) {
                Logger2.error("BackupExternalDataQ2R", "deArchive srcFile occur exception");
            } finally {
                // Closes the reader and deletes the tar whether or not extraction worked, so each
                // packaged tar is used only once.
                IoUtils.closeQuietly(reader);
                deleteFile(tar);
            }
        }
    }

    /**
     * Deletes only a file that exists; a failed delete is logged, not thrown.
     */
    public final void deleteFile(File file) {
        if (file.exists() && !file.delete()) {
            Logger2.errorArgs("BackupExternalDataQ2R", "delete fail: ", file.getPath());
        }
    }
}
