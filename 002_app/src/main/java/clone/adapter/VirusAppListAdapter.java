/*
 * Shows a list of apps by name only, one text row per AppInfo2 entry, reusing rows through a view
 * holder kept in each row's tag.
 */
package clone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.AppInfo2;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.ui.ViewUtils;

import java.util.List;

public class VirusAppListAdapter extends BaseAdapter {
    public Context context;

    /**
     * getCount and getItem read this list directly, so it must not be null.
     */
    public List<AppInfo2> items;

    public static class VirusAppViewHolder {
        public TextView nameView;
    }

    public VirusAppListAdapter(Context context, List<AppInfo2> appList) {
        this.context = context;
        this.items = appList;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds check here, unlike getView.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VirusAppViewHolder holder = null;
        if (convertView == null) {
            holder = new VirusAppViewHolder();
            convertView = LayoutInflater.from(context).inflate(LayoutIds.item_virus_app, null);
            final TextView textView =
                (TextView) ViewUtils.findChildView(convertView, ResourceIds.dialog_message_text);
            holder.nameView = textView;
            convertView.setTag(holder);
        }
        else {
            // A recycled view whose tag is not a VirusAppViewHolder is returned with its old text.
            // A negative or too-large position likewise leaves the row unchanged.
            if (convertView.getTag() instanceof VirusAppViewHolder) {
                holder = (VirusAppViewHolder) convertView.getTag();
            }
        }
        if (holder != null && position >= 0) {
            if (position < items.size()) {
                AppInfo2 info = items.get(position);
                holder.nameView.setText(info.getAppName());
            }
        }
        return convertView;
    }

}
