package ftpclient;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.IOException;

/**
 * The commons-net FTP client with the checks the transfer uses: whether the session still answers,
 * whether it logged in, and a delete that reports failure by its result.
 */
public class FtpClient extends FTPClient {
    private volatile boolean authenticated;

    /**
     * Connects and logs in, leaving a binary, passive session. A refused connection throws
     * FtpException; a refused login returns false and disconnects.
     */
    public boolean open(String host, int port, String user, String password, int timeoutMs) throws IOException {
        setConnectTimeout(timeoutMs);
        setDefaultTimeout(timeoutMs);
        connect(host, port);
        int reply = getReplyCode();
        if (!FTPReply.isPositiveCompletion(reply)) {
            disconnect();
            throw new FtpException("connection refused: " + getReplyString());
        }
        if (!login(user, password)) {
            disconnect();
            return false;
        }
        authenticated = true;
        setFileType(FTP.BINARY_FILE_TYPE);
        enterLocalPassiveMode();
        return true;
    }

    public boolean isAuthenticated() {
        return authenticated && isConnected();
    }

    /**
     * Sends NOOP; false when the session is closed or refuses it, IOException when the link broke.
     */
    public boolean isAlive() throws IOException {
        return isConnected() && sendNoOp();
    }

    public boolean sendNoop() throws IOException {
        return sendNoOp();
    }

    public boolean deleteRemoteFile(String path) throws IOException {
        return deleteFile(path);
    }

    @Override
    public boolean logout() throws IOException {
        authenticated = false;
        return super.logout();
    }

    @Override
    public void disconnect() throws IOException {
        authenticated = false;
        super.disconnect();
    }
}
