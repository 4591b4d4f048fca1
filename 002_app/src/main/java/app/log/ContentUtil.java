/*
 * Runs a named call on a content provider through ConfigHelper.callProvider and caps how long the
 * caller waits for it. callProvider and callProviderByString both wrap their arguments in a
 * ContentRequest with a 40-second limit and pass it to callProviderWithTimeout. That method calls
 * directly on the caller's thread when the limit is 0; otherwise it hands a ContentCallable to the
 * shared ThreadPool executor and waits on the Future. Invalid input, a timeout or any failure
 * gives null.
 */
package app.log;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.media2.ThreadPool;

/**
 * CallProvider util.
 */
public class ContentUtil {
    /**
     * Returns null at once when the context or uri is null or the method is empty, before any
     * request is built.
     */
    public static Bundle callProvider(Context context, Uri uri, String method, String arg, Bundle extras) {
        if (context == null || uri == null || TextUtils.isEmpty(method)) {
            return null;
        }

        // 40 * 1000L is 40,000 ms, so the caller waits at most 40 seconds for the provider.
        ContentRequest contentRequest = new ContentRequest(uri, method, arg, extras, 40 * 1000L);
        return callProviderWithTimeout(context, contentRequest);
    }

    public static Bundle callProviderWithTimeout(Context context, ContentRequest contentRequest) {
        // The request is checked again because callers may build one themselves, for example with
        // a null uri string, which leaves getUri null. The null check on the request comes first
        // because the static getters would throw on a null request.
        if (context == null || contentRequest == null || ContentRequest.getUri(contentRequest) == null || TextUtils.isEmpty(ContentRequest.getMethod(contentRequest))) {
            return null;
        }
        // 参数为0, 表示不做超时限制
        if (ContentRequest.getTimeout(contentRequest) == 0) {
            // With no limit the provider call runs on the calling thread and blocks it for as long
            // as the provider takes.
            return ConfigHelper.callProvider(context, ContentRequest.getUri(contentRequest), ContentRequest.getMethod(contentRequest), ContentRequest.getArg(contentRequest), ContentRequest.getExtras(contentRequest));
        }

        Bundle bundle = null;
        try {
            ContentCallable contentCallable = new ContentCallable(context, ContentRequest.getUri(contentRequest), ContentRequest.getMethod(contentRequest), ContentRequest.getArg(contentRequest), ContentRequest.getExtras(contentRequest));
            Future request = ThreadPool.getExecutor().submit(contentCallable);
            // get waits up to the timeout in milliseconds. It throws TimeoutException if no result
            // arrives by then, or ExecutionException if the provider call itself threw.
            bundle = (Bundle) request.get(ContentRequest.getTimeout(contentRequest), TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // On timeout, bundle keeps its initial null, so callers cannot tell a timeout from a
            // provider that returned null.
            Logger2.e("ContentUtil", "CallContentResolverTask TimeOut!");
        } catch (Exception e) {
            // Interruption and exceptions thrown inside call() land here and also give null.
            Logger2.e("ContentUtil", "CallContentResolverTask occur error!");
        }

        return bundle;
    }

    /**
     * The uri string is turned into a Uri by the ContentRequest constructor; empty or null strings
     * are rejected before that.
     */
    public static Bundle callProviderByString(Context context, String uri, String method, String arg, Bundle extras) {
        if (context == null || TextUtils.isEmpty(uri) || TextUtils.isEmpty(method)) {
            return null;
        }

        ContentRequest contentRequest = new ContentRequest(uri, method, arg, extras, 40 * 1000L);
        return callProviderWithTimeout(context, contentRequest);
    }

    /**
     * ContentCallable.
     */
    public static class ContentCallable implements Callable<Bundle> {
        public Context context;
        public Uri uri;
        public String method;
        public String arg;
        public Bundle extras;

        /**
         * Captures every argument so the provider call can run later on a pool thread.
         */
        public ContentCallable(Context context, Uri uri, String method, String arg, Bundle extras) {
            this.context = context;
            this.uri = uri;
            this.method = method;
            this.arg = arg;
            this.extras = extras;
        }

        @Override
        public Bundle call() {
            return ConfigHelper.callProvider(context, uri, method, arg, extras);
        }
    }

    /**
     * ContentRequest.
     */
    public static class ContentRequest {
        /**
         * timeout is in milliseconds; callProviderWithTimeout treats 0 as no limit.
         */
        public Uri uri;
        public String method;
        public String arg;
        public Bundle extras;
        public long timeout;

        public ContentRequest(String uri, String method, String arg, Bundle extras, long timeout) {
            // A null string gives a null uri, which callProviderWithTimeout then rejects.
            this.uri = uri == null ? null : Uri.parse(uri);
            this.method = method;
            this.arg = arg;
            this.extras = extras;
            this.timeout = timeout;
        }

        public ContentRequest(Uri uri, String method, String arg, Bundle extras, long timeout) {
            this.uri = uri;
            this.method = method;
            this.arg = arg;
            this.extras = extras;
            this.timeout = timeout;
        }

        public static Uri getUri(ContentRequest request) {
            return request.uri;
        }

        public static String getMethod(ContentRequest request) {
            return request.method;
        }

        public static long getTimeout(ContentRequest request) {
            return request.timeout;
        }

        public static String getArg(ContentRequest request) {
            return request.arg;
        }

        public static Bundle getExtras(ContentRequest request) {
            return request.extras;
        }
    }
}
