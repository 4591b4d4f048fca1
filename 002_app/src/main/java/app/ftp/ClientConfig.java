/*
 * Holds the server address, port and account, and opens an FTP session with them; a refused login
 * becomes a LoginException instead of a client.
 */
package app.ftp;

import ftpclient.FtpClient;

import java.io.IOException;

/**
 * Where and as whom the FTP client logs in. newFtpClient opens a logged-in session.
 */
public class ClientConfig {
    /**
     * Timeout in milliseconds passed to every open call.
     */
    private static final int TIMEOUT_MS = 10000;

    public String serverAddress;
    public int port;
    public String userName;
    public String password;

    public FtpClient newFtpClient() throws IOException, LoginException {
        FtpClient client = new FtpClient();
        if (!client.open(serverAddress, port, userName, password, TIMEOUT_MS)) {
            throw new LoginException("login refused for " + userName);
        }
        return client;
    }

    public int getPort() {
        return port;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
