/*
 * Lists files and folders with check boxes. It keeps its own copy of the items, while each item
 * carries its own check state. Changes made through selectAll or unselectAll redraw the rows and
 * then report the new checked count to the listener. setCheckedPaths and updateItemState only
 * redraw, so after those the screen must call notifyCheckedCountChanged itself. updateCheckedCount
 * feeds the count shown on screen back in, and the rows redraw only when it changes.
 */
package com.huawei.android.common.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.backup2.FormatUtils;
import app.ui.ViewUtils;

import com.huawei.android.backup.base.R;
import app.host.CountListener;
import com.huawei.android.common.model.FileItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rows of the other-files selection screen: each entry's name, what it holds (files and bytes)
 * and its check box. The check state lives in the FileItem; the listener is told the checked
 * count after each change made through the adapter.
 */
public class FileSelectAdapter extends BaseAdapter {
    private final Context context;

    /**
     * A copy of the items, so the caller's list can change without touching the rows. The FileItem
     * objects themselves are shared with the caller.
     */
    private final List<FileItem> items = new ArrayList<FileItem>();

    /**
     * May be null, and then nothing is reported.
     */
    private CountListener selectListener;

    /**
     * The last count passed to updateCheckedCount. It starts at 0.
     */
    private int reportedCount;

    public FileSelectAdapter(Context context) {
        this.context = context;
    }

    public void setSelectListener(CountListener listener) {
        this.selectListener = listener;
    }

    /**
     * A null list empties the screen.
     */
    public void setFileItems(List<FileItem> fileItems) {
        // The copy is replaced, not merged, so earlier items are dropped.
        items.clear();
        if (fileItems != null) {
            items.addAll(fileItems);
        }
        notifyDataSetChanged();
    }

    /**
     * @return the item at the position, or null for a position outside the items (such as the
     *         footer)
     */
    public FileItem getFileItem(int position) {
        // This keeps footer or header positions from causing an IndexOutOfBoundsException.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // This goes through the bounds check, so positions outside the items return null.
        return getFileItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Counted again on every call by walking all items, so the result is always current and never
     * cached.
     */
    public int getCheckedCount() {
        int count = 0;
        for (FileItem item : items) {
            if (item.isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * A new list is returned each time, and changing it does not affect the adapter.
     */
    public List<FileItem> getCheckedFiles() {
        List<FileItem> checked = new ArrayList<FileItem>();
        for (FileItem item : items) {
            if (item.isChecked()) {
                checked.add(item);
            }
        }
        return checked;
    }

    /**
     * Checks the items whose path is in the collection and unchecks the others.
     */
    public void setCheckedPaths(Collection<String> paths) {
        for (FileItem item : items) {
            // A null collection unchecks everything. A path that matches no item is ignored. A
            // path shared by several items checks all of them.
            item.setChecked(paths != null && paths.contains(item.getPath()));
        }
        // The listener is not told here.
        notifyDataSetChanged();
    }

    public void selectAll() {
        setAllChecked(true);
    }

    public void unselectAll() {
        setAllChecked(false);
    }

    private void setAllChecked(boolean checked) {
        for (FileItem item : items) {
            item.setChecked(checked);
        }
        // The rows are redrawn first and the count is reported after, so the listener sees the
        // rows already changed.
        notifyDataSetChanged();
        notifyCheckedCountChanged();
    }

    /**
     * Redraws the rows after the item's check state changed.
     */
    public void updateItemState(FileItem item) {
        // contains uses equals. An item that is not in the list causes no redraw.
        if (items.contains(item)) {
            notifyDataSetChanged();
        }
    }

    public void notifyCheckedCountChanged() {
        if (selectListener != null) {
            // The count is computed when this is called, so it reflects every check change made so
            // far.
            selectListener.onItemSelectedChange(getCheckedCount());
        }
    }

    /**
     * Takes the count the screen shows and redraws the rows when it differs from the last one.
     */
    public void updateCheckedCount(int count) {
        // With reportedCount at 0, a count of 3 stores 3 and redraws. A second 3 does nothing, and
        // 0 redraws again.
        if (count != reportedCount) {
            reportedCount = count;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled rows are reused, and each field below is set again, so no old values remain.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.default_list_item, parent, false);
        }
        FileItem item = items.get(position);
        TextView nameView = (TextView) ViewUtils.findChildView(view, R.id.module_name);
        TextView detailView = (TextView) ViewUtils.findChildView(view, R.id.module_details);
        CheckBox checkBox = (CheckBox) ViewUtils.findChildView(view, R.id.module_cbox);
        nameView.setText(item.getName());
        String size = Formatter.formatShortFileSize(context, item.getSize());
        // A folder shows its file count, a comma and then its total size. A file shows only its
        // size.
        if (item.isDirectory()) {
            detailView.setText(FormatUtils.formatNumber(item.getFileCount()) + ", " + size);
        } else {
            detailView.setText(size);
        }
        // The row takes the click (the list's item click), so the box only shows the state.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        // The box shows the item's state as it is at bind time, so a change shows only after a
        // redraw.
        checkBox.setChecked(item.isChecked());
        return view;
    }
}
