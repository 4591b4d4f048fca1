package com.huawei.cp3.widget.custom.timeaxiswidget;

import android.view.View;

import com.huawei.cp3.widget.widgetinterfce.timeaxiswidget.TimeAxisWidgetInterface;

/**
 * Stand-in for the cp3 widget kit's time axis widget, laid on a given root view.
 */
public class TimeAxisWidgetCustom implements TimeAxisWidgetInterface {
    public TimeAxisWidgetCustom(View root) {
    }
}
