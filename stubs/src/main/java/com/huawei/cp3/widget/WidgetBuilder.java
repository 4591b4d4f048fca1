/*
 * Hands out dialogs, progress dialogs and action bar helpers from a registered BuilderInterface.
 * When none is registered, it falls back to HwDialogCustom, HwProgressDialogCustom and a helper
 * that returns the bar unchanged. The first lookup tries once to initialise the class named by
 * APP_BUILDER so that it can call registerBuilder, and later lookups never retry. Sub tabs are
 * always made here, as a FragmentPagerAdapter bound to the given pager. The EMUI checks read the
 * property as 100 * major + 10 * minor + patch, and an absent or unparsable property gives 0,
 * which makes all four checks false.
 */
package com.huawei.cp3.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemProperties;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.cp3.widget.custom.dialog.HwDialogCustom;
import com.huawei.cp3.widget.custom.dialog.HwProgressDialogCustom;
import com.huawei.cp3.widget.widgetinterfce.actionbar.ActionBarExUtil;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;
import com.huawei.cp3.widget.widgetinterfce.subtabwidget.ISubTabWidget;
import com.huawei.cp3.widget.widgetinterfce.timeaxiswidget.TimeAxisWidgetInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cp3 widget kit's entry point. Widgets come from the builder that the app
 * registers (its BuilderCustom, loaded on first use); without one, dialogs are plain
 * HwDialogCustom ones. The EMUI style checks read the EMUI version property, which a plain
 * Android system lacks, so they are false there.
 */
public class WidgetBuilder {
    private static final String APP_BUILDER = "com.huawei.cp3.widget.custom.BuilderCustom";

    private static volatile BuilderInterface builder;
    private static boolean appBuilderLoaded;

    /** What a registered builder makes. */
    public interface BuilderInterface {
        ActionBarExUtil getActionBarUtil();

        HwDialogInterface createDialog(Context ctx);

        TimeAxisWidgetInterface createTimeAxisWidget(View root);

        HwProgressDialogInterface createProgressDialog(Context ctx);

        int getEmuiTheme(Context ctx);
    }

    public static void registerBuilder(BuilderInterface value) {
        builder = value;
    }

    private static synchronized BuilderInterface builder() {
        if (builder == null && !appBuilderLoaded) {
            appBuilderLoaded = true;
            try {
                // The app's builder registers itself when its class is initialised.
                Class.forName(APP_BUILDER, true, WidgetBuilder.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // no app builder: the plain widgets below are used
            }
        }
        return builder;
    }

    public static HwDialogInterface createDialog(Context ctx) {
        BuilderInterface current = builder();
        return current != null ? current.createDialog(ctx) : new HwDialogCustom(ctx);
    }

    public static HwProgressDialogInterface createProgressDialog(Context ctx) {
        BuilderInterface current = builder();
        return current != null ? current.createProgressDialog(ctx) : new HwProgressDialogCustom(ctx);
    }

    public static ActionBarExUtil getActionBarUtil() {
        BuilderInterface current = builder();
        if (current != null) {
            return current.getActionBarUtil();
        }
        return new ActionBarExUtil() {
            @Override
            public ActionBar getActionBar(ActionBar bar, Activity activity) {
                return bar;
            }
        };
    }

    /** Tabs, in the layout of the given id, over the pages of the given pager. */
    public static ISubTabWidget createSubTabWidget(int layoutId, Activity activity, ViewPager pager) {
        return new SubTabWidget((ViewGroup) activity.findViewById(layoutId), activity, pager);
    }

    public static boolean isEmui30() {
        int version = emuiVersion();
        return version >= 300 && version < 305;
    }

    public static boolean isEmui305() {
        int version = emuiVersion();
        return version >= 305 && version < 400;
    }

    public static boolean isEmui40() {
        int version = emuiVersion();
        return version >= 400 && version < 500;
    }

    public static boolean isEmui50() {
        return emuiVersion() >= 500;
    }

    /** The EMUI version as 100 * major + 10 * minor + patch, e.g. "EmotionUI_3.0.5" gives 305; 0 when absent. */
    static int emuiVersion() {
        String value = SystemProperties.get("ro.build.version.emui", "");
        int start = value.indexOf('_');
        String[] parts = value.substring(start + 1).split("\\.");
        int version = 0;
        int weight = 100;
        for (int i = 0; i < parts.length && i < 3; i++) {
            try {
                version += Integer.parseInt(parts[i]) * weight;
            } catch (NumberFormatException e) {
                return 0;
            }
            weight /= 10;
        }
        return version;
    }

    /** Tab labels in a row; a tab click turns the pager to its page, a page turn marks its tab. */
    static class SubTabWidget extends FragmentPagerAdapter implements ISubTabWidget, ViewPager.OnPageChangeListener {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<TextView> tabs = new ArrayList<>();
        private final LinearLayout tabRow;
        private final ViewPager pager;

        SubTabWidget(ViewGroup container, Activity activity, ViewPager pager) {
            super(activity.getFragmentManager());
            this.pager = pager;
            tabRow = new LinearLayout(activity);
            if (container != null) {
                container.addView(tabRow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            if (pager != null) {
                pager.setAdapter(this);
                pager.addOnPageChangeListener(this);
            }
        }

        @Override
        public void addSubTab(CharSequence title, Fragment fragment, Bundle args, boolean selected) {
            if (args != null) {
                fragment.setArguments(args);
            }
            final int position = fragments.size();
            fragments.add(fragment);
            TextView tab = new TextView(tabRow.getContext());
            tab.setText(title);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pager != null) {
                        pager.setCurrentItem(position);
                    }
                    onPageSelected(position);
                }
            });
            tabs.add(tab);
            tabRow.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            notifyDataSetChanged();
            if (selected) {
                tab.performClick();
            }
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
        public void onPageSelected(int position) {
            for (int i = 0; i < tabs.size(); i++) {
                tabs.get(i).setSelected(i == position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
