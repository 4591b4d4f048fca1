/*
 * Runs code-value rule work on a small shared thread pool. RuleUpdateTask asks the platform to
 * refresh rules from the host resolved for its context, then reports and logs each update.
 * RuleJumpTask turns a result string into a launch intent using the locally cached rules.
 * executeUpdateRules creates the pool on demand and submits tasks, and QueueFullHandler drops any
 * task the pool cannot take.
 */
package app.rules;

import android.content.Context;
import android.content.Intent;

import app.clone.report.BiTranUtil;

import app.log.Logger2;

import app.util2.GrsUtil;
import app.util2.SafeActivityUtils;

import app.util3.FileUtils2;

import com.huawei.android.clone.activity.sender.ScanQrCodeResultActivity;
import com.huawei.codevalueplatform.CodeValuePlatform;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RulesUpdater
{
    public static final String TAG = "a";

    /**
     * Created by executeUpdateRules on first use or after a shutdown, then shared by every later
     * submission.
     */
    public static ThreadPoolExecutor executor;

    /**
     * CodeValue规则更新的任务
     */
    public static class RuleUpdateTask implements Runnable
    {
        public final Context context;

        public RuleUpdateTask(Context context)
        {
            this.context = context;
        }

        @Override
        public void run()
        {
            CodeValuePlatform.checkToUpdateRules(
                GrsUtil.getPlatformHostname(context),
                (path, rules) -> {
                    BiTranUtil.reportUpdateLocalRules(context);
                    Logger2.i(TAG, "cacheFilePath：", FileUtils2.getFilePath(path), "rules：", rules.size());
                });
        }

    }

    /**
     * CodeValue跳转的任务
     */
    public static class RuleJumpTask implements Runnable
    {
        public final Context context;

        public final String resultInfo;

        public RuleJumpTask(Context context, String resultInfo)
        {
            this.context = context;
            this.resultInfo = resultInfo;
        }

        @Override
        public void run()
        {
            Intent intent = CodeValuePlatform.tryCreateJumpIntent(resultInfo, CodeValuePlatform.getLocalCacheCodeRules());
            Logger2.i(TAG, "showAllRules list size: ", CodeValuePlatform.getLocalCacheCodeRules().size());
            // Only an intent naming a package or component is launched; a null or implicit intent
            // falls back to ScanQrCodeResultActivity with the raw result string.
            if (intent != null && (intent.getPackage() != null || intent.getComponent() != null))
            {
                intent.putExtra("clientId", "CLIENT_ID_PLACEHOLDER");
                SafeActivityUtils.startActivitySafely(context, intent, TAG);
            }
            else
            {
                Intent src = new Intent(context, ScanQrCodeResultActivity.class);
                src.putExtra("resultInfo", resultInfo);
                SafeActivityUtils.startActivitySafely(context, src, TAG);
            }

        }

    }

    /**
     * 队列满的拒绝策略
     */
    public static class QueueFullHandler implements RejectedExecutionHandler
    {
        public QueueFullHandler()
        {
        }

        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor pool)
        {
            // The rejected task is discarded with only this warning; the submitter is not told.
            Logger2.w(TAG, "updateRulesThread task queue full, task discarded");
        }
    }

    /**
     * 提交到线程池执行任务
     *
     * @param task 任务
     */
    public static void executeUpdateRules(Runnable task)
    {
        if (task == null)
        {
            // A null task is ignored without logging.
            return;
        }
        try
        {
            if (executor == null || executor.isShutdown())
            {
                // With 1 core thread, 2 maximum threads and a queue of 4, at most 6 tasks are in
                // flight. The first task runs, the next four queue, and the sixth starts a second
                // thread. A seventh is rejected. An idle extra thread exits after 10 seconds.
                executor = new ThreadPoolExecutor(1, 2, 10, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(4), Executors.defaultThreadFactory(),
                    new QueueFullHandler());
            }
            executor.execute(task);
        }
        catch (IllegalArgumentException e)
        {
            Logger2.e(TAG, "executeUpdateRules IllegalArgumentException, msg:", e.getMessage());
        }
        catch (Exception ce)
        {
            Logger2.w(TAG, "executeUpdateRules error");
        }
    }

}
