/*
 * Implementation of TimeAxisWidgetInterface for the custom widget set, built from a root view.
 */
package com.huawei.cp3.widget.custom.timeaxiswidget;

import android.view.View;

import com.huawei.cp3.widget.widgetinterfce.timeaxiswidget.TimeAxisWidgetInterface;

/**
 * The time axis widget that BuilderCustom makes, laid on a given root view.
 */
public class TimeAxisWidgetCustom implements TimeAxisWidgetInterface {
    public TimeAxisWidgetCustom(View root) {
    }
}
