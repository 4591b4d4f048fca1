/*
 * Copies the modules into its own list through setModules or switchModules, draws each grid row
 * from that list, and calls notifyDataSetChanged whenever state changes. refresh also counts the
 * checked modules for the CountListener. A tap on a row's arrow goes to the shared click listener,
 * which gets the module from the arrow's tag. The apps row (type 507) shows the app counts given
 * to setAppCount instead of the module's own totals, and it is disabled in SD-card mode. Rows
 * drawn before setListeners have no arrow listener until they are drawn again.
 */
package com.huawei.android.common.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.backup2.FormatUtils;
import app.model.ModuleItem;
import app.ui.ViewUtils;

import com.huawei.android.backup.base.R;
import app.host.CountListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the local backup grid: one data module each, with its icon, name, what is selected of
 * it and its check state. The fragment handles the row taps; refresh redraws and reports the
 * number of checked modules.
 */
public class SelectAdapter extends BaseAdapter {
    private final Activity activity;

    /**
     * This is the adapter's own list, replaced as a whole by setModules, so later changes to the
     * caller's list are not seen. The ModuleItem objects are shared, though, so a check set on one
     * of them shows after the next refresh.
     */
    private final List<ModuleItem> modules = new ArrayList<ModuleItem>();

    private View.OnClickListener clickListener;

    private CountListener selectListener;

    /**
     * Only isEnabled reads this, so a change shows on the rows drawn after the next notify.
     */
    private boolean sdMode;

    /**
     * appTotal and appChecked appear only on the apps row; nothing here derives them from the
     * modules.
     */
    private int appTotal;

    private int appChecked;

    public SelectAdapter(Bundle savedInstanceState, Activity activity) {
        this.activity = activity;
    }

    /**
     * In SD-card mode the apps, which stay in the phone's memory, cannot be picked.
     */
    public void setSdMode(boolean sdMode) {
        this.sdMode = sdMode;
    }

    /**
     * A null list empties the grid. This only redraws; unlike refresh, it does not report the
     * checked count.
     */
    public void setModules(List<ModuleItem> list) {
        modules.clear();
        if (list != null) {
            modules.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Shows the other storage's modules.
     */
    public void switchModules(List<ModuleItem> list, boolean isSdCard) {
        setModules(list);
        refresh();
    }

    /**
     * clickListener takes the taps on a row's arrow; selectListener the checked count.
     */
    public void setListeners(View.OnClickListener clickListener, CountListener selectListener) {
        this.clickListener = clickListener;
        this.selectListener = selectListener;
    }

    /**
     * The apps row shows checked of total apps.
     */
    public void setAppCount(int total, int checked) {
        this.appTotal = total;
        this.appChecked = checked;
        notifyDataSetChanged();
    }

    /**
     * Matches by module name, and modules that are not named keep their flag. names must not be
     * null. describe shows an empty detail line for an unloaded module.
     */
    public void markModulesLoaded(List<String> names, boolean loaded) {
        for (ModuleItem module : modules) {
            if (names.contains(module.getModuleName())) {
                module.setLoaded(loaded);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Counts the checked modules again on every call: three checked modules out of eight report 3.
     * With no listener it only redraws.
     */
    public void refresh() {
        notifyDataSetChanged();
        if (selectListener != null) {
            int checked = 0;
            for (ModuleItem module : modules) {
                if (module.isChecked()) {
                    checked++;
                }
            }
            selectListener.onItemSelectedChange(checked);
        }
    }

    /**
     * Returns null for any position outside the list, so getItem, isEnabled and isModuleChecked
     * never throw for a bad position.
     */
    public ModuleItem getModule(int position) {
        if (position < 0 || position >= modules.size()) {
            return null;
        }
        return modules.get(position);
    }

    public boolean isModuleChecked(int position) {
        ModuleItem module = getModule(position);
        return module != null && module.isChecked();
    }

    @Override
    public int getCount() {
        return modules.size();
    }

    @Override
    public Object getItem(int position) {
        return getModule(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        ModuleItem module = getModule(position);
        // A row is disabled only when it is absent, or when it is the apps row (507) in SD-card
        // mode.
        return module != null && !(sdMode && module.getType() == 507);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds another module's values, so each field below must be set
        // again on every call.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.clone_frag_grid_all_item, parent, false);
        }
        ModuleItem module = modules.get(position);
        ImageView icon = (ImageView) ViewUtils.findChildView(view, R.id.image_data_pic);
        TextView name = (TextView) ViewUtils.findChildView(view, R.id.tv_data_name);
        TextView selected = (TextView) ViewUtils.findChildView(view, R.id.tv_data_select);
        CheckBox checkBox = (CheckBox) ViewUtils.findChildView(view, R.id.check_box);
        ImageView arrow = (ImageView) ViewUtils.findChildView(view, R.id.tv_arrow);
        if (module.getIconResId() != 0) {
            icon.setImageResource(module.getIconResId());
        }
        if (module.getNameResId() != 0) {
            name.setText(module.getNameResId());
        } else {
            name.setText(module.getDisplayName());
        }
        selected.setText(describe(module));
        // The row tap is the fragment's; the box only shows the state.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        checkBox.setChecked(module.isChecked());
        checkBox.setEnabled(isEnabled(position));
        // The tag tells the one shared click listener which module's arrow was tapped.
        arrow.setTag(module);
        arrow.setOnClickListener(clickListener);
        return view;
    }

    /**
     * Returns an empty line until the module has loaded. The apps row joins the checked and total
     * app counts with a slash; any other row joins its entry count and its short estimated size
     * with a comma.
     */
    private String describe(ModuleItem module) {
        if (!module.isLoaded()) {
            return "";
        }
        if (module.getType() == 507) {
            return FormatUtils.formatNumber(appChecked) + "/" + FormatUtils.formatNumber(appTotal);
        }
        String size = Formatter.formatShortFileSize(activity, module.getEstimateUseSize());
        return FormatUtils.formatNumber(module.getTotalCount()) + ", " + size;
    }
}
