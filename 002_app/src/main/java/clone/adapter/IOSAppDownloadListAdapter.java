/*
 * Lists apps being downloaded during a clone from an iOS device, showing each app's name, size,
 * icon and a per-row status. itemStates runs parallel to the app list, and setItemState updates
 * one entry by index. getView then chooses for each row between a progress bar and a finished or
 * tip status icon. The row layout id is supplied by the caller.
 */
package clone.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.util2.DrawUtils;
import app.clone.IconLoader;
import app.download2.AppDetails;
import app.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public class IOSAppDownloadListAdapter extends BaseAdapter {
    public Activity activity;
    public List<AppDetails> items;
    /**
     * One state per app at the same index. Each starts at -1, which getView shows as a progress
     * bar.
     */
    public List<Integer> itemStates;
    public int layoutId;

    public IOSAppDownloadListAdapter(Activity activity, List<AppDetails> appInfos,
            int resId) {
        this.activity = activity;
        this.items = appInfos;
        this.layoutId = resId;
        // itemStates is sized once here from the list's current length, so row positions and state
        // indexes match only while the app list keeps that length.
        if (this.items != null) {
            int size = this.items.size();
            itemStates = new ArrayList<Integer>(size);
            for (int i = 0; i < size; i++) {
                itemStates.add(-1);
            }
        }
    }

    /**
     * An index outside itemStates is logged and ignored rather than thrown. The caller still has
     * to refresh the list for the new state to appear.
     */
    public void setItemState(int index, int phoneClone) {
        if (index < 0 || index >= this.itemStates.size()) {
            Logger2.error("IOSAppDownloadListAdapter", "setItemsState(), error index");
            return;
        }
        this.itemStates.set(index, phoneClone);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IOSViewHolder holder;
        View view;
        if (convertView == null || convertView.getTag() == null) {
            view = this.activity.getLayoutInflater().inflate(this.layoutId, null);
            holder = new IOSViewHolder();
            holder.bindViews(this.activity, view);
            view.setTag(holder);
        } else {
            holder = (IOSViewHolder) convertView.getTag();
            view = convertView;
        }
        AppDetails item = this.items.get(position);
        holder.name.setText(item.getAppName());
        // formatSpaceSize returns the number and the unit as two elements, which are joined with
        // no space between them.
        String[] sizeAndUnit = DrawUtils.formatSpaceSize(item.getApkSize());
        holder.size.setText(sizeAndUnit[0] + sizeAndUnit[1]);
        Bitmap logo = IconLoader.loadBitmap(item.getLogoPath(), null);
        if (logo != null) {
            holder.logo.setImageBitmap(logo);
        } else {
            holder.logo.setImageResource(DrawableIds.ic_list_app_data);
        }
        // The divider is hidden only on the last row: with 4 apps, position 3.
        if (this.items.size() == position + 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        int flag = this.itemStates.get(position).intValue();
        Logger2.infoJoined("IOSAppDownloadListAdapter", "getView ", position, ", flag is ", flag, ", app is ", item.getAppName());
        // State 4 shows the finish drawable and state 3 the iOS tip drawable, each replacing the
        // progress bar. Every other value, including the initial -1, shows the progress bar and
        // hides the status icon.
        if (flag == 4) {
            holder.progressBar.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageDrawable(this.activity.getResources().getDrawable(
                    DrawableIds.finish));
        } else if (flag == 3) {
            holder.progressBar.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageDrawable(this.activity.getResources().getDrawable(
                    DrawableIds.ic_tip_ios));
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.statusIcon.setVisibility(View.GONE);
        }
        return view;
    }

    public static class IOSViewHolder {
        public ImageView divider;
        public ImageView logo;
        public TextView name;
        public ProgressBar progressBar;
        public TextView size;
        public ImageView statusIcon;

        public IOSViewHolder() {
        }

        /**
         * When the view or activity is null, the fields stay null and a later getView would fail
         * on them.
         */
        public void bindViews(Activity activity, View view) {
            if (view != null && activity != null) {
                this.logo = (ImageView) view.findViewById(ResourceIds.ios_app_logo_png);
                this.name = (TextView) view.findViewById(ResourceIds.ios_app_name_two);
                this.size = (TextView) view.findViewById(ResourceIds.ios_app_size_two);
                this.divider = (ImageView) view.findViewById(ResourceIds.ios_tv_divider_two);
                this.progressBar = (ProgressBar) view.findViewById(ResourceIds.ios_progressBar_app);
                this.statusIcon = (ImageView) view.findViewById(ResourceIds.ios_app_iv_status);
            }
        }
    }
}
