/*
 * Runs one background thread that selects on a shared Selector for all registered TopSession
 * objects and reads or writes their sockets as keys become ready. Other threads never change the
 * session list directly: startSession registers a session with the selector and queues it on
 * pendingAdds, stopSession2 queues it on pendingRemovals, and wakeup breaks the select so the loop
 * applies them. A session whose read returns true waits on readyQueue to be read again. A timer
 * interrupts the thread when a whole period passes without reads. The thread tears everything down
 * and exits once no sessions remain.
 */
package app.net;

import app.log.Logger2;
import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

// Single select loop serving all sessions. Registration and removal requests are queued
// and processed by the select thread.

public class SessionMonitor implements Runnable {
    public static String tag = "TopMonitor";

    public Selector selector = null;
    public Thread thread = null;
    /**
     * Counts short selects since keys were last processed; after three, select blocks without a
     * timeout.
     */
    public long idleCount = 0;
    /**
     * run releases this once the thread has begun, and startSession acquires it before returning.
     */
    public Semaphore started = null;
    public Timer resetTimer = null;
    public LinkedBlockingQueue<TopSession> sessions = null;
    public LinkedBlockingQueue<TopSession> pendingRemovals = null;
    public LinkedBlockingQueue<TopSession> pendingAdds = null;
    /**
     * Sessions whose readSocket returned true, to be read again by drainReady.
     */
    public LinkedBlockingQueue<TopSession> readyQueue = null;
    public AtomicBoolean socketError = null;
    /**
     * Set on every read; ResetTask clears it and interrupts the thread if it is still false at the
     * next run.
     */
    public AtomicBoolean activity = null;
    /**
     * handleExit clears this, so getInstance builds a fresh monitor after the thread exits.
     */
    public static SessionMonitor instance = null;
    /**
     * When true, the next select waits only 5 ms.
     */
    public boolean writePending = false;
    /**
     * Set under the lock when the loop decides to exit; handleExit clears it once teardown is done.
     */
    private boolean exiting = false;
    /**
     * startSession calls between choosing the selector and queuing the session; guarded by the lock.
     */
    private int starting = 0;

    public SessionMonitor() {
        started = new Semaphore(0);
        sessions = new LinkedBlockingQueue<>();
        pendingRemovals = new LinkedBlockingQueue<>();
        pendingAdds = new LinkedBlockingQueue<>();
        readyQueue = new LinkedBlockingQueue<>();
        activity = new AtomicBoolean(true);
        socketError = new AtomicBoolean(false);
    }

    public static synchronized SessionMonitor getInstance() {
        if (instance == null) {
            Logger2.verbose(tag, "getInstance : singleton TopMonitor init.");
            instance = new SessionMonitor();
        }
        return instance;
    }

    /**
     * Runs on the select thread as it exits. For each remaining session it stops the timer and
     * selection, drops the session from readyQueue, reports the exception as fatal if there is
     * one, and releases the session's resources.
     */
    public final void handleExit(Exception e) {
        TopSession session = sessions.poll();
        while (session != null) {
            session.cancelSocketTimer();
            session.pauseSelect();
            sessions.remove(session);
            if (readyQueue.contains(session)) {
                readyQueue.remove(session);
            }
            if (e != null) {
                session.onException(e, true);
            }
            session.releaseAll();
            session = sessions.poll();
            Logger2.debug(tag, "handleExit : session exit");
        }
        // Under the lock, the timer, thread, selector and singleton are cleared and exiting is
        // reset. notifyAll then wakes startSession calls that are blocked in wait until teardown
        // finishes.
        synchronized (SessionMonitor.this) {
            if (resetTimer != null) {
                resetTimer.cancel();
                resetTimer = null;
            }
            thread = null;
            if (selector != null) {
                try {
                    selector.close();
                } catch (IOException ignored) {
                }
            }
            selector = null;
            instance = null;
            exiting = false;
            SessionMonitor.this.notifyAll();
        }
    }

