package app.hotspot;

import appcontext.AppContext;
import app.log.Logger2;
import app.nearby.CloneAdapter;
import app.nearby.CloneAdapterCallback;

/**
 * Nearby功能工具类
 *
 */
public final class NearbyUtil {
    public static NearbyUtil instance = new NearbyUtil();
    public static boolean ready = false;
    public static CloneAdapter cloneAdapter= null;
    public static volatile boolean initializing = false;

    /**
     * 获取单例
     *
     * @return NearbyUtil
     */
    public static NearbyUtil getInstance() {
        return instance;
    }

    /**
     * 是否准备好
     * @return ready
     */
    public static synchronized boolean isReady() {
        return ready;
    }

    /**
     * True when nearby may not be used (not ready) or no adapter is held; callers then take the
     * old hotspot path. When false, getAdapter() is not null.
     */
    public static synchronized boolean isUnavailable() {
        return !ready || cloneAdapter == null;
    }

    /**
     * True once release() has dropped the adapter, or before one was created.
     */
    public static synchronized boolean isReleased() {
        return cloneAdapter == null;
    }

    /**
     * Gets the adapter ready for a 5G hotspot when nearby may be used.
     */
    public static void prepare5G() {
        if (isReady()) {
            initAdapter();
        }
    }

    /**
     * adapter是否为空
     * @return adapter是否为空
     */
    public static synchronized boolean isAdapterMissing() {
        return cloneAdapter == null;
    }

    /**
     * 初始化adapter并等待回调结果
     */
    public static void initAdapter() {
        synchronized (NearbyUtil.class) {
            // initializing blocks a second createInstance while one is pending. Only release
            // clears it, so if no adapter arrives, no retry happens until release.
            if (cloneAdapter == null && !initializing) {
                initializing = true;
                CloneAdapter.createInstance(AppContext.getInstance().getApplicationContext(),
                    new CloneAdapterCallback() {
                        @Override
                        public void onAdapterReady(CloneAdapter adapter) {
                            // Keeps the first adapter delivered; later callbacks do not replace
                            // it.
                            if (NearbyUtil.getCloneAdapter() == null) {
                                NearbyUtil.setCloneAdapter(adapter);
                                Logger2.info("NearbyUtil", "get cloneAdapter Instance");
                            }
                        }
                    });
            }
        }
        // Polls up to 20 times at 100 ms, about 2 s, then returns whether or not the adapter
        // arrived. An interrupt ends the wait early.
        int wait = 0;
        while (cloneAdapter == null && wait < 20) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                Logger2.warnParts("NearbyUtil", "wait for the callback exception:", e.getMessage());
                break;
            }
            wait++;
        }
    }

    /**
     * 释放adapter
     *
     */
    public static synchronized void release() {
        // Clears both the adapter and initializing, so the next initAdapter creates a new
        // instance.
        NearbyUtil.cloneAdapter = null;
        initializing = false;
        CloneAdapter.releaseInstance();
        Logger2.info("NearbyUtil", "Nearby release");
    }

    /**
     * 设置准备状态
     * @param ready 是否准备好
     */
    public static synchronized void setReady(boolean ready) {
        NearbyUtil.ready = ready;
    }

    /**
     * Unsynchronized accessors, used by the creation callback.
     */
    public static CloneAdapter getCloneAdapter() {
        return NearbyUtil.cloneAdapter;
    }

    public static CloneAdapter setCloneAdapter(CloneAdapter cloneAdapter) {
        NearbyUtil.cloneAdapter = cloneAdapter;
        return cloneAdapter;
    }

    /**
     * The adapter, to switch it off as a whole.
     */
    public CloneAdapter getManager() {
        return getAdapter();
    }

    /**
     * Nearby实例
     *
     * @return CloneAdapter
     */
    public CloneAdapter getAdapter() {
        synchronized (NearbyUtil.class) {
            return cloneAdapter;
        }
    }
}
