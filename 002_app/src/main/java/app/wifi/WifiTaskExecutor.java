/*
 * Runs ConnectTask objects one at a time on a single worker thread. submitTask queues each task
 * under a synchronized lock and starts scheduling only when no task is current; each QueuedTask
 * calls scheduleNext when it finishes, even after an exception, so the queue drains in order. A
 * stop task (type 2) clears pending tasks, and a task whose type matches the last queued one is
 * dropped.
 */
package app.wifi;

import app.log.Logger2;

import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通过将对Executor的提交任务和任务完成后进行调度的操作设置为同步,将wifi开启与关闭逻辑从并发异步化同步了.
 */
public class WifiTaskExecutor {
    private static final String TAG_WIFI_EXECUTOR = "WifiOperationExecutor";

    /**
     * Ids start at 1 and only label tasks in logs.
     */
    private final AtomicInteger taskIdCounter = new AtomicInteger(1);
    private ThreadPoolExecutor executor;
    // 任务队列
    private final LinkedBlockingDeque<QueuedTask> taskQueue;

    /**
     * Non-null while a task is handed to the executor; scheduleNext resets it to null when the
     * queue is empty.
     */
    private QueuedTask currentTask;

    private WifiTaskExecutor() {
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        if (executorService instanceof ThreadPoolExecutor) {
            executor = (ThreadPoolExecutor) executorService;
        }
        taskQueue = new LinkedBlockingDeque<QueuedTask>();
    }

    public static WifiTaskExecutor getInstance() {
        return InstanceHolder.getInstance();
    }

    private boolean isDuplicateTask(ConnectTask newTask) {
        try {
            // Only the last queued task is compared; the running task has already been polled out,
            // so a task of the same type as the running one is still queued.
            if (!taskQueue.isEmpty() && taskQueue.getLast().getType() == newTask.getType()) {
                return true;
            }
        } catch (NoSuchElementException e) {
            return false;
        }
        return false;
    }

    public void execute(ConnectTask task) {
        submitTask(task);
    }

    public synchronized void submitTask(ConnectTask task) {
        if (task == null) {
            return;
        }

        // After the clear, the queue is empty, so a stop task is never dropped as a duplicate.
        if (task.getType() == 2) {
            // a stop task discards the pending tasks
            taskQueue.clear();
        }

        if (isDuplicateTask(task)) {
            Logger2.info(TAG_WIFI_EXECUTOR, "ignore duplicate wifi task");
            return;
        }

        int taskId = taskIdCounter.getAndIncrement();
        Logger2.infoArgs(TAG_WIFI_EXECUTOR, "submit wifi task ", task.getType(), ", task id ", taskId);
        taskQueue.offer(new QueuedTask(task, taskId));

        // When a task is running, its finally block picks up the new entry instead.
        if (currentTask == null) {
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        Logger2.info(TAG_WIFI_EXECUTOR, "scheduleNext");
        QueuedTask task = taskQueue.poll();
        currentTask = task;
        if (task != null) {
            if (!executor.isShutdown()) {
                Logger2.infoArgs(TAG_WIFI_EXECUTOR, "execute task id ", currentTask.getTaskId());
                executor.execute(task);
            }
        } else {
            Logger2.info(TAG_WIFI_EXECUTOR, "task queue is empty");
        }
    }

    private static class InstanceHolder {
        private static final WifiTaskExecutor INSTANCE = new WifiTaskExecutor();

        private static WifiTaskExecutor getInstance() {
            return INSTANCE;
        }
    }

    private class QueuedTask implements Runnable {
        private ConnectTask task;
        private int taskId;

        QueuedTask(ConnectTask task, int taskId) {
            this.task = task;
            this.taskId = taskId;
        }

        int getTaskId() {
            return taskId;
        }

        int getType() {
            return task.getType();
        }

        @Override
        public void run() {
            // The finally block keeps the chain going even when a task throws.
            try {
                task.run();
            } finally {
                scheduleNext();
            }
        }
    }
}
