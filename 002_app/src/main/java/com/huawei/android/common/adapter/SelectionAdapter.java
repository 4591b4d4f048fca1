/*
 * Keeps the picks of a detail list as row positions in SelectableAdapter, not on the modules
 * themselves. setModuleList copies the modules, clears the picks and picks again every module that
 * is already checked, then redraws and reports the count. getView shows each row's name, entry
 * count and total size, and draws the box from isSelected. Rows whose module is not selectable are
 * drawn disabled.
 */
package com.huawei.android.common.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.adapter.SelectableAdapter;
import app.backup2.FormatUtils;
import app.model.ModuleItem;
import app.ui.ViewUtils;

import com.huawei.android.backup.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a module's detail list (contact accounts, other data): name, entries and size, and
 * whether the row is picked. Picks are row positions; an entry the phone cannot give is shown
 * but cannot be picked.
 */
public class SelectionAdapter extends SelectableAdapter {
    protected final Context context;

    /**
     * The picks are positions in this list, so it must change only through setModuleList, which
     * rebuilds the picks along with it.
     */
    protected final List<ModuleItem> modules = new ArrayList<ModuleItem>();

    public SelectionAdapter(Bundle savedInstanceState, Context context) {
        super(savedInstanceState);
        this.context = context;
    }

    /**
     * Shows the modules and picks the ones already checked.
     */
    public void setModuleList(List<? extends ModuleItem> list) {
        modules.clear();
        // The picks are cleared together with the list; otherwise old positions would point at
        // different modules.
        clear();
        if (list != null) {
            modules.addAll(list);
        }
        // Picks come from each module's own check: checked modules at 0 and 2 select positions 0
        // and 2.
        for (int i = 0; i < modules.size(); i++) {
            if (modules.get(i).isChecked()) {
                select(i);
            }
        }
        notifyDataSetChanged();
        // Called after the picks are seeded, so the reported count includes them.
        notifySelectionCount();
    }

    @Override
    public int getCount() {
        return modules.size();
    }

    @Override
    public ModuleItem getItem(int position) {
        // Null outside the list, so isEnabled treats such positions as disabled.
        if (position < 0 || position >= modules.size()) {
            return null;
        }
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        ModuleItem module = getItem(position);
        return module != null && module.isSelectable();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.default_list_item, parent, false);
        }
        ModuleItem module = modules.get(position);
        TextView nameView = (TextView) ViewUtils.findChildView(view, R.id.module_name);
        TextView detailView = (TextView) ViewUtils.findChildView(view, R.id.module_details);
        CheckBox checkBox = (CheckBox) ViewUtils.findChildView(view, R.id.module_cbox);
        if (module.getNameResId() != 0) {
            nameView.setText(module.getNameResId());
        } else {
            nameView.setText(module.getDisplayName());
        }
        // Shows the module's total size; the grid row shows its estimated size instead.
        detailView.setText(FormatUtils.formatNumber(module.getTotalCount()) + ", "
            + Formatter.formatShortFileSize(context, module.getTotalSize()));
        // The box only mirrors the pick; the row itself takes the tap.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        checkBox.setEnabled(isEnabled(position));
        checkBox.setChecked(isSelected(position));
        return view;
    }
}
