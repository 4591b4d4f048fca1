package com.huawei.cp3.widget.widgetinterfce.timeaxiswidget;

/**
 * Stand-in for the cp3 widget kit's time axis widget interface.
 */
public interface TimeAxisWidgetInterface {
}
