/*
 * getManager picks DFTP or FTP only when no manager exists. closeManager releases resources before
 * clearing the field, so the next getManager builds a fresh one from the support flag current at
 * that time. Both methods share the class lock.
 */
package app.transfer;

import app.clone2.DataCache;
import app.ftp.FtpServerManager;
import dftp.DftpManager;
import dftp.DftpServerManager;

/**
 * The receiving phone's one server manager: DFTP when the old phone announced DFTP support,
 * otherwise FTP. It is made on first use and kept until closeManager.
 */
public final class DftpManagerProvider {
    private static DftpManager manager;

    private DftpManagerProvider() {
    }

    public static synchronized DftpManager getManager() {
        if (manager == null) {
            manager = DataCache.getInstance().isOldPhoneSupportDftp() ? new DftpServerManager() : new FtpServerManager();
        }
        return manager;
    }

    public static synchronized void closeManager() {
        if (manager != null) {
            manager.releaseResource();
            manager = null;
        }
    }
}
