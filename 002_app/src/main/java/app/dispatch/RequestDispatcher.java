/*
 * Routes a request to a RequestTask, either running it on the caller's thread or submitting it to
 * a shared pool of six threads. A static table built once at class load maps the command string
 * "client.getMarketInfo" to InstallResponseBean.
 */
package app.dispatch;

import app.callback.TaskCallback;
import app.installer.bean.InstallResponseBean;

import com.huawei.appgallery.marketinstallerservice.internal.framework.storekit.bean.RequestBean;
import com.huawei.appgallery.marketinstallerservice.internal.framework.storekit.bean.ResponseBean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 请求分发器实现
 */
public class RequestDispatcher {

    /**
     * Maps a command string to the response bean class for that command. The static block adds the
     * single entry.
     */
    public static final Map<String, Class> routes = new HashMap<>();

    public static final ThreadPoolExecutor executor;

    static {
        // The table is empty when the static initializer runs, so the entry is added once per
        // class load.
        if (routes.size() <= 0) {
            String cmd = "client." + "getMarketInfo";
            Class cls = InstallResponseBean.class;
            routes.put(cmd, cls);
        }
        // Core and maximum sizes are both 6, so the pool holds six threads. The queue is
        // unbounded, so extra tasks wait instead of being rejected.
        executor = new ThreadPoolExecutor(
                6, 6, 10L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());

        // 创建的单线程池未被保留
        Executors.newFixedThreadPool(1);
    }

    public RequestDispatcher() {
    }

    /**
     * 同步执行处理请求
     */
    public static ResponseBean handleRequest(RequestBean requestBean) {
        // No callback is needed because the result is returned directly, computed on the calling
        // thread with the request's own context.
        RequestTask requestTask = new RequestTask(requestBean, null);
        return requestTask.execute(requestBean.getContext());
    }

    /**
     * 创建请求并提交到线程池执行
     */
    public static RequestTask createTask(RequestBean requestBean, TaskCallback callback) {
        // The task is returned so the caller keeps a handle to work that is already queued on the
        // shared executor.
        RequestTask requestTask = new RequestTask(requestBean, callback);
        requestTask.submit(executor);
        return requestTask;
    }
}
