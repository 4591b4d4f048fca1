/*
 * Passes backup and restore straight to ExternalDataUtil's Q-mode methods, logging each call and
 * returning their result codes unchanged.
 */
package app.backup.external;

import app.clone.ExternalDataHandler;
import app.clone.ExternalDataTask;
import app.clone.ExternalDataUtil;
import app.log.Logger2;

/***
 * app扩展数据备份恢复类
 */
public class NormalExternalDataBackup implements ExternalDataHandler {
    @Override
    public int onRestore(ExternalDataTask task) {
        Logger2.info("BackupExternalDataNormal", "onRestore");
        return ExternalDataUtil.restoreExternalDataQ(task);
    }

    @Override
    public int onBackup(ExternalDataTask task) {
        Logger2.info("BackupExternalDataNormal", "onBackup");
        return ExternalDataUtil.backupExternalDataQ(task);
    }
}
