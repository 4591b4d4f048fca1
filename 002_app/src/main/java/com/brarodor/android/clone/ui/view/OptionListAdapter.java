package com.brarodor.android.clone.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * List of the share options of the invite dialog (one text row each). The options are read from
 * the screen each time, as the screen fills them after the adapter is made.
 */
public class OptionListAdapter extends BaseAdapter {
    private final Context context;

    private final Supplier<List<String>> options;

    public OptionListAdapter(Context context, Supplier<List<String>> options) {
        this.context = context;
        this.options = options;
    }

    private List<String> items() {
        List<String> list = options.get();
        return list == null ? Collections.<String>emptyList() : list;
    }

    @Override
    public int getCount() {
        return items().size();
    }

    @Override
    public Object getItem(int position) {
        return items().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(items().get(position));
        return view;
    }
}
