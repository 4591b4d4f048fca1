/*
 * A thin BaseAdapter that forwards row count, row views, clickability and view types to the
 * AdapterCallback the screen supplies.
 */
package com.brarodor.android.clone.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter of the selection, progress and result screens: the screen itself (an AdapterCallback)
 * says how many rows there are, builds each row and tells which rows take clicks and which view type
 * each row has (for example finished and unfinished modules).
 */
public class ListAdapter extends BaseAdapter {
    /**
     * Implemented by the screen that shows the list.
     */
    public interface AdapterCallback {
        int getCount();

        View getView(int position, View convertView, ViewGroup parent);

        /**
         * The default makes every row clickable; a screen overrides it to disable header or
         * finished rows.
         */
        default boolean isEnabled(int position) {
            return true;
        }

        /**
         * ListView requires a value from 0 to getViewTypeCount() - 1; the defaults meet that with
         * a single type 0.
         */
        default int getItemViewType(int position) {
            return 0;
        }

        default int getViewTypeCount() {
            return 1;
        }
    }

    private final AdapterCallback callback;

    public ListAdapter(AdapterCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return callback.getCount();
    }

    @Override
    public Object getItem(int position) {
        // No item objects are held, so the position is returned boxed as an Integer and getItemId
        // matches it.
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
        // false makes ListView ask isEnabled for each row instead of assuming all rows are
        // clickable.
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
        // ListView rejects a view type count below 1, so a callback returning 0 or less is raised
        // to 1.
        return Math.max(1, callback.getViewTypeCount());
    }
}
