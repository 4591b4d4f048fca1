package com.huawei.android.backup.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.ui.ViewUtils;

import com.huawei.android.backup.base.R;

/**
 * Rows of the media kinds on the local backup screen: one name a row, in the order given, which
 * is the order the screen maps row positions to module types by. A row is tapped, not checked.
 */
public class MediaListAdapter extends BaseAdapter {
    private final Context context;

    private final String[] names;

    public MediaListAdapter(Context context, String[] names) {
        this.context = context;
        this.names = names == null ? new String[0] : names;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public String getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.default_list_item, parent, false);
            // The shared row also serves pickers: here there is nothing to check or detail.
            ViewUtils.findChildView(view, R.id.module_cbox).setVisibility(View.GONE);
            ViewUtils.findChildView(view, R.id.module_details).setVisibility(View.GONE);
            ViewUtils.findChildView(view, R.id.module_warms).setVisibility(View.GONE);
            ViewUtils.findChildView(view, R.id.module_icon).setVisibility(View.GONE);
        }
        TextView nameView = (TextView) ViewUtils.findChildView(view, R.id.module_name);
        nameView.setText(names[position]);
        return view;
    }
}
