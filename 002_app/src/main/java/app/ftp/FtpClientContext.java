/*
 * Carries the settings of one FTP transfer and takes them from the dftp layer through the
 * DftpClientEvent setters. Address, port, account and password land in the inherited ClientConfig
 * fields, so newFtpClient uses them directly. The shared directory is the extra piece:
 * FtpServerManager reads it as the home directory and will not start without it.
 */
package app.ftp;

import dftp.DftpClientEvent;

import java.io.File;

/**
 * FTP settings of one transfer. The client side gives the server address, port and account; the
 * server side gives the port, account and the shared directory it serves.
 */
public class FtpClientContext extends ClientConfig implements DftpClientEvent {
    public String sharedPath;

    public FtpClientContext() {
    }

    public FtpClientContext(int port, String userName, String password) {
        this.port = port;
        this.userName = userName;
        this.password = password;
    }

    public FtpClientContext(String serverAddress, int port, String userName, String password) {
        this(port, userName, password);
        this.serverAddress = serverAddress;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    /**
     * Account and user name are the same field, so whichever setter runs last wins.
     */
    @Override
    public void setAccount(String account) {
        this.userName = account;
    }

    @Override
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Creates the directory when missing; the path is kept only if it is a directory then.
     */
    @Override
    public void setSharedPath(String path) {
        if (path == null) {
            return;
        }
        File dir = new File(path);
        // An existing path needs no mkdirs; a failed mkdirs leaves the earlier shared path in
        // place.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        if (dir.isDirectory()) {
            this.sharedPath = path;
        }
    }

    @Override
    public void setRootPath(String path) {
        setSharedPath(path);
    }

    public String getSharedPath() {
        return sharedPath;
    }
}
