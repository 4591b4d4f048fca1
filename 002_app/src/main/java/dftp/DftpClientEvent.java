/*
 * Declares only setters, so a manager can fill a context through this interface but never read one
 * back; each call sets one field of the start settings.
 */
package dftp;

/**
 * Settings of one transfer start, handed to a client or server manager: where to connect or
 * listen, the account and the shared directory. DFTP contexts need only the address, port and
 * directory; FTP contexts also carry the account.
 */
public interface DftpClientEvent {
    void setPort(int port);

    void setServerAddress(String serverAddress);

    void setAccount(String account);

    void setSharedPath(String path);

    void setUserName(String userName);

    void setPassword(String password);

    void setRootPath(String path);
}
