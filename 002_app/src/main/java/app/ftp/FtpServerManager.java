/*
 * Runs an embedded FTP server and reports its state through a DftpServerListener. setClientEvent
 * keeps the settings, but only FtpClientContext values. startServer builds the server under the
 * object lock and reports outside it, and stopServer tears it down the same way. Passwords go into
 * a shared set that a custom encryptor consults, so a start while the server runs only adds the
 * new session's password. The reported port is the bound one while a server exists, else the
 * configured one.
 */
package app.ftp;

import app.log.Logger2;
import dftp.DftpClientEvent;
import dftp.DftpData;
import dftp.DftpManager;
import dftp.DftpServerListener;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * FTP server of the receiving phone (server type 2), served by Apache FtpServer: one account with
 * write access to the shared directory of its FtpClientContext. It listens on all addresses, or
 * on the one the system property clone.ftp.address names. A start while it runs hands it the
 * password of a new session (the new phone opens one each time): the account takes each of them.
 */
public class FtpServerManager implements DftpManager {
    private static final String TAG = "FtpServerManager";
    private static final String LISTENER = "default";

    private final DftpServerListener listener = new DftpServerListener();
    /**
     * A copy-on-write set, because startServer and createServer write it while the login check
     * reads it on the server's threads.
     */
    private final Set<String> passwords = new CopyOnWriteArraySet<>();
    private FtpClientContext context;
    private FtpServer server;
    /**
     * Taken from the started listener; getPort prefers it over the configured port while a server
     * exists.
     */
    private int boundPort;

    @Override
    public int getServerType() {
        return 2;
    }

    @Override
    public synchronized int getPort() {
        if (server != null) {
            return boundPort;
        }
        return context != null ? context.getPort() : 0;
    }

    @Override
    public synchronized boolean isRunning() {
        return server != null && !server.isStopped();
    }

    @Override
    public void dispatchData(DftpData data) {
        listener.onDataReceived(data);
    }

    @Override
    public synchronized void setClientEvent(DftpClientEvent event) {
        if (event instanceof FtpClientContext) {
            context = (FtpClientContext) event;
        }
    }

    @Override
    public int start() {
        startServer();
        // Returns the bound port on success; when the start failed, server is null and the
        // configured port, or 0 without a context, comes back.
        return getPort();
    }

    @Override
    public void startWithContext(DftpClientEvent event) {
        setClientEvent(event);
        startServer();
    }

    @Override
    public void restartDftp() {
        stopServer();
        startServer();
    }

    @Override
    public void releaseResource() {
        // The server is stopped before the listener is released, so the stop status is still
        // reported.
        stopServer();
        listener.release();
        synchronized (this) {
            context = null;
        }
    }

    /**
     * Reports code 1 when the server runs (also when it already ran), 0 when it cannot start.
     */
    public void startServer() {
        synchronized (this) {
            // A running server is kept: only the new session's password joins the set, so clients
            // with either password can log in.
            if (isRunning()) {
                Logger2.info(TAG, "ftp server is already running");
                if (context != null) {
                    passwords.add(context.getPassword());
                }
            } else if (context == null || context.getSharedPath() == null) {
                Logger2.error(TAG, "ftp server has no context or shared path");
                server = null;
            } else {
                server = createServer(context);
            }
        }
        if (isRunning()) {
            listener.onServerStarted(1, "ftp server started!");
        } else {
            listener.onServerStarted(0, "ftp server start fail!");
        }
    }

    public void stopServer() {
        boolean stopped = false;
        synchronized (this) {
            if (server != null) {
                // server is nulled under the lock so isRunning turns false at once; the status
                // goes out after the lock is released, and only when a server was actually
                // stopped.
                server.stop();
                server = null;
                stopped = true;
            }
        }
        if (stopped) {
            listener.onStatus(3, "ftp server stopped!");
        }
    }

    private FtpServer createServer(FtpClientContext settings) {
        try {
            FtpServerFactory serverFactory = new FtpServerFactory();
            ListenerFactory listenerFactory = new ListenerFactory();
            listenerFactory.setPort(settings.getPort());
            // An unset or empty property means listening on all addresses.
            String address = System.getProperty("clone.ftp.address");
            if (address != null && !address.isEmpty()) {
                listenerFactory.setServerAddress(address);
            }
            serverFactory.addListener(LISTENER, listenerFactory.createListener());

            BaseUser user = new BaseUser();
            user.setName(settings.getUserName());
            user.setPassword(settings.getPassword());
            user.setHomeDirectory(settings.getSharedPath());
            user.setAuthorities(Collections.singletonList(new WritePermission()));
            // Each new server starts a fresh password set, dropping the passwords of earlier
            // sessions.
            passwords.clear();
            passwords.add(settings.getPassword());
            PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
            // Passwords are stored as given, and matches ignores the stored one: any password in
            // the shared set is accepted for this account.
            users.setPasswordEncryptor(new PasswordEncryptor() {
                @Override
                public String encrypt(String password) {
                    return password;
                }

                @Override
                public boolean matches(String password, String stored) {
                    return passwords.contains(password);
                }
            });
            serverFactory.setUserManager(users.createUserManager());
            // The account has write access rooted at the shared directory and is saved into the
            // user manager just created.
            serverFactory.getUserManager().save(user);

            FtpServer ftpServer = serverFactory.createServer();
            ftpServer.start();
            Listener bound = serverFactory.getListener(LISTENER);
            boundPort = bound.getPort();
            Logger2.info(TAG, "ftp server started on port " + boundPort);
            return ftpServer;
        } catch (FtpException | RuntimeException e) {
            Logger2.error(TAG, "ftp server start failed: " + e.getMessage());
            return null;
        }
    }
}