    /**
     * A readable key cancels the session timer, marks activity and reads. A writable key sets
     * writePending when writeSocket returns true. If the first read returned true it is retried
     * after the write, and a second true queues the session on readyQueue.
     */
    public final void processKeys() throws IOException, InterruptedException {
        boolean skip;
        writePending = false;
        Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
        while (keys.hasNext()) {
            SelectionKey key = keys.next();
            if (key.isValid()) {
                skip = false;
                TopSession session = (TopSession) key.attachment();
                if (session == null || session.selectionKey == null) {
                    Logger2.debug(tag, "context not valid");
                    continue;
                }
                if (key.isReadable()) {
                    session.cancelSocketTimer();
                    activity.set(true);
                    skip = session.readSocket();
                }

                if (key.isWritable() && session.writeSocket()) {
                        writePending = true;
                }
                if (key.isReadable() && skip) {
                    skip = session.readSocket();
                    if (skip) {
                        writePending = true;
                        readyQueue.offer(session);
                    }
                }
            } else {
                Logger2.debug(tag, "key.isValid() false");
            }
            // The selector never clears its selected set itself, so a key left there would be
            // reported again on the next select.
            keys.remove();
        }
        // Processing keys ends an idle streak, so the next selects use the short timeouts again.
        idleCount = 0;
    }

    /**
     * Runs on the select thread, so sessions and readyQueue change only there. Adds are applied
     * before removals, so a session added and stopped in the same pass is registered first and
     * then removed.
     */
    public final void handleRequests() throws IOException, InterruptedException {
        while (!pendingAdds.isEmpty()) {
            TopSession session = pendingAdds.poll();
            sessions.offer(session);
            session.resumeWriteIfPending();
            Logger2.debug(tag, "handleSessionRequest() session registration");
        }
        while (!pendingRemovals.isEmpty()) {
            TopSession closeSession = pendingRemovals.poll();
            if (!sessions.contains(closeSession)) {
                Logger2.debug(tag, "handleSessionRequest() no registered session found");
                return;
            }
            closeSession.pauseSelect();
            closeSession.cancelSocketTimer();
            sessions.remove(closeSession);
            if (readyQueue.contains(closeSession)) {
                readyQueue.remove(closeSession);
            }
            closeSession.releaseAll();
            Logger2.debug(tag, "handleSessionRequest() session de-registration");
        }
    }


    /**
     * Chooses how long to wait. It waits 5 ms after pending work and 20 ms for the first three
     * idle passes. After that it schedules each session's socket timer, drains readyQueue, and
     * blocks until a key, wakeup or interrupt ends the select.
     */
    public final int select() throws IOException {
        int selected;
        if (writePending) {
            selected = selector.select(5);
            writePending = false;
        } else if (idleCount < 3) {
            selected = selector.select(20);
            idleCount++;
        } else {
            for (TopSession session : sessions) {
                session.scheduleSocketTimer();
            }
            drainReady();
            selected = selector.select();
        }
        return selected;
    }

    /**
     * First lets every session resume pending writes, then reads each queued session. A session
     * that returns true again is put back on the queue and writePending is set.
     */
    public final void drainReady() throws  IOException {
        for (TopSession s : sessions) {
            s.resumeWriteIfPending();
        }
        TopSession session = readyQueue.poll();
        while (session != null) {
            readyQueue.remove(session);
            session.cancelSocketTimer();
            activity.set(true);
            boolean skip = session.readSocket();
            if (skip) {
                writePending = true;
                readyQueue.offer(session);
            }
            session = readyQueue.poll();
        }
    }

