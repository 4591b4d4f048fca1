/*
 * Holds the port and shared directory for a DFTP manager; the port defaults to 23333 and is
 * changed only by setPort or the two-argument constructor. Setters for the server address and the
 * account ignore their input, so the server address is set only through the constructor.
 */
package dftp;

import java.io.File;

import app.log.Logger2;

public class DftpManagerContext implements DftpClientEvent {
    public String serverAddress;

    public String sharedPath;

    public int port = 23333;

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public void setServerAddress(String serverAddress) {
        // do nothing
    }

    @Override
    public void setAccount(String appic) {
        // do nothing
    }

    @Override
    public void setSharedPath(String chroot) {
        File file = new File(chroot);
        if (!file.exists()) {
            boolean mkBoolean = file.mkdirs();
            if (!mkBoolean) {
                Logger2.error("DftpManagerContext", "setChrootDir mkdir fail");
            }
        }
        if (file.isDirectory()) {
            this.sharedPath = chroot;
        }
    }

    /**
     * DFTP needs no account, so the name is ignored like setAccount's.
     */
    @Override
    public void setUserName(String userName) {
        setAccount(userName);
    }

    @Override
    public void setPassword(String password) {
        // DFTP channels are not password protected
    }

    @Override
    public void setRootPath(String path) {
        setSharedPath(path);
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        // The labels in the text use the old m-prefixed field names, not the current ones.
        return "FtpManagerContext [mServerAddress=" + serverAddress + ", mSharedPath="
                + sharedPath + ", mPort=" + port + "]";
    }

    public DftpManagerContext() {
    }

    public DftpManagerContext(String serverAddress, int port) {
        this.serverAddress = serverAddress;
        this.port = port;
    }

}
