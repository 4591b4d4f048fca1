/*
 * Base list adapter that keeps the selected rows of an AppInfo2 list, using the row position as
 * the id in getItemId, selectAll and deselectAll. On construction the selection is cleared, then
 * seeded from each item's isChecked flag. selectAll and deselectAll change the set, then trigger a
 * redraw and the subclass's notifySelectionChanged. Subclasses bind rows with AppViewHolder,
 * updateDivider and adjustTextScale.
 */
package clone.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.host.SelectionListener;
import app.model.AppInfo2;
import app.model.ModuleItem;
import app.ui.UiUtil;

import com.huawei.android.common.widget.DividingLineView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class SelectableAppAdapter extends BaseAdapter {

	public final Set<Long> selectedIds = new HashSet<>();
	public final Set<String> selectedPaths = new HashSet<>();
	public SelectionListener listener;
	public List<AppInfo2> items;

	public SelectableAppAdapter(List<AppInfo2> list) {
		// items must be assigned before syncSelection, which reads it through getCount and
		// getItem; field initializers have already created the sets.
		this.items = list;
		clearSelection();
		syncSelection();
	}

	public final void selectId(long id) {
		selectedIds.add(id);
	}

	public final void clearSelection() {
		selectedIds.clear();
	}

	public final void syncSelection() {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			Object raw = getItem(i);
			// getItem returns Boolean.FALSE for a missing row, and the instanceof test skips it.
			ModuleItem item = raw instanceof AppInfo2 ? (AppInfo2) raw : null;
			if (item != null) {
				setSelected(i, item.isChecked());
			}
		}
	}

	public boolean isSelected(long id) {
		return selectedIds.contains(id);
	}

	public void selectAll() {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			long id = i;
			if (!isSelected(id)) {
				selectedIds.add(id);
			}
		}
		notifyDataSetChanged();
		notifySelectionChanged();
	}

	public void deselectAll() {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			long id = i;
			if (isSelected(id)) {
				selectedIds.remove(id);
			}
		}
		notifyDataSetChanged();
		notifySelectionChanged();
	}

	// Subclasses report the current selection count (and bind the rows in getView).
	public abstract void notifySelectionChanged();

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		if (items != null && i >= 0 && i < items.size()) {
			return items.get(i);
		}
		// A null list or an out-of-range index yields Boolean.FALSE, never null.
		return Boolean.FALSE;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public void setSelected(long id, boolean selected) {
		if (selected) {
			selectId(id);
		} else {
			deselectId(id);
		}
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	public void adjustTextScale(Context ctx, AppViewHolder holder) {
		if (ctx == null || holder == null) {
			return;
		}
		// Name and size text are enlarged only when the font scale exceeds 1.15.
		if (UiUtil.getFontScale(ctx) > 1.15F) {
			UiUtil.setTextsScaleMediumLarge(ctx, holder.name);
			UiUtil.setTextsScaleMediumLarge(ctx, holder.size);
		}
	}

	public void updateDivider(int position, AppViewHolder holder) {
		// Only the last row hides its divider; an empty list gives -1 here, which matches no row.
		if (position == getCount() - 1) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
	}

	public static class AppViewHolder {
		public ImageView icon;
		public TextView name;
		public CheckBox checkBox;
		public TextView size;
		public DividingLineView divider;
	}

	public final void deselectId(long id) {
		selectedIds.remove(id);
	}
}
