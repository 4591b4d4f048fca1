/*
 * Holds at most one FtpClientManager and one FtpServerManager, each created lazily under the class
 * lock. reset releases each existing manager and clears its field, so the next getter call builds
 * a fresh one.
 */
package ftpprovider;

import app.ftp.FtpClientManager;
import app.ftp.FtpServerManager;
import dftp.DftpClientCallback;
import dftp.DftpManager;

/**
 * The FTP client and server of the upgrade package transfer, each made on first use and released
 * by reset.
 */
public final class FtpManagerProvider {
    private static DftpClientCallback client;
    private static DftpManager server;

    private FtpManagerProvider() {
    }

    public static synchronized DftpClientCallback getClientCallback() {
        if (client == null) {
            client = new FtpClientManager();
        }
        return client;
    }

    public static synchronized DftpManager getServerManager() {
        if (server == null) {
            server = new FtpServerManager();
        }
        return server;
    }

    public static synchronized void reset() {
        // A manager that was never requested is skipped, so a reset before first use does nothing.
        if (client != null) {
            client.releaseResource();
            client = null;
        }
        if (server != null) {
            server.releaseResource();
            server = null;
        }
    }
}
