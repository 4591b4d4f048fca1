/*
 * Looks up service URLs through the GRS SDK and falls back to fixed defaults. A lookup first
 * checks a shared cache keyed by service name plus key. On a miss it starts a background thread
 * that runs the synchronous SDK call and stores a non-empty answer, while the caller polls the
 * cache for about two seconds. Each public getter turns an empty or late answer into its default.
 * A late answer still lands in the cache for the next call.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.framework.network.grs.GrsApi;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;

import app.backup2.AppConstants;
import app.log.Logger2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * grs相关的请求处理实现
 *
 */

public class GrsUtil {
    /**
     * 备用的HIA域名
     */
    public static final String defaultHiAnalyticsUrl = UrlConstants.getHiAnalyticsUrl();

    /**
     * 备用的Cloud域名
     */
    public static final String defaultCloudUrl = UrlConstants.getCloudUrl();

    /**
     * 备用的平台域名
     */
    public static final String defaultPlatformHost =  UrlConstants.getPlatformHost();

    /**
     * 记录各个域名的服务器返回值，key由serviceName和serviceKey组成
     */
    public static Map<String, String> grsUrlCache = new ConcurrentHashMap<String, String>();

    /**
     * Returns the cache map itself, so writes made through it, as GrsRequestTask does, are seen by
     * getGrsUrl.
     */
    public static Map getUrlCache() {
        return grsUrlCache;
    }

    /**
     * 获取正确的平台域名
     *
     * @param context
     *            Context 上下文
     * @return String url
     */
    public static String getPlatformHostname(Context context) {
        // A null context skips the lookup altogether and returns the default host.
        if (context == null) {
            Logger2.info("GrsUtil", "getCodeValuePlatformHostname:context is null, use default url.");
            return defaultPlatformHost;
        }
        String url = getGrsUrl(context, "phoneclone", "CN", "com.brarodor.android.clone", "hiVisionDomain");
        if (TextUtils.isEmpty(url)) {
            Logger2.info("GrsUtil", "getCodeValuePlatformHostname:url from grs server is null, use default url.");
            return defaultPlatformHost;
        }
        return url;
    }


    /**
     * 获取正确的hiastylic域名
     *
     * @param context
     *            Context 上下文
     * @return String url
     */
    public static String getHiAnalyticsUrl(Context context) {
        if (context == null) {
            Logger2.warn("GrsUtil", "getHiAnalyticsUrlFromGrsServer:context is null, use default url.");
            return defaultHiAnalyticsUrl;
        }
        String url = getGrsUrl(context, "phoneclone", "CN", "com.huawei.cloud.hianalytics", "ROOT");
        if (TextUtils.isEmpty(url)) {
            Logger2.warn("GrsUtil", "getHiAnalyticsUrlFromGrsServer:url from grs server is null, use default url.");
            return defaultHiAnalyticsUrl;
        }
        return url;
    }

    /**
     * On a cache miss this blocks the calling thread for up to 20 polls of 100 ms and may return
     * null; every miss starts another request thread, even if one for the same key is still
     * running.
     */
    public static String getGrsUrl(Context context, String appName, String issueCountry, String serviceName,
        String serviceKey) {
        // Keys are plain concatenations, so service "a.b" with key "ROOT" gives "a.bROOT".
        String url = grsUrlCache.get(serviceName + serviceKey);
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        new Thread(new GrsRequestTask(context, appName, issueCountry, serviceName, serviceKey),
            "GrsRequestThread").start();
        waitForGrsUrl( serviceName + serviceKey);
        // Read again after waiting because waitForGrsUrl returns nothing; the value is null if the
        // thread has not finished.
        return grsUrlCache.get(serviceName + serviceKey);
    }

    /**
     * 获取正确URL
     *
     * @param context
     *            Context 上下文
     * @return 返回url
     */
    public static String getWapUrl(Context context) {
        if (context == null) {
            Logger2.warn("GrsUtil", "getWapUrlFromGrsServer:context is null, use default url.");
            return AppConstants.defaultValue;
        }
        String url = getGrsUrl(context, "phoneclone", "CN", "com.huawei.cloud.phoneclone", "OTHERDOWNLOAD");
        if (TextUtils.isEmpty(url)) {
            Logger2.warn("GrsUtil", "getWapUrlFromGrsServer:url from grs server is null, use default url.");
            return AppConstants.defaultValue;
        }
        // The fixed suffix is appended only to a URL from GRS; the default value is returned
        // without it.
        return url + "/iB5eAycaYg?shareTo=qrcode";
    }

    /**
     * Polls every 100 ms and stops early once the key has a non-empty value; an interrupt is
     * logged and polling continues.
     */
    public static void waitForGrsUrl(String key) {
        // 最多等待20次，每次100ms
        int time = 20;
        while (time > 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Logger2.error("GrsUtil", "waitRequestUrl interrupt.");
            }
            String url = grsUrlCache.get(key);
            if (!TextUtils.isEmpty(url)) {
                break;
            }
            time--;
        }
    }

    /**
     * Carries the lookup parameters to the request thread and reports only through the shared
     * cache.
     */
    public static class GrsRequestTask implements Runnable {
        public Context context;

        public String appName;

        public String issueCountry;

        public String serviceName;

        public String serviceKey;

        public GrsRequestTask(Context context, String appName, String issueCountry, String serviceName, String serviceKey) {
            this.context = context;
            this.appName = appName;
            this.issueCountry = issueCountry;
            this.serviceName = serviceName;
            this.serviceKey = serviceKey;
        }

        @Override
        public void run() {
            GrsBaseInfo info = new GrsBaseInfo();
            info.setAppName(appName);
            info.setIssueCountry(issueCountry);
            // The SDK is initialised with this app name and country on every run, before the
            // lookup.
            GrsApi.grsSdkInit(context, info);
            // 同步接口
            Logger2.infoDetails("GrsUtil", "begin grs request, serviceName = ", serviceName, " serviceKey = ",
                serviceKey);
            String url = GrsApi.synGetGrsUrl(serviceName, serviceKey);
            Logger2.infoDetails("GrsUtil", "end grs request, serviceName = ", serviceName, " serviceKey = ", serviceKey);
            // Only a non-empty URL is cached, so a failed lookup leaves the key absent and a later
            // getGrsUrl tries again.
            if (!TextUtils.isEmpty(serviceName + serviceKey) && !TextUtils.isEmpty(url)) {
                getUrlCache().put(serviceName + serviceKey, url);
                return;
            }
            Logger2.error("GrsUtil", "grs request error.");
        }
    }
}
