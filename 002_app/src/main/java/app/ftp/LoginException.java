/*
 * Checked exception that ClientConfig.newFtpClient throws when the server refuses the login.
 */
package app.ftp;

/**
 * The FTP server refused the account of a ClientConfig.
 */
public class LoginException extends Exception {
    private static final long serialVersionUID = 1L;

    public LoginException(String message) {
        super(message);
    }
}
