/*
 * Adapts a list of PermissionItem entries to Android's BaseAdapter, showing each item's name and
 * reason in an inflated row, with a divider under every row except the last. getView inflates a
 * row only when no recycled view is offered, and keeps the row's three child views in an
 * IntroViewHolder stored as the view's tag, so reused rows skip the lookups before being rebound.
 */
package clone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.migration.PermissionItem;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionIntroAdapter extends BaseAdapter {
    public Context context;
    /**
     * Never null: it starts empty, and the constructor replaces it only with a non-null argument.
     * The caller's list is assigned directly, not copied.
     */
    public List<PermissionItem> items = new ArrayList<>();

    public static class IntroViewHolder {
        public ImageView divider;
        public TextView nameView;
        public TextView reasonView;

        public IntroViewHolder() {
        }

        public TextView getNameView() {
            return this.nameView;
        }

        public TextView setNameView(TextView textView) {
            this.nameView = textView;
            return textView;
        }

        public TextView getReasonView() {
            return this.reasonView;
        }

        public TextView setReasonView(TextView textView) {
            this.reasonView = textView;
            return textView;
        }

        public ImageView getDivider() {
            return this.divider;
        }

        public ImageView setDivider(ImageView imageView) {
            this.divider = imageView;
            return imageView;
        }
    }

    public PermissionIntroAdapter(Context context, List<PermissionItem> list) {
        this.context = context;
        if (list != null) {
            this.items = list;
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // An explicit range check, so a bad position raises IllegalArgumentException rather than
        // the list's own index error.
        if (position < 0 || position >= this.items.size()) {
            throw new IllegalArgumentException("wrong position");
        }
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IntroViewHolder holder = null;
        View view;
        if (convertView == null) {
            holder = new IntroViewHolder();
            // Inflated with a null parent, so the row root is not attached to the list here; the
            // list attaches the returned view itself.
            view = LayoutInflater.from(this.context).inflate(LayoutIds.item_permission_intro, null);
            holder.setNameView((TextView) ViewUtils.findChildView(view, ResourceIds.tv_permission_name));
            holder.setReasonView((TextView) ViewUtils.findChildView(view, ResourceIds.tv_permission_reason));
            holder.setDivider((ImageView) ViewUtils.findChildView(view, ResourceIds.iv_divider));
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (IntroViewHolder) convertView.getTag();
        }
        // An out-of-range position returns the view without rebinding it.
        if (position >= 0 && position < this.items.size()) {
            PermissionItem item = this.items.get(position);
            holder.getNameView().setText(item.getName());
            holder.getReasonView().setText(item.getReason());
            updateDivider(position, holder);
        }
        return view;
    }

    public final void updateDivider(int position, IntroViewHolder holder) {
        // Both branches are needed because rows are recycled: a view that was last, with its
        // divider GONE, must be set back to VISIBLE when reused for an earlier row.
        if (position == getCount() - 1) {
            holder.getDivider().setVisibility(View.GONE);
        } else {
            holder.getDivider().setVisibility(View.VISIBLE);
        }
    }
}
