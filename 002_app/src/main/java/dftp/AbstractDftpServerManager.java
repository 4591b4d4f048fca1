/*
 * Runs a server-side transfer service whose start, restart and stop happen on a single background
 * worker thread. Entry points such as start, startWithContext and restartDftp wrap work in task
 * objects and hand them to executeTask; the tasks call the subclass hooks startServer and
 * stopServer. The listener, cache, context and executor are shared state, and the methods that use
 * the listener or tear everything down all lock on this manager. Because of that, a listener
 * callback cannot run while releaseResource is releasing the listener.
 */
package dftp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import app.log.Logger2;
import app.transfer.DataCache;

public abstract class AbstractDftpServerManager implements DftpManager {

    public DataCache dataCache;

    public DftpServerListener listener;

    public ThreadPoolExecutor executor;

    public AtomicBoolean restarting = new AtomicBoolean(false);

    public DftpManagerContext context;

    public AbstractDftpServerManager() {
        dataCache = new DataCache();
        executor = null;
    }

    @Override
    public void releaseResource() {
        // Locks on this manager, as the notify methods do, so no listener callback can run while
        // teardown is in progress.
        synchronized (this) {
            Logger2.info("AbstractDftpServerManager", "releaseResource");
            // The server is stopped before the listener is released, so a result raised during the
            // stop can still reach the listener.
            if (isRunning()) {
                stopServer();
            }
            if (listener != null) {
                listener.release();
                listener = null;
            }
            if (dataCache != null) {
                dataCache.clear();
            }
            context = null;
            // Clears the server-side channel singleton, which also removes its message handler;
            // the next getInstance call builds a new one.
            DftpServerConnectivityChannel.clearInstance();
            try {
                if (executor != null) {
                    // shutdownNow interrupts a running restart task; that task checks the
                    // interrupt flag and skips the start.
                    executor.shutdownNow();
                }
            } catch (SecurityException err) {
                Logger2.error("AbstractDftpServerManager", "stop ThreadPool SecurityException");
            } catch (Exception err) {
                Logger2.error("AbstractDftpServerManager", "stop ThreadPool error");
            } finally {
                // Nulling the field in finally means the next executeTask call creates a fresh
                // pool, even if shutdown threw.
                executor = null;
            }
        }
    }

    @Override
    public void restartDftp() {
        RestartServerTask task = new RestartServerTask();
        executeTask(task);
    }

    /**
     * Stops a running server, waits the fixed pause, and then starts it again, unless the worker
     * thread was interrupted in the meantime.
     */
    public final class RestartServerTask implements Runnable {
        @Override
        public void run() {
            Logger2.info("AbstractDftpServerManager", "[DftpState] restart DftpServer begin");
            restarting.set(true);
            if (isRunning()) {
                stopServer();
                waitStopFinish();
            }
            // waitStopFinish restores the interrupt flag when its sleep is cut short, so an
            // interrupt during the pause ends the restart here.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            startServer();
        }
    }

    /**
     * Synchronized so that two callers cannot both see a null executor and each install a pool.
     */
    public final synchronized void executeTask(Runnable task) {
        try {
            ExecutorService executorService = Executors.newFixedThreadPool(1);
            // The current executor is replaced only when it is missing or shut down; otherwise
            // queued tasks keep running one at a time on the existing single thread.
            if (executor == null || executor.isShutdown()) {
                if (executorService instanceof ThreadPoolExecutor) {
                    executor = (ThreadPoolExecutor)executorService;
                }
            }

            if (executor != null) {
                executor.execute(task);
            }
        } catch (RejectedExecutionException err) {
            Logger2.error("AbstractDftpServerManager", "executeDftpCommand error, RejectedExecutionException");
        } catch (Exception error) {
            Logger2.error("AbstractDftpServerManager", "executeDftpCommand error");
        }
    }

    public abstract void startServer();

    public abstract void stopServer();

    public void notifyListenerResult(final int code, final boolean result) {
        synchronized (this) {
            if (listener != null) {
                listener.onResult(result, code);
            }
        }
    }

    @Override
    public void dispatchData(DftpData data) {
        synchronized (this) {
            if (listener != null) {
                listener.onDataReceived(data);
            }
        }
    }

    /**
     * notify server start status.
     */
    public void notifyServerStarted(final int code, final String message) {
        synchronized (this) {
            Logger2.infoParts("AbstractDftpServerManager", "notify FtpServer Started, code:", code);
            if (listener != null) {
                listener.onServerStarted(code, message);
            }
        }
    }

    /**
     * notify server status.
     */
    public void notifyStatus(final int type, final String message) {
        synchronized (this) {
            if (listener != null) {
                listener.onStatus(type, message);
            }
        }
    }

    @Override
    public void setClientEvent(DftpClientEvent context) {
        if (context instanceof DftpManagerContext) {
            this.context = (DftpManagerContext) context;
        }
    }

    @Override
    public int start() {
        // Returns getPort() right after queuing the start, without waiting for the start task to
        // run.
        executeTask(new StartServerTask());
        return getPort();
    }

    @Override
    public void startWithContext(DftpClientEvent context) {
        if (context instanceof DftpManagerContext) {
            this.context = (DftpManagerContext) context;
        }
        StartServerTask task = new StartServerTask();
        executeTask(task);
    }

    public final class StartServerTask implements Runnable {
        public StartServerTask() {
        }

        @Override
        public void run() {
            Logger2.info("AbstractDftpServerManager", "start DftpServer begin");
            // A start request on a running server does not restart it; it reports result code 2
            // with success to the listener instead.
            if (isRunning()) {
                Logger2.info("AbstractDftpServerManager", "DftpServer is already running!");
                notifyListenerResult(2, true);
                return;
            }
            Logger2.info("AbstractDftpServerManager", "DftpServer not running, begin start/restart");
            startServer();
        }
    }

    /**
     * Fixed 3000 ms pause. An interrupt ends it early, is logged, and the interrupt status is
     * restored.
     */
    public final void waitStopFinish() {
        final long waitStopTime = 3000;
        Logger2.info("AbstractDftpServerManager", "[DftpState] waitStopFinish " + waitStopTime / 1000 + "s");
        try {
            Thread.sleep(waitStopTime);
        } catch (final InterruptedException e) {
            // log error
            Logger2.error("AbstractDftpServerManager", "waitStopFinish error");
            Thread.currentThread().interrupt();
        }
    }
}
