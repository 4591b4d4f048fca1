/*
 * Each package method names one static method of ScrollbarHelper and hands it to compute, which
 * looks that method up by name and parameter types and calls it with no target. The six shared
 * arguments are the state, the orientation helper, the range's two end children, the layout
 * manager and the range's reversed flag. Only the offset adds reverseLayout as a seventh boolean.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;
import java.util.Arrays;

import reflection.ReflectionUtil;

/**
 * Scroll bar offset, extent and range of HwLinearLayoutManagerEx from the children at both ends of
 * the range, worked out by the recycler library's own scroll bar helper, which it keeps to itself.
 * The range's reversed flag is the layout manager's smooth scroll bar setting. A failed reach gives
 * 0.
 */
final class ScrollOffsetCalculator {
    private static final String HELPER = "androidx.recyclerview.widget.ScrollbarHelper";

    private ScrollOffsetCalculator() {
    }

    static int computeScrollOffset(RecyclerView.State state, OrientationHelper helper,
            HwLinearLayoutManagerEx.ChildRange range, RecyclerView.LayoutManager layoutManager,
            boolean reverseLayout) {
        return compute("computeScrollOffset", state, helper, range, layoutManager, reverseLayout);
    }

    static int computeScrollExtent(RecyclerView.State state, OrientationHelper helper,
            HwLinearLayoutManagerEx.ChildRange range, RecyclerView.LayoutManager layoutManager) {
        // A null reverseLayout tells compute to use the six-parameter signature.
        return compute("computeScrollExtent", state, helper, range, layoutManager, null);
    }

    static int computeScrollRange(RecyclerView.State state, OrientationHelper helper,
            HwLinearLayoutManagerEx.ChildRange range, RecyclerView.LayoutManager layoutManager) {
        return compute("computeScrollRange", state, helper, range, layoutManager, null);
    }

    private static int compute(String name, RecyclerView.State state, OrientationHelper helper,
            HwLinearLayoutManagerEx.ChildRange range, RecyclerView.LayoutManager layoutManager,
            Boolean reverseLayout) {
        Class<?>[] types = {RecyclerView.State.class, OrientationHelper.class, View.class, View.class,
            RecyclerView.LayoutManager.class, boolean.class};
        Object[] args = {state, helper, range.startChild, range.endChild, layoutManager, range.reversed};
        // Example: computeScrollOffset grows both arrays from six to seven entries, with types
        // ending boolean, boolean and args ending range.reversed, reverseLayout; the signature
        // must match exactly or the lookup fails.
        if (reverseLayout != null) {
            types = Arrays.copyOf(types, types.length + 1);
            types[types.length - 1] = boolean.class;
            args = Arrays.copyOf(args, args.length + 1);
            args[args.length - 1] = reverseLayout;
        }
        try {
            Method method = ReflectionUtil.getMethod(name, types, HELPER);
            // A null target because the helper's methods are static.
            Object result = ReflectionUtil.invokeMethod(null, method, args);
            // Any result that is not an Integer, null included, becomes 0.
            return result instanceof Integer ? (Integer) result : 0;
        } catch (ClassNotFoundException | IllegalAccessException e) {
            // The log tag names the layout manager family, not this class.
            Log.e("LinearLayoutManager", "Reflect " + name + " failed!");
            return 0;
        }
    }
}
