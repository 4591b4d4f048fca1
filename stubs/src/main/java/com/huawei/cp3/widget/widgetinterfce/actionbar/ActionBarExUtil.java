package com.huawei.cp3.widget.widgetinterfce.actionbar;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Stand-in for the cp3 widget kit's action bar helper interface.
 */
public interface ActionBarExUtil {
    /** The action bar that the activity shows, made from its own bar. */
    ActionBar getActionBar(ActionBar bar, Activity activity);
}
