/*
 * Runs a subclass's runInBackground on one shared worker thread and posts its return value to
 * onResult on the main thread. Because the executor has a single thread, commands run one at a
 * time in submission order. If runInBackground throws an Exception, it is only logged and onResult
 * is never called.
 */
package app.db;

import android.os.Handler;
import android.os.Looper;

import app.log.Logger2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class DbCommand<T> {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static and shared by every DbCommand, so a slow command delays all commands queued after it.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    public abstract T runInBackground();

    public void onResult(T result) {
    }

    public final void execute() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(DbCommand.this, runInBackground());
                } catch (Exception e) {
                    Logger2.error("DbCommand", "DbCommand execute error");
                }
            }
        });
    }

    public static void deliver(DbCommand dbCommand, Object result) {
        dbCommand.postResult(result);
    }

    // Hands the result to onResult on the main thread.
    public final void postResult(final T cmdResult) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onResult(cmdResult);
            }
        });
    }

}
