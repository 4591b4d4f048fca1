/*
 * Extends the commons-net FTPClient. open runs the connect, the reply check and the login in one
 * call, and an authenticated flag tracks the login until logout or disconnect clears it. The
 * stream from storeFileStream finishes the store command itself when it is closed, so each store
 * stream is closed before the next command.
 */
package ftpclient;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The commons-net FTP client with the checks the transfer uses: whether the session still answers,
 * whether it logged in, and a delete that reports failure by its result.
 */
public class FtpClient extends FTPClient {
    /**
     * Volatile, so a change made on one thread is seen by others. isAuthenticated also requires
     * that the socket is still connected.
     */
    private volatile boolean authenticated;

    /**
     * Connects and logs in, leaving a binary, passive session. A refused connection throws
     * FtpException; a refused login returns false and disconnects.
     */
    public boolean open(String host, int port, String user, String password, int timeoutMs) throws IOException {
        // One value, in milliseconds, serves as both the connect timeout and the socket's default
        // read timeout.
        setConnectTimeout(timeoutMs);
        setDefaultTimeout(timeoutMs);
        connect(host, port);
        int reply = getReplyCode();
        if (!FTPReply.isPositiveCompletion(reply)) {
            // Disconnecting before the throw closes the socket, so the caller has nothing left to
            // clean up.
            disconnect();
            throw new FtpException("connection refused: " + getReplyString());
        }
        if (!login(user, password)) {
            disconnect();
            return false;
        }
        authenticated = true;
        // Binary type keeps the file bytes unaltered, and passive mode makes this client open the
        // data connections.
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

    /**
     * The stream of a file being stored. Closing it ends the transfer: the server's answer to the
     * store is read then, so the next command reads its own reply.
     */
    @Override
    public OutputStream storeFileStream(String remote) throws IOException {
        OutputStream stream = super.storeFileStream(remote);
        return stream == null ? null : new FilterOutputStream(stream) {
            private boolean closed;

            @Override
            public void write(byte[] buffer, int offset, int length) throws IOException {
                // Forwarding the array write directly avoids FilterOutputStream's default, which
                // writes byte by byte.
                out.write(buffer, offset, length);
            }

            @Override
            public void close() throws IOException {
                // The flag makes a second close a no-op, so the store reply is never read twice.
                if (!closed) {
                    closed = true;
                    super.close();
                    // Reads the server's final reply to the store once the data stream is closed;
                    // commons-net needs this before it can send the next command.
                    completePendingCommand();
                }
            }
        };
    }

    public boolean deleteRemoteFile(String path) throws IOException {
        return deleteFile(path);
    }

    @Override
    public boolean logout() throws IOException {
        // The flag is cleared before the server is asked, so it is false even if logout throws.
        authenticated = false;
        return super.logout();
    }

    @Override
    public void disconnect() throws IOException {
        authenticated = false;
        super.disconnect();
    }
}
