/*
 * Adapts a list of PermissionItem entries to Android's BaseAdapter, with each row showing a name
 * and a reason. getView inflates a row only when no recycled view is offered, and caches its two
 * TextViews in a PermissionViewHolder stored as the view's tag. Reused rows are rebound from that
 * holder, and a recycled view without such a tag is handed back untouched.
 */
package clone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.migration.PermissionItem;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionListAdapter2 extends BaseAdapter {
    public Context context;
    /**
     * The capacity of 12 only sizes the empty default list, which the constructor replaces with
     * any non-null list it is given, without copying.
     */
    public List<PermissionItem> items = new ArrayList<>(12);

    public static class PermissionViewHolder {
        public TextView nameView;
        public TextView reasonView;

        public PermissionViewHolder() {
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
    }

    public PermissionListAdapter2(Context context, List<PermissionItem> list) {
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
        View view;
        PermissionViewHolder perView = null;
        if (convertView == null) {
            perView = new PermissionViewHolder();
            view = LayoutInflater.from(this.context).inflate(LayoutIds.item_permission_euroup, null);
            perView.setNameView((TextView) ViewUtils.findChildView(view, ResourceIds.tv_permission_name));
            perView.setReasonView((TextView) ViewUtils.findChildView(view, ResourceIds.tv_permission_reason));
            view.setTag(perView);
        } else {
            view = convertView;
            // A recycled view whose tag is not a PermissionViewHolder is returned as is and not
            // rebound, so that row keeps whatever text it showed before.
            if (convertView.getTag() instanceof PermissionViewHolder) {
                perView = (PermissionViewHolder) convertView.getTag();
            } else {
                return convertView;
            }
        }
        // An out-of-range position keeps the view but skips binding.
        if (position >= 0 && position < this.items.size()) {
            PermissionItem item = this.items.get(position);
            perView.getNameView().setText(item.getName());
            perView.getReasonView().setText(item.getReason());
        }
        return view;
    }
}
