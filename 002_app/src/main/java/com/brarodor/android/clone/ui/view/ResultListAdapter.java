package com.brarodor.android.clone.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter of the transfer progress and result screens, whose rows come in several view
 * types (for example finished and unfinished modules). The screen builds the rows.
 */
public class ResultListAdapter extends BaseAdapter {
    /**
     * Implemented by the screen that shows the list.
     */
    public interface ResultAdapterCallback {
        int getCount();

        View getView(int position, View convertView, ViewGroup parent);

        boolean isEnabled(int position);

        int getItemViewType(int position);

        int getViewTypeCount();
    }

    private final ResultAdapterCallback callback;

    public ResultListAdapter(ResultAdapterCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return callback.getCount();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return callback.getView(position, convertView, parent);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return callback.isEnabled(position);
    }

    @Override
    public int getItemViewType(int position) {
        return callback.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, callback.getViewTypeCount());
    }
}
