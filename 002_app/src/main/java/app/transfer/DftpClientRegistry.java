/*
 * The protocol is chosen once, at the first getClient after creation or release, from DataCache.
 * Later changes to DFTP support do not switch it until releaseManager frees its resources and
 * clears the field, so the next getClient chooses again.
 */
package app.transfer;

import app.clone2.DataCache;
import app.ftp.FtpClientManager;
import dftp.DftpClientCallback;
import dftp.DftpClientManager;

/**
 * The sending phone's one client manager: DFTP when both phones support it, otherwise FTP. It is
 * made on first use and kept until releaseManager.
 */
public final class DftpClientRegistry {
    private static DftpClientCallback client;

    private DftpClientRegistry() {
    }

    public static synchronized DftpClientCallback getClient() {
        if (client == null) {
            client = DataCache.getInstance().isOldPhoneSupportDftp() ? new DftpClientManager() : new FtpClientManager();
        }
        return client;
    }

    public static synchronized void releaseManager() {
        if (client != null) {
            client.releaseResource();
            client = null;
        }
    }
}
