/*
 * List adapter that shows one row per ProgressModule, with an icon, a label and the module's real
 * size formatted as a file size. getView gets a row from getOrCreateViewHolder and then fills it
 * through getModuleLabel and bindIcon; the holder is cached in the row's tag, so recycled rows
 * skip inflation and view lookups. The module type decides both the label and the icon, and
 * bindIcon may write a fallback drawable id back into the module. Rows are made non-clickable, and
 * only the last row hides its divider.
 */
package clone.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.android.common.widget.DividingLineView;

import app.backup2.SpaceCache;
import app.log.Logger2;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.ui.UiUtil;
import app.ui.ViewUtils;

import java.util.Map;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class SpaceNotEnoughMigrationAdapter extends BaseAdapter {
    public Context context;
    public List<ProgressModule> modules;

    /**
     * Child views of one row, looked up once at inflation and stored as the row's tag.
     */
    public static class ViewHolder {
        private ImageView icon;
        private View moduleView;
        private DividingLineView divider;
        private TextView nameText;
        private TextView printText;

        private ViewHolder() {
        }
    }

    public SpaceNotEnoughMigrationAdapter(Context context, List<ProgressModule> list) {
        this.context = context;
        this.modules = list;
    }

    /**
     * Loads the icon of an installed package by name; a missing package is logged and gives null,
     * so callers can fall back to another icon.
     */
    public final Drawable getAppIcon(String str) {
        PackageManager packageManager = this.context.getPackageManager();
        try {
            return packageManager.getApplicationIcon(packageManager.getApplicationInfo(str, 128));
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.warn("SpaceNotEnoughMigrationAdapter", "getAppIcon is err:", e.getMessage());
            return null;
        }
    }

    /**
     * Type 507 uses the module's app name, and 524 and 525 use fixed string resources; every other
     * type asks SpaceCache, passing the logic name and the module's own display-name string.
     */
    public final String getModuleLabel(ProgressModule progressModule) {
        if (progressModule.getType() == 507) {
            return progressModule.getAppName();
        }
        if (progressModule.getType() == 524) {
            return this.context.getString(StringResources.item_gallery);
        }
        return progressModule.getType() == 525 ? this.context.getString(StringResources.item_photo_and_video) : SpaceCache.getModuleDisplayName(progressModule.getLogicName(), this.context.getString(progressModule.getDisplayNameStrId()));
    }

    /**
     * The AtomicReference carries the recycled view in and the view actually used out, so one call
     * returns both the holder and the row. A view without a tag counts as not reusable, and a new
     * row is inflated.
     */
    public final ViewHolder getOrCreateViewHolder(AtomicReference<View> atomicReference, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        View view = atomicReference.get();
        if (view == null || view.getTag() == null) {
            view = LayoutInflater.from(this.context).inflate(LayoutIds.space_not_enough_list_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) ViewUtils.findChildView(view, ResourceIds.iv_icon);
            viewHolder.moduleView = ViewUtils.findChildView(view, ResourceIds.module);
            viewHolder.divider = (DividingLineView) view.findViewById(ResourceIds.space_not_enough_divider);
            viewHolder.nameText = (TextView) ViewUtils.findChildView(view, ResourceIds.module_tx);
            viewHolder.printText = (TextView) ViewUtils.findChildView(view, ResourceIds.module_print);
            // Only a font scale of exactly 3.2 limits the size text to two lines with an end
            // ellipsis; this is set once at inflation and kept when the row is reused.
            if (UiUtil.getFontScale(this.context) == 3.2f) {
                viewHolder.printText.setMaxLines(2);
                viewHolder.printText.setEllipsize(TextUtils.TruncateAt.END);
            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // It is reset on every bind because recycled rows may have been hidden.
        viewHolder.moduleView.setVisibility(View.VISIBLE);
        viewHolder.printText.setVisibility(View.VISIBLE);
        atomicReference.set(view);
        return viewHolder;
    }

    /**
     * Chooses the icon by type. 507 looks up the installed app, using the logic name as the
     * package name. 508 maps the logic name through BackupConstant's icon map. 523 and 524/525 use
     * fixed audio and picture drawables, and other types use the module's own drawable id.
     * Fallback and fixed drawables are stored in the module with setDrawableId before they are
     * shown.
     */
    public final void bindIcon(ViewHolder viewHolder, ProgressModule progressModule) {
        Map<String, String> map;
        if (progressModule.getType() == 507) {
            if (getAppIcon(progressModule.getLogicName()) == null) {
                progressModule.setDrawableId(DrawableIds.ic_list_app_data);
                viewHolder.icon.setImageResource(progressModule.getDrawableId());
            } else {
                viewHolder.icon.setImageDrawable(getAppIcon(progressModule.getLogicName()));
            }
        } else if (progressModule.getType() == 508) {
            String str = null;
            map = BackupConstant.getAppIconMap();
            if (map != null) {
                str = map.get(progressModule.getLogicName());
            }
            if (str == null) {
                progressModule.setDrawableId(DrawableIds.ic_list_app_data);
                viewHolder.icon.setImageResource(progressModule.getDrawableId());
            } else {
                viewHolder.icon.setImageDrawable(UiUtil.getAppIcon(str));
            }
        } else if (progressModule.getType() == 523) {
            progressModule.setDrawableId(DrawableIds.ic_list_audio);
            viewHolder.icon.setImageResource(progressModule.getDrawableId());
        } else if (progressModule.getType() == 524 || progressModule.getType() == 525) {
            progressModule.setDrawableId(DrawableIds.ic_list_pic);
            viewHolder.icon.setImageResource(progressModule.getDrawableId());
        } else {
            viewHolder.icon.setImageResource(progressModule.getDrawableId());
        }
        // Called on every bind with a flag derived from the module type through
        // ViewUtils.isRecoverableErrorCode.
        BaseActivity.setViewMirroring(viewHolder.icon, ViewUtils.isRecoverableErrorCode(progressModule.getType()));
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.modules.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int i) {
        return this.modules.get(i);
    }

    @Override // android.widget.Adapter
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override // android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        View view2;
        ProgressModule progressModule = this.modules.get(i);
        AtomicReference atomicReference = new AtomicReference(view);
        ViewHolder orCreateViewHolder = getOrCreateViewHolder(atomicReference, viewGroup);
        View view3 = (View) atomicReference.get();
        if (view3 != null) {
            view3.setClickable(false);
        }
        // Name and icon are made visible on each bind, alongside the module and size views that
        // getOrCreateViewHolder resets.
        orCreateViewHolder.nameText.setVisibility(View.VISIBLE);
        orCreateViewHolder.icon.setVisibility(View.VISIBLE);
        orCreateViewHolder.nameText.setText(getModuleLabel(progressModule));
        bindIcon(orCreateViewHolder, progressModule);
        // formatFileSize renders the real size as a readable file size for the context's locale.
        orCreateViewHolder.printText.setText(Formatter.formatFileSize(this.context, progressModule.getRealSize()));
        // The divider is hidden on the last row only. Both branches set it,
        // because a recycled view may come from any position.
        if (i == getCount() - 1) {
            view2 = view3;
            orCreateViewHolder.divider.setVisibility(View.GONE);
        } else {
            view2 = view3;
            orCreateViewHolder.divider.setVisibility(View.VISIBLE);
        }
        return view2;
    }
}
