/*
 * Implements ActionBarExUtil by handing back the given action bar unchanged.
 */
package com.huawei.cp3.widget.custom.actionbar;

import android.app.ActionBar;
import android.app.Activity;

import com.huawei.cp3.widget.widgetinterfce.actionbar.ActionBarExUtil;

/**
 * Action bar helper of the custom widget set: the activity keeps the platform action bar as it is.
 */
public final class ActionBarExUtilCustom implements ActionBarExUtil {
    /**
     * The private constructor makes this the only instance.
     */
    public static final ActionBarExUtilCustom INSTANCE = new ActionBarExUtilCustom();

    private ActionBarExUtilCustom() {
    }

    @Override
    public ActionBar getActionBar(ActionBar bar, Activity activity) {
        // The activity is not used.
        return bar;
    }
}
