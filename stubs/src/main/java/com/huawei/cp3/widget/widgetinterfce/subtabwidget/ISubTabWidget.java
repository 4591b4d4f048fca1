package com.huawei.cp3.widget.widgetinterfce.subtabwidget;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Stand-in for the cp3 widget kit's sub tab widget interface: tabs over a view pager.
 */
public interface ISubTabWidget {
    void addSubTab(CharSequence title, Fragment fragment, Bundle args, boolean selected);
}
