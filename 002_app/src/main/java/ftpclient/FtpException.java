package ftpclient;

import java.io.IOException;

/**
 * The FTP server answered a command with an error reply.
 */
public class FtpException extends IOException {
    private static final long serialVersionUID = 1L;

    private final int replyCode;

    public FtpException(int replyCode, String message) {
        super(message);
        this.replyCode = replyCode;
    }

    public int getReplyCode() {
        return replyCode;
    }
}
