/*
 * Pads a view left and right by the screen's side safe insets, only where VersionUtils.isEmuiAndQ
 * passes. adjustMargin first puts the window in a display side mode, then uses a cached inset rect
 * for the activity's class if one exists. Otherwise it installs a SafeInsetsListener on the decor
 * view. The listener applies the insets when the window dispatches them and stores them in
 * safeInsetsCache under the activity's local class name, so later screens of the same class skip
 * the listener.
 */
package app.clone2;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import app.log.Logger2;
import app.util3.VersionUtils;
import com.huawei.android.view.DisplaySideRegionEx;
import com.huawei.android.view.WindowManagerEx;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public class RingUtil
{
    /**
     * 刘海适配缓存
     */
    public static final ConcurrentHashMap<String, Rect> safeInsetsCache = new ConcurrentHashMap<>();

    /**
     * 获取计算过的数据
     */
    public static ConcurrentHashMap getSafeInsetsCache()
    {
        // Returns the live map, so writes through it change what applyCachedPadding sees.
        return safeInsetsCache;
    }

    /**
     * 通过View ID 进行刘海屏适配。
     */
    public static void adjustMarginById(Activity activity, int viewId)
    {
        if (activity == null)
        {
            return;
        }

        WeakReference<Activity> weakActivity = new WeakReference<>(activity);
        if (weakActivity.get() == null)
        {
            Logger2.error("RingUtil", "adjustMargin activity is null");
            return;
        }

        // The view is looked up in the activity's current content, so this must run after the
        // layout is set or it ends at the null check.
        View adjustView = activity.findViewById(viewId);
        if (adjustView == null)
        {
            Logger2.error("RingUtil", "adjustMargin can not find view by id.");
            return;
        }

        adjustMargin(activity, adjustView);
    }

    /**
     * 对底部view进行刘海屏适配设计
     */
    public static void adjustMargin(Activity activity, View adjustView)
    {
        // Elsewhere this is a no-op and the view keeps its padding.
        if (!VersionUtils.isEmuiAndQ(activity))
        {
            return;
        }

        WeakReference<Activity> weakActivity = new WeakReference<>(activity);
        WeakReference<View> weakView = new WeakReference<>(adjustView);

        Activity weakActivityGet = weakActivity.get();
        View weakViewGet = weakView.get();

        if (weakActivityGet == null || weakViewGet == null)
        {
            Logger2.error("RingUtil", "adjustMargin activity or adjustView is null");
            return;
        }

        // -------------下面开始适配
        // 一、设置window属性
        setDisplaySideMode2(weakActivityGet);
        // 二、获取window上的侧边距
        boolean doAdjustUseCache = applyCachedPadding(weakActivityGet, weakViewGet);
        // A cached rect means this activity class was measured before, so no listener is
        // installed.
        if (doAdjustUseCache)
        {
            return;
        }
        // First time for this activity class: the padding waits for the next insets dispatch.
        setInsetsListener(weakActivityGet, weakViewGet);
    }

    /**
     * 设置侧边距
     */
    public static boolean applyCachedPadding(Activity activity, View adjustView)
    {
        boolean doAdjustUseCache = false;
        // Keyed by getLocalClassName, so all instances of one activity class share an entry.
        Rect rect = safeInsetsCache.get(activity.getLocalClassName());
        if (rect != null)
        {
            doAdjustUseCache = true;
            int safeLeftPadding = rect.left;
            int safeRightPadding = rect.right;
            Logger2.infoArgs("RingUtil", "doAdjustUseCache ", activity.getLocalClassName(), " safeLeftPadding=",
                    safeLeftPadding, " safeRightPadding=", safeRightPadding);

            // Adds to the view's current padding, so each view must be adjusted once. Example:
            // left padding 16 with cached left 40 gives 56; a second call would give 96.
            adjustView.setPadding(adjustView.getPaddingLeft() + safeLeftPadding, adjustView.getPaddingTop(),
                    adjustView.getPaddingRight() + safeRightPadding, adjustView.getPaddingBottom());
        }
        return doAdjustUseCache;
    }

    /**
     * 设置window属性
     */
    public static void setDisplaySideMode2(Activity activity)
    {
        if (activity == null)
        {
            Logger2.error("RingUtil", "setDisplaySideMode activity is null");
            return;
        }

        if (!VersionUtils.isEmuiAndQ(activity))
        {
            return;
        }
        Window window = activity.getWindow();
        if (window == null)
        {
            Logger2.error("RingUtil", "setDisplaySideMode window is null");
            return;
        }
        // The attributes are wrapped by LayoutParamsEx, which sets side mode value 1 on them.
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(
                localLayoutParams);
        layoutParamsEx.setDisplaySideMode(1);
        Logger2.info("RingUtil", "setDisplaySideMode LAYOUT_IN_DISPLAY_SIDE_MODE_ALWAYS");

    }

    /**
     * 为页面view设置OnApplyWindowInsetsListener
     */
    public static void setInsetsListener(Activity activity, View adjustView)
    {
        // Captured before any inset is added, so the listener always pads from this base and
        // repeated dispatches don't accumulate.
        int viewLeftPadding = adjustView.getPaddingLeft();
        int viewRightPadding = adjustView.getPaddingRight();
        // The listener goes on the decor view, which receives the window insets, while the padding
        // goes on adjustView.
        View.OnApplyWindowInsetsListener listener = new SafeInsetsListener(adjustView, activity.getLocalClassName(),
                viewLeftPadding, viewRightPadding);
        // 为 window 的 decorView 设置 OnApplyWindowInsetsListener
        activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(listener);
        Logger2.infoArgs("RingUtil", "setLayoutOnApplyWindowInsetsListener ok, activity name is:", activity.getLocalClassName());

    }

    /** 解决空指针，定义static类 */
    public static class SafeInsetsListener implements View.OnApplyWindowInsetsListener
    {
        /**
         * The view to pad; the view argument of onApplyWindowInsets is the decor view and is not
         * padded.
         */
        public View view;

        public int viewLeftPadding;

        public int viewRightPadding;

        /**
         * Cache key written after each adjustment.
         */
        public String activityName;

        public SafeInsetsListener(View adjustView, String localClassName, int leftPadding, int rightPadding)
        {
            view = adjustView;
            activityName = localClassName;
            viewLeftPadding = leftPadding;
            viewRightPadding = rightPadding;
        }

        @Override
        public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets)
        {
            // 1、获取DisplaySideRegion对象
            DisplaySideRegionEx sideRegion = WindowManagerEx.LayoutParamsEx.getDisplaySideRegion(windowInsets);
            // Without side-region data nothing is padded or cached, and the insets pass through
            // unchanged.
            if (sideRegion == null)
            {
                Logger2.error("RingUtil", "onApplyWindowInsets sideRegion is null");
                return windowInsets;
            }

            // 2、获取侧边设置值
            Rect safeInsets = sideRegion.getSafeInsets();

            if (safeInsets != null)
            {
                // 3、调整view位置
                if (this.view != null)
                {
                    // Only left and right change; top and bottom are kept from the view's current
                    // padding, and the rect is cached after each padding.
                    int safeLeftPadding = safeInsets.left;
                    int safeRightPadding = safeInsets.right;
                    // Example: base left 16 and safe left 40 set left padding 56; a later dispatch
                    // with 0 returns it to 16.
                    Logger2.infoArgs("RingUtil", "safeLeftPadding=", safeLeftPadding, " safeRightPadding=", safeRightPadding);

                    Logger2.infoArgs("RingUtil", "viewLeftPadding=", viewLeftPadding, " viewRightPadding=", viewRightPadding);

                    // 推荐框左边距+刘海屏边距，上不变，右边距（）+刘海屏边距，下不变
                    this.view.setPadding(viewLeftPadding + safeLeftPadding, this.view.getPaddingTop(), viewRightPadding + safeRightPadding,
                            this.view.getPaddingBottom());

                    // 结果存入缓存，以后使用
                    getSafeInsetsCache().put(this.activityName, safeInsets);
                }
            }
            // 返回WindowInsets
            return windowInsets;
        }
    }
}
