/*
 * Shared base for transfer services: it holds the session settings and a running flag, and it
 * queues submitted commands on one worker thread so they run one after another in the order
 * submitted. Subclasses supply the lifecycle, status, callbacks and multi-file upload.
 */
package app.ftp;

import dftp.DftpNotifyEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the FTP client manager: the login settings of the current session and whether it runs,
 * with the lifecycle and listener registration every transfer service offers.
 */
public abstract class BaseTransferService {
    /**
     * The settings of the session being started; null once the service is cleared.
     */
    public ClientConfig context;

    /**
     * Volatile so a change made on one thread is seen by the others without locking.
     */
    public volatile boolean running;

    /**
     * Runs login and logout commands one at a time, in the order given.
     */
    private final ExecutorService commands = Executors.newSingleThreadExecutor();

    public void submit(Runnable command) {
        commands.execute(command);
    }

    public abstract void init();

    public abstract void release();

    public abstract void onDestroy();

    public abstract int getStatus();

    public abstract void registerCallback(DftpNotifyEvent event);

    public abstract void clearCallbacks();

    public abstract void uploadMultiFiles(String module, int moduleId, int mode, String extra, int priority, long size);
}
