package com.huawei.android.common.adapter;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.huawei.android.common.callback.TabCallback;
import com.huawei.cp3.widget.widgetinterfce.actionbar.IActionBarScrollIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs adapter
 */
public class TabsAdapter extends FragmentPagerAdapter implements
        ActionBar.TabListener, ViewPager.OnPageChangeListener {
    /**
     * action bar
     */
    private ActionBar actionBar;

    /**
     * tabs
     */
    private List<TabInfo> tabs = new ArrayList<>();

    /**
     * view pager
     */
    private ViewPager viewPager;

    /**
     * action bar scroll indicator
     */
    private IActionBarScrollIndicator scrollIndicator;

    /**
     * Tabs adapter
     */
    protected TabsAdapter() {
        // No FragmentManager is passed to the superclass.
        super(null);
    }

    /**
     * get number of tabs
     * 
     * @return number of tabs
     */
    @Override
    public int getCount() {
        return tabs.size();
    }

    /**
     * get item
     * 
     * @param position
     * @return fragment
     */
    @Override
    public Fragment getItem(int position) {
        return tabs.get(position).fragment;
    }

    /**
     * on page scroll state changed
     * 
     * @param position
     */
    @Override
    public void onPageScrollStateChanged(int position) {
    }

    /**
     * on page scrolled, forward to the action bar scroll indicator if one is set
     * 
     * @param position
     * @param positionOffset
     * @param positionOffsetPixels
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        if (scrollIndicator != null) {
            scrollIndicator.onPageScrolled(position, positionOffset,
                    positionOffsetPixels);
        }
    }

    /**
     * on page selected, set navigation item
     * 
     * @param position
     */
    @Override
    public void onPageSelected(int position) {
        // setSelectedNavigationItem is not valid in standard navigation mode, so tab mode is
        // forced first.
        if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        }
        // Guards against a pager position past the end of the tab list.
        if (position < getCount()) {
            actionBar.setSelectedNavigationItem(position);
        }
    }

    /**
     * on tab reselected
     * 
     * @param tab
     * @param ft
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * on tab selected, call back select item when tab selected
     * 
     * @param tab
     * @param ft
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Tabs whose tag is not a TabInfo are ignored.
        if (tab.getTag() instanceof TabInfo) {
            TabInfo info = (TabInfo) tab.getTag();

            final int count = tabs.size();
            for (int i = 0; i < count; i++) {
                // Matched by identity, not equals. The pager moves before the optional callback
                // runs.
                if (tabs.get(i) == info) {
                    viewPager.setCurrentItem(i);
                    if (info.callback != null) {
                        info.callback.onSelected();
                    }
                }
            }
        }
    }

    /**
     * on tab unselected
     * 
     * @param tab
     * @param ft
     */
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * class map all info of tab
     */
    static final class TabInfo {
        /**
         * tab fragment
         */
        private Fragment fragment;

        /**
         * select item call back
         */
        private TabCallback callback;
    }
}
