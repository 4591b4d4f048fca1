/*
 * Supplies action-bar tab sizes, using the framework's internal ActionBarPolicy when that class is
 * present and otherwise deriving them from the screen width and the theme's actionBarSize. The
 * static initializer checks once for both optional classes. IS_EMUI_VERSION_30 records whether
 * ActionBarEx exists, for use elsewhere in the package. Instances come from get, which returns
 * null for a null context.
 */
package com.huawei.cp3.widget.custom.actionbar;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;

import com.android.internal.view.ActionBarPolicy;

final class ActionBarPolicyEx {

    private static final String TAG = "ActionBarPolicyEx";  
    
    static final boolean IS_EMUI_VERSION_30;
    private static final boolean IS_SUPPORT;

    private int mWidthPixel = 0;

    private static final int MAX_NUMBER = 2;

    private Context mContext;

    private int mActionBarHeight = 0;

    // Detect whether the optional framework classes are available
    static {
        Class<?> actionBarExClass;
        try {
            actionBarExClass = Class.forName("com.huawei.android.app.ActionBarEx");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ActionBarEx not find. error msg:" + e.getMessage());
            actionBarExClass = null;
        }
        // The flag is false whenever the class lookup threw, so it records presence only.
        IS_EMUI_VERSION_30 = actionBarExClass != null;

        Class<?> policyClass = null;
        try {
            policyClass = Class.forName("com.android.internal.view.ActionBarPolicy");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ActionBarPolicy not find.no such class.");
        }
        IS_SUPPORT = policyClass != null;
    }

    private ActionBarPolicyEx(Context context) {
        mContext = context;

        // The width is read once here and not refreshed, so a later rotation keeps the old value.
        mWidthPixel = mContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static ActionBarPolicyEx get(Context context) {
        if (context == null) {
            return null;
        }

        return new ActionBarPolicyEx(context);
    }

    private int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        // When the attribute does not resolve, the previous height is kept, which is 0 on the
        // first call.
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    mContext.getResources().getDisplayMetrics());
        }
        return mActionBarHeight;
    }

    public int getStackedTabMaxWidth() {
        if (IS_SUPPORT) {
            // A fresh policy is fetched for the current context on every call; a null result falls
            // through to the computed value.
            ActionBarPolicy bar = ActionBarPolicy.get(mContext);
            if (bar != null) {
                return bar.getStackedTabMaxWidth();
            }
        }
        // Half the screen width, for example 1080 pixels gives 540.
        return (mWidthPixel / MAX_NUMBER);
    }

    public int getTabContainerHeight() {
        if (IS_SUPPORT) {
            ActionBarPolicy bar = ActionBarPolicy.get(mContext);
            if (bar != null) {
                return bar.getTabContainerHeight();
            }
        }
        return getActionBarHeight();
    }
}
