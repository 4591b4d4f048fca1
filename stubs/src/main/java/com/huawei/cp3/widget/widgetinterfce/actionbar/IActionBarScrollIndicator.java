package com.huawei.cp3.widget.widgetinterfce.actionbar;

/**
 * Stand-in for the cp3 widget kit's action bar tab scroll indicator.
 */
public interface IActionBarScrollIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
