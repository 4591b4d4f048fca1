/*
 * Shows the modules queued for a high-speed transfer, one row per module with its icon, name and a
 * waiting-to-send count. getView binds each row. Rows whose type equals a storage string resource
 * id become bare section headers that show only that title. Other rows go through showModuleName
 * and showWaitState, which pick their text from the module type. The module list is held by
 * reference, not copied.
 */
package clone.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.common.activity.BaseActivity;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.StringResources;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util2.ClickUtils;
import app.backup2.SpaceCache;
import app.backup.util.CloneUtil;
import app.model.ModuleItem;
import app.log.Logger2;

import java.util.List;

public class HighSpeedAdapter extends BaseAdapter {
    public List<ModuleItem> items = null;
    public Context context = null;

    public HighSpeedAdapter(Context context, List<ModuleItem> dataList) {
        this.context = context;
        // The caller's list is stored directly, so changes to it are seen on the next getView or
        // getCount.
        this.items = dataList;
    }

    /**
     * Hides the divider only under the final row. With 3 rows, only position 2 has none.
     */
    public final void setDividerVisibility(int pos, HighSpeedViewHolder viewHolder) {
        if (pos == getCount() - 1) {
            HighSpeedViewHolder.getDivider(viewHolder).setVisibility(View.GONE);
        } else {
            HighSpeedViewHolder.getDivider(viewHolder).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Type 507 takes its title from ClickUtils. Other types resolve their name resource and let
     * SpaceCache choose between the module's own name and that resource text. If the resource is
     * missing, or any other exception occurs, the error is only logged and the recycled row keeps
     * its previous name text.
     */
    public final void showModuleName(HighSpeedViewHolder holder, ModuleItem item) {
        try {
            if (item.getType() == 507) {
                HighSpeedViewHolder.getAppName(holder).setText(ClickUtils.getModuleTitle(context));
            } else {
                String moduleAppName = context.getString(item.getNameResId());
                HighSpeedViewHolder.getAppName(holder).setText(
                    SpaceCache.getModuleDisplayName(item.getName(), moduleAppName));
            }
        } catch (Resources.NotFoundException notFoundEx) {
            Logger2.error("HighSpeedAdapter", "showModuleName NotFoundException");
        } catch (Exception e) {
            Logger2.error("HighSpeedAdapter", "showModuleName NotFoundException");
        }
    }

    /**
     * Picks the status text by module type in four groups. Types 508, 507, 523, 526 and 528 get a
     * fixed waiting string. Types 524, 525 and 500 get the plural string filled with the data
     * count. Type 502 uses the data count when CloneUtil's feature check passes, and the item
     * count otherwise. All other types use the item count. For example, type 524 with a data count
     * of 3 gets the plural form for 3.
     */
    public final void showWaitState(HighSpeedViewHolder holder, ModuleItem item) {
        if (item.getType() == 508
            || item.getType() == 507
            || item.getType() == 523
            || item.getType() == 526
            || item.getType() == 528) {
            HighSpeedViewHolder.getWaitSend(holder).setText(
                    context.getString(StringResources.clone_wating_send));
        } else if (item.getType() == 524
            || item.getType() == 525 || item.getType() == 500) {
            HighSpeedViewHolder.getWaitSend(holder).setText(UiUtil.getPluralString(context.getResources(),
                StringIds.wait_send_state, 0, item.getDataCount()));
        } else if (item.getType() == 502) {
            int num = CloneUtil.isFeatureEnabled() ? item.getDataCount() : item.getItemCount();
            HighSpeedViewHolder.getWaitSend(holder).setText(UiUtil.getPluralString(context.getResources(),
                StringIds.wait_send_state, 0, num));
        } else {
            HighSpeedViewHolder.getWaitSend(holder).setText(UiUtil.getPluralString(context.getResources(),
                StringIds.wait_send_state, 0, item.getItemCount()));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        HighSpeedViewHolder holder = null;
        // A new row is inflated without a parent and its holder is kept in the tag. A recycled row
        // is assumed to carry a HighSpeedViewHolder tag.
        if (itemView == null) {
            holder = new HighSpeedViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            itemView = inflater.inflate(LayoutIds.item_high_speed, null);
            HighSpeedViewHolder.setAppLogo(holder,
                (ImageView) ViewUtils.findChildView(itemView, ResourceIds.app_logo));
            HighSpeedViewHolder.setAppName(holder,
                (TextView) ViewUtils.findChildView(itemView, ResourceIds.app_name));
            HighSpeedViewHolder.setWaitSend(holder,
                (TextView) ViewUtils.findChildView(itemView, ResourceIds.wait_send));
            HighSpeedViewHolder.setDivider(holder,
                (ImageView)ViewUtils.findChildView(itemView, ResourceIds.iv_divider));
            itemView.setTag(holder);
        } else {
            holder = (HighSpeedViewHolder) itemView.getTag();
        }
        ModuleItem item = items.get(position);
        // Storage header rows use their title's string resource id as type
        if (item.getType() == StringResources.internal_storage) {
            HighSpeedViewHolder.getWaitSend(holder).setText(
                context.getString(StringResources.internal_storage));
            HighSpeedViewHolder.getAppLogo(holder).setVisibility(View.GONE);
            HighSpeedViewHolder.getAppName(holder).setVisibility(View.GONE);
            HighSpeedViewHolder.getDivider(holder).setVisibility(View.GONE);
        } else if (item.getType() == StringResources.clone_sd_card_alias) {
            HighSpeedViewHolder.getWaitSend(holder).setText(
                context.getString(StringResources.clone_sd_card_alias));
            HighSpeedViewHolder.getAppLogo(holder).setVisibility(View.GONE);
            HighSpeedViewHolder.getAppName(holder).setVisibility(View.GONE);
            HighSpeedViewHolder.getDivider(holder).setVisibility(View.GONE);
        } else {
            // Header rows hid the logo, name and divider, so a normal row must make them visible
            // again in case its recycled view was a header.
            setDividerVisibility(position, holder);
            HighSpeedViewHolder.getAppLogo(holder).setVisibility(View.VISIBLE);
            HighSpeedViewHolder.getAppName(holder).setVisibility(View.VISIBLE);
            HighSpeedViewHolder.getAppLogo(holder).setImageResource(item.getIconResId());
            // Whether the icon is mirrored depends on ViewUtils.isRecoverableErrorCode applied to
            // the module type.
            BaseActivity.setViewMirroring(HighSpeedViewHolder.getAppLogo(holder),
                ViewUtils.isRecoverableErrorCode(item.getType()));
            showModuleName(holder, item);
            showWaitState(holder, item);
        }
        return itemView;
    }

    /**
     * Caches the row's four child views. Static accessors read and write them.
     */
    public static class HighSpeedViewHolder {
        public ImageView appLogo;
        public TextView appName;
        public TextView waitSend;
        public ImageView divider;

        public static ImageView getAppLogo(HighSpeedViewHolder holder) {
            return holder.appLogo;
        }

        public static ImageView setAppLogo(HighSpeedViewHolder holder, ImageView newAppLogo) {
            holder.appLogo = newAppLogo;
            return newAppLogo;
        }

        public static TextView getAppName(HighSpeedViewHolder holder) {
            return holder.appName;
        }

        public static TextView setAppName(HighSpeedViewHolder holder, TextView newAppName) {
            holder.appName = newAppName;
            return newAppName;
        }

        public static TextView getWaitSend(HighSpeedViewHolder holder) {
            return holder.waitSend;
        }

        public static TextView setWaitSend(HighSpeedViewHolder holder, TextView newWaitSend) {
            holder.waitSend = newWaitSend;
            return newWaitSend;
        }

        public static ImageView getDivider(HighSpeedViewHolder holder) {
            return holder.divider;
        }

        public static ImageView setDivider(HighSpeedViewHolder holder, ImageView newDivider) {
            holder.divider = newDivider;
            return newDivider;
        }
    }
}
