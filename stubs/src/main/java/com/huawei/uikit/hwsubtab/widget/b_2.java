package com.huawei.uikit.hwsubtab.widget;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UI kit's sub tab pager adapter (shipped short name): each tab added with E
 * gets a page of its fragment; a tab click turns the pager and a page turn selects the tab.
 */
public class b_2 extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, HwSubTabWidget.TabListener {
    private final List<Fragment> fragments = new ArrayList<>();
    private final ViewPager pager;
    private final HwSubTabWidget widget;

    public b_2(FragmentManager fm, ViewPager pager, HwSubTabWidget widget) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pager = pager;
        this.widget = widget;
        pager.setAdapter(this);
        pager.addOnPageChangeListener(this);
    }

    /** Adds the tab to the row and its fragment, with args when given, as a page. */
    public void E(a_2 tab, Fragment fragment, Bundle args, boolean select) {
        if (args != null) {
            fragment.setArguments(args);
        }
        fragments.add(fragment);
        tab.listener = this;
        notifyDataSetChanged();
        widget.addTab(tab, select);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void onTabSelected(int position) {
        if (pager.getCurrentItem() != position) {
            pager.setCurrentItem(position);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (widget.getSelectedSubTabPostion() != position) {
            widget.selectTab(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
