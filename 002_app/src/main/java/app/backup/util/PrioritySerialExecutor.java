/*
 * Runs tasks either straight on a fixed thread pool or, in prioritized mode, one after another
 * from a priority queue. In prioritized mode, execute wraps each task in a PriorityTask and queues
 * it, starting one only when none is current. When its task finishes, each PriorityTask calls
 * scheduleNext to hand the next queued task to the pool, unless paused is set. Pausing therefore
 * stops the chain after the running task. restartThreadPool builds a new single-thread pool,
 * clears the pause and resumes from the queue. The queue and the current task are guarded by the
 * object's monitor through the synchronized methods.
 */
package app.backup.util;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.log.Logger2;

public class PrioritySerialExecutor {
    // higher priority first
    public static final Comparator<PriorityRunnable> PRIORITY_COMPARATOR = new Comparator<PriorityRunnable>() {
        @Override
        public int compare(PriorityRunnable o1, PriorityRunnable o2) {
            // A null on either side compares as equal rather than throwing.
            if (o1 == null || o2 == null) {
                return 0;
            }
            return o2.getPriority() - o1.getPriority();
        }
    };
    /**
     * The task last polled from the queue, or null once the queue was found empty; execute uses
     * null to tell that no chain is running.
     */
    public Runnable currentTask;
    public ThreadPoolExecutor executor;
    public AtomicBoolean paused = new AtomicBoolean(false);
    public boolean prioritized;
    public final int poolSize;
    /**
     * Starts at poolSize and drops by one with each prioritized submission; it becomes the order
     * term of the next PriorityTask.
     */
    public int remainingSlots;
    public final PriorityQueue<PriorityRunnable> taskQueue;

    public interface PriorityRunnable extends Runnable {
        int getPriority();
    }

    /**
     * Wraps a submitted task so that its finishing, normally or by exception, drives scheduling of
     * the next one.
     */
    public class PriorityTask implements PriorityRunnable {
        public int order;
        public PriorityRunnable task;
        public final int weight;

        public PriorityTask(int order, PriorityRunnable task, int weight) {
            this.order = order;
            this.task = task;
            this.weight = weight;
        }

        /**
         * With poolSize 4 as the weight, a first task of priority 2 gets 2*4+4 = 12 and a second
         * of priority 2 gets 2*4+3 = 11, so the earlier one is polled first.
         */
        @Override
        public int getPriority() {
            // the task's priority dominates, submission order breaks ties
            return (this.task.getPriority() * this.weight) + this.order;
        }

        @Override
        public void run() {
            try {
                this.task.run();
            } finally {
                // While paused the queue is left as is, for restartThreadPool to pick up later.
                if (!PrioritySerialExecutor.this.paused.get()) {
                    PrioritySerialExecutor.this.scheduleNext();
                }
            }
        }
    }

    public PrioritySerialExecutor(int poolSize, int size, boolean prioritized) {
        this.prioritized = prioritized;
        this.executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(poolSize);
        this.taskQueue = new PriorityQueue(size, PRIORITY_COMPARATOR);
        this.remainingSlots = poolSize;
        this.poolSize = poolSize;
    }

    /**
     * The offer comes before the currentTask check, so a submission with no chain running is
     * polled at once and becomes current. While a task is current, the new one only waits in the
     * queue until a finishing PriorityTask calls scheduleNext.
     */
    public synchronized void execute(PriorityRunnable task) {
        if (this.prioritized) {
            this.taskQueue.offer(new PriorityTask(this.remainingSlots, task, this.poolSize));
            if (this.currentTask == null) {
                scheduleNext();
            }
            this.remainingSlots--;
        } else {
            // Non-prioritized tasks skip the queue and run concurrently, up to the pool size.
            this.executor.execute(task);
        }
    }

    public void setPaused(boolean isPause) {
        this.paused.set(isPause);
    }

    /**
     * Polls the highest-priority task and submits it. On an empty queue currentTask becomes null,
     * so the next execute starts the chain again. On a shut-down executor it returns without
     * polling and leaves the queue and currentTask unchanged.
     */
    public final synchronized void scheduleNext() {
        Logger2.info("PrioritySerialExecutor", "scheduleNext");
        if (this.executor != null && this.executor.isShutdown()) {
            Logger2.info("PrioritySerialExecutor", "Executor is shutdown");
            return;
        }
        this.currentTask = (Runnable) this.taskQueue.poll();
        if (!(this.currentTask == null || this.executor == null || this.executor.isShutdown())) {
            this.executor.execute(this.currentTask);
        }
    }

    /**
     * Replaces the executor with a one-thread pool whatever size the constructor was given, then
     * clears the pause and resumes from the queue.
     */
    public synchronized void restartThreadPool() {
        Logger2.info("PrioritySerialExecutor", "[DftpState] restartThreadPool");
        this.executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        this.paused.set(false);
        scheduleNext();
    }

    public synchronized boolean isShutdown() {
        return this.executor.isShutdown();
    }

    public synchronized boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return this.executor.awaitTermination(timeout, unit);
    }

    /**
     * Only the executor is stopped. Queued tasks stay in taskQueue, and scheduleNext will not run
     * them while this executor stays shut down.
     */
    public synchronized void shutdownNow() {
        Logger2.info("PrioritySerialExecutor", "shutdownNow");
        this.executor.shutdownNow();
    }
}
