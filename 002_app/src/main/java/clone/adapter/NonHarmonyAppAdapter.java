/*
 * Binds a list of AppInfo2 entries to checkable rows that show an icon, the name and an
 * app-plus-data size line, and reports how many rows are selected. The selection lives in the
 * parent class's position-keyed set: getView only mirrors it into each checkbox, and
 * notifySelectionChanged counts it and passes the count to the listener's onPageSelected.
 */
package clone.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.clone.IconLoader;
import app.backup.util.ResourceUtil;
import app.model.AppInfo2;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.ui.UiUtil;
import app.ui.ViewUtils;

import com.huawei.android.common.widget.DividingLineView;

import java.util.List;

public class NonHarmonyAppAdapter extends SelectableAppAdapter {

	public final Context context;

	public NonHarmonyAppAdapter(Context context, List<AppInfo2> list) {
		super(list);
		this.context = context;
	}

	@Override
	public void notifySelectionChanged() {
		// Selection ids equal row positions, so the count comes from testing every position from 0
		// to count - 1. With no listener set, nothing is reported.
		int count = getCount();
		int selectCount = 0;
		for (int i = 0; i < count; i++) {
			if (isSelected(i)) {
				selectCount++;
			}
		}
		if (listener != null) {
			listener.onPageSelected(selectCount);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppViewHolder holder = null;
		View root = convertView;

		if (root == null) {
			holder = new AppViewHolder();
			root = LayoutInflater.from(context).inflate(LayoutIds.item_non_harmony_apps, null);
			holder.icon = (ImageView) ViewUtils.findChildView(root, ResourceIds.app_icon);
			holder.name = (TextView) ViewUtils.findChildView(root, ResourceIds.tv_app_name);
			holder.size = (TextView) ViewUtils.findChildView(root, ResourceIds.tv_app_size);
			holder.checkBox = (CheckBox) ViewUtils.findChildView(root, ResourceIds.app_check_box);
			holder.divider = (DividingLineView) ViewUtils.findChildView(root, ResourceIds.tv_divider);
			UiUtil.setCheckBoxStyle(holder.checkBox, context);
			// No checked-change listener is attached, so setChecked below only displays the
			// selection and never alters the set.
			holder.checkBox.setOnCheckedChangeListener(null);
			root.setTag(holder);
		} else {
			Object tag = root.getTag();
			holder = tag instanceof AppViewHolder ? (AppViewHolder) tag : null;
		}

		// A reused view whose tag is not an AppViewHolder is returned without binding.
		if (holder == null) {
			return root;
		}

		AppInfo2 info = null;
		// Out-of-range positions return the row unbound instead of throwing.
		if (position >= 0 && position < items.size()) {
			info = items.get(position);
		}

		if (info == null) {
			return root;
		}

		Drawable icon = IconLoader.loadIcon(context, info.getPackageName());
		if (icon == null) {
			holder.icon.setImageResource(DrawableIds.ic_app_icon);
		} else {
			holder.icon.setImageDrawable(icon);
		}

		holder.name.setText(info.getAppName());
		String appSize = Formatter.formatFileSize(context, info.getApkSize());
		// Data size is total size minus APK size. Example: a 150 MB total with a 100 MB APK shows
		// 100 MB of app and 50 MB of data.
		String dataSize = Formatter.formatFileSize(context, info.getTotalSize() - info.getApkSize());
		String sizeStr = ResourceUtil.getFormattedStringById(context, StringResources.clone_app_and_data, appSize, dataSize);
		holder.size.setText(sizeStr);

		holder.checkBox.setChecked(isSelected(position));

		updateDivider(position, holder);
		adjustTextScale(context, holder);
		return root;
	}

	public void refresh() {
		// Rows are redrawn first, then the selection count is reported.
		this.notifyDataSetChanged();
		notifySelectionChanged();
	}
}
