/*
 * Keeps one application Context for the process, set by init and read through
 * getInstance().getContext(); both use the same lock. getInstance returns null until init gets a
 * non-null context.
 */
package app.agd.util;

import android.content.Context;

/**
 * Context holder
 */
public class ContextHolder {
    public static final Object lock = new Object();

    public static ContextHolder instance;

    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    /**
     * 初始化获取context，此方法为后续提供context的基础
     *
     * @param context context
     */
    public static void init(Context context) {
        synchronized (lock) {
            // A null argument leaves any earlier instance in place instead of clearing it.
            if (context != null) {
                instance = new ContextHolder(context.getApplicationContext());
            }
        }
    }

    /**
     * Get singleton instance
     *
     * @return singleton instance
     */
    public static ContextHolder getInstance() {
        synchronized (lock) {
            return instance;
        }
    }

    /**
     * Get context
     *
     * @return context
     */
    public Context getContext() {
        return context;
    }
}
