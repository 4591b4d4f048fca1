/*
 * Supplies the widget implementations that the rest of the app obtains through WidgetBuilder, and
 * registers itself from a static initializer, so registration happens once and only after the
 * class has been loaded. The action-bar utility is a shared singleton, while each call creates a
 * new dialog, progress dialog or time-axis widget. Both dialog kinds use the same custom dialog
 * theme.
 */
package com.huawei.cp3.widget.custom;

import android.content.Context;
import android.view.View;

import app.resources.StyleResources;

import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.custom.actionbar.ActionBarExUtilCustom;
import com.huawei.cp3.widget.custom.dialog.HwDialogCustom;
import com.huawei.cp3.widget.custom.dialog.HwProgressDialogCustom;
import com.huawei.cp3.widget.custom.timeaxiswidget.TimeAxisWidgetCustom;
import com.huawei.cp3.widget.widgetinterfce.actionbar.ActionBarExUtil;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;
import com.huawei.cp3.widget.widgetinterfce.timeaxiswidget.TimeAxisWidgetInterface;

/**
 * 主要用来注册公版控件,系统中其他地方即可调用控件
 */
public class BuilderCustom implements WidgetBuilder.BuilderInterface {

    static {
        // Runs once at class initialization, so nothing is registered until something loads this
        // class.
        WidgetBuilder.registerBuilder(new BuilderCustom());
    }

    @Override
    public ActionBarExUtil getActionBarUtil() {
        return ActionBarExUtilCustom.INSTANCE;
    }

    @Override
    public HwDialogInterface createDialog(Context ctx) {
        return new HwDialogCustom(ctx, StyleResources.CustomDialogTheme);
    }

    @Override
    public TimeAxisWidgetInterface createTimeAxisWidget(View root) {
        return new TimeAxisWidgetCustom(root);
    }

    @Override
    public HwProgressDialogInterface createProgressDialog(Context ctx) {
        return new HwProgressDialogCustom(ctx, StyleResources.CustomDialogTheme);
    }
    
    @Override
    public int getEmuiTheme(Context ctx) {
        // A null context cannot be used for a resource lookup, so the bundled style id is returned
        // instead.
        if (ctx == null) {
            return StyleResources.cp3_Theme_Emui;
        }
        // Searching the calling app's own package lets an app that defines a style with this name
        // override the bundled one; getIdentifier returns 0 when the style is absent, which the
        // check below turns into the fallback.
        int emuiTheme = ctx.getResources().getIdentifier("cp3_Theme_Emui", "style",
                ctx.getPackageName());
        if (emuiTheme > 0) {
            return emuiTheme;
        }
        return StyleResources.cp3_Theme_Emui;
    }
}