    @Override
    public void run()  {
        int count=0;
        // Lets startSession, blocked on started.acquire, continue once this thread is running.
        started.release();

        try {
            for (int selected = 0; true; selected = 0) {
                selected = select();
                // Clears any watchdog interrupt so later selects block normally again.
                Thread.interrupted();
                handleRequests();
                // The thread exits once no sessions remain and no start is in progress. handleExit
                // clears thread, so a later startSession starts a new one.
                if (sessions.isEmpty()) {
                    synchronized (SessionMonitor.this) {
                        // This is checked under the lock that startSession holds while it changes
                        // starting, so a session still being registered keeps the thread alive.
                        if (pendingAdds.isEmpty() && starting == 0) {
                            exiting = true;
                            break;
                        }
                    }
                }
                // Counts passes since readyQueue was last drained; after more than 10 busy passes
                // a drain is forced so queued sessions still get read.
                count++;
                if (selected == 0) {
                    // An error flagged through setSocketError is acted on only after a select
                    // returns no keys. There it becomes an exception that ends the loop.
                    if (socketError!=null && socketError.get()) {
                        socketError.set(false);
                        throw new Exception("Socket error detected");
                    }
                    drainReady();
                    count = 0;
                    continue;
                }

                if (count > 10) {
                    drainReady();
                    count = 0;
                }
                processKeys();
            }
        }
        catch (Exception ex) {
            handleExit(ex);
            return;
        }
        catch (Throwable t) {
            handleExit(null);
            throw t;
        }
        // Reached through the break when no sessions are left.
        handleExit(null);
    }

    /**
     * Waits while an earlier thread is tearing down, opens the selector if needed, registers the
     * session and queues it. It then makes sure the loop thread and reset timer exist, wakes the
     * selector and sends the session's initial window. Returns the session, or null if any step
     * throws.
     */
    public Session startSession(TopSession session) {
        Session returnSession = null;
        Logger2.verbose(tag, "startup: session="+session+" mSelector="+selector);
        try {
            Selector target;
            synchronized (SessionMonitor.this) {
                while (exiting) {
                    SessionMonitor.this.wait();
                }
                if (selector == null) {
                    selector = Selector.open();
                }
                target = selector;
                // starting stays above zero from choosing the selector until the session is
                // queued, so the loop cannot exit and close this selector in between.
                starting++;
            }
            try {
                session.register(target);
                pendingAdds.add(session);
            } finally {
                synchronized (SessionMonitor.this) {
                    starting--;
                }
            }

            //start thread if this is the 1st invocation
            synchronized (SessionMonitor.this) {
                if (thread == null) {
                    Logger2.info(tag, " : startup : Thread init.");
                    thread = new Thread(this);
                    thread.start();
                    // Blocks until run releases started, so the thread is running before the lock
                    // is dropped.
                    started.acquire();
                }
                //schedule the reset timer
                if (resetTimer == null) {
                    resetTimer = new Timer();
                    // ResetTask first runs after 6000 ms and then every 6000 ms.
                    resetTimer.scheduleAtFixedRate(new ResetTask(), 6000, 6000);
                }
            }
            // Breaks a blocking select so the loop picks up the new entry in pendingAdds.
            wakeup();

            //send initial window..
            session.sendLocalWindow();

            returnSession = session;
        }
        catch (Exception ex) {
            Logger2.error(tag, "startup() fail to initialize", ex);
        }

        Logger2.debug(tag, "startup() success");
        return returnSession;
    }

    /**
     * queues the session for removal; the request is processed by the select thread
     */
    public void stopSession2(TopSession session) {
        Logger2.verbose(tag, "stopSession() : request received "+session);
        pendingRemovals.offer(session);
        wakeup();
    }

    public void setSocketError(boolean error) {
        socketError.set(error);
    }

    /**
     * Synchronized because the selector is replaced and cleared under the same lock.
     */
    public synchronized void wakeup() {
        if (selector != null) {
            selector.wakeup();
        }
    }

    /**
     * Acts as a watchdog. If there was activity since the last run it only clears the flag; if
     * there was none for a whole 6000 ms period it interrupts the select thread. That ends a
     * blocking select, and run then clears the interrupt with Thread.interrupted.
     */
    public class ResetTask extends TimerTask {
        @Override
        public void run() {
            if (activity.get()) {
                activity.set(false);
            }
            else {
                synchronized (SessionMonitor.this) {
                    if (thread != null) {
                        Logger2.warn(tag, "reset monitor");
                        thread.interrupt();
                    }
                }
            }
        }
    }
}
