/*
 * Subclasses IOException, so a catch of IOException also catches it; FtpClient.open throws it.
 */
package ftpclient;

import java.io.IOException;

/**
 * The FTP server answered a command with an error reply.
 */
public class FtpException extends IOException {
    private static final long serialVersionUID = 1L;

    public FtpException(String message) {
        super(message);
    }
}
