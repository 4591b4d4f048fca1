/*
 * Binds the not-installed apps list to row views. Each row shows either its install button or, in
 * edit mode, its selection mark. Both controls share one click listener and carry the row position
 * as their tag. The caller's list is read directly and is never copied. After it changes,
 * notifyDataSetChanged must be called before the rows redraw.
 */
package com.huawei.android.clone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.backup.base.R;
import com.huawei.android.backup.base.model.ApkItem;

import java.util.List;

/**
 * Rows of the not-installed apps screen: icon, name and size, then an install button, or in
 * edit mode a selection mark. Both carry the row position as their tag and report clicks to
 * the given listener.
 */
public class ApkListAdapter extends BaseAdapter {
    /**
     * The screen's own list: the adapter shows it as it is, so changes appear after
     * notifyDataSetChanged.
     */
    public final List items;

    /**
     * The screen's single handler for install and select clicks. It tells the two apart by the
     * view it receives and finds the row from the tag.
     */
    private final View.OnClickListener clickListener;

    /**
     * Rows start in normal mode, showing the install button.
     */
    private boolean editMode = false;

    public ApkListAdapter(List items, View.OnClickListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
    }

    /**
     * The redraw flips every visible row between the button and the mark at once.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as an empty screen rather than failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not kept for an app when rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused. Every field below is set again, so nothing from its previous
        // app shows through.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.clone_unerected_apk_item, parent, false);
        }
        ApkItem item = (ApkItem) getItem(position);
        ImageView icon = (ImageView) view.findViewById(R.id.app_icon);
        // Apps without an icon get the blank-page image, so a recycled row does not keep another
        // app's icon.
        if (item.getIcon() != null) {
            icon.setImageDrawable(item.getIcon());
        } else {
            icon.setImageResource(R.drawable.ic_blankpage);
        }
        ((TextView) view.findViewById(R.id.item_app_name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.item_app_size)).setText(item.getSizeText());
        Button installButton = (Button) view.findViewById(R.id.uneretedapk_install_btn);
        ImageView selectView = (ImageView) view.findViewById(R.id.uneretedApkDelete_select_iv);
        // The tags are reset on each bind, because a recycled row's old position would send a
        // click to the wrong app.
        installButton.setTag(Integer.valueOf(position));
        selectView.setTag(Integer.valueOf(position));
        installButton.setOnClickListener(clickListener);
        selectView.setOnClickListener(clickListener);
        // Only one of the two controls is visible at a time, and GONE frees its space in the row.
        if (editMode) {
            installButton.setVisibility(View.GONE);
            selectView.setVisibility(View.VISIBLE);
            // The mark follows the item's own selected flag. A select click therefore shows only
            // after the item changes and the list redraws.
            selectView.setImageResource(item.isSelected()
                    ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
        } else {
            installButton.setVisibility(View.VISIBLE);
            selectView.setVisibility(View.GONE);
        }
        return view;
    }
}
