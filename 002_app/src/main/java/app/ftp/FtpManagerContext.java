package app.ftp;

/**
 * The FTP server settings the import side fills in: port, account and root directory.
 */
public class FtpManagerContext extends FtpClientContext {
}
