/*
 * Fills the rows of a swipeable migration history list. newView inflates a row, and bindView then
 * looks up that row's child views into adapter fields. bindView sets the swipe edge by text
 * direction, wires the delete area to DeleteListener with the row position, and writes the
 * brand-to-brand text and the formatted start time. The view fields hold only the row bound most
 * recently, so bindViews must run before the divider and delete steps in each bindView.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.backup.base.widget.swipe.SwipeLayout;
import com.huawei.android.common.model.MigrationHistoryModule;
import com.huawei.android.common.widget.DividingLineView;

import app.backup.util.ResourceUtil;
import app.backup2.LocaleUtils;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.swipe.DeleteListener;
import app.swipe.SwipeBaseAdapter;
import app.ui.ViewUtils;
import app.util2.ClickUtils;
import app.util3.EmptyChecks;

import java.util.List;

/**
 * adapter of migration history swipe list.
 */
public class SwipeHistoryAdapter extends SwipeBaseAdapter {
    public List<MigrationHistoryModule> history;
    public LayoutInflater inflater;
    public Activity activity;
    public DeleteListener listener;
    /**
     * Overwritten by bindViews on each bind, so outside bindView these fields point at whichever
     * row was bound last.
     */
    public TextView modeText;
    public TextView timeText;
    public RelativeLayout deleteView;
    public SwipeLayout swipeLayout;
    public DividingLineView divider;

    /**
     * Constructer
     *
     * @param activity activity
     * @param listener delete listener
     * @param history migration history
     */
    public SwipeHistoryAdapter(Activity activity, DeleteListener listener,
            List<MigrationHistoryModule> history) {
        this.activity = activity;
        this.listener = listener;
        this.history = history;
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getSwipeLayoutId(int position) {
        // Every row uses the same swipe layout id, whatever its position.
        return ResourceIds.swipelayout_content;
    }

    @Override
    public void bindView(int position, View convertView) {
        // Skips binding for a missing view or an empty history, and also for out-of-range
        // positions just below.
        if (convertView == null || EmptyChecks.isCollectionEmpty(history)) {
            return;
        }

        if (position < 0 || position >= history.size()) {
            return;
        }

        // Must come first: the divider and delete steps read the fields this call fills from the
        // current row.
        bindViews(convertView);
        updateDividerVisibility(position);
        bindDeleteListener(position);
        MigrationHistoryModule module = history.get(position);
        // The string resource is formatted with the old phone brand and then the new phone brand.
        String mode = ResourceUtil.getFormattedStringById(
                activity, StringResources.clone_old_to_new,
                module.getOldPhoneBrand(), module.getNewPhoneBrand());
        modeText.setText(mode);
        String time = ClickUtils.formatTime(module.getStartTime());
        timeText.setText(time);
    }

    @Override
    public View newView(int position, ViewGroup parent) {
        View convertView = inflater.inflate(LayoutIds.swipelayout_item, null);
        return convertView;
    }

    @Override
    public int getCount() {
        // A null history counts as zero rows, matching the null-safe getItem.
        if (history == null) {
            return 0;
        }

        return history.size();
    }

    @Override
    public MigrationHistoryModule getItem(int position) {
        if (history != null && position >= 0 && position < history.size()) {
            return history.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public final void bindViews(View convertView) {
        deleteView = (RelativeLayout) ViewUtils.findChildView(convertView, ResourceIds.delete_view);
        swipeLayout = (SwipeLayout) ViewUtils.findChildView(
                convertView, ResourceIds.swipelayout_content);
        modeText = (TextView) ViewUtils.findChildView(convertView, ResourceIds.record_mode);
        timeText = (TextView) ViewUtils.findChildView(convertView, ResourceIds.record_time);
        divider = (DividingLineView) ViewUtils.findChildView(convertView, ResourceIds.ll_item_divider);
        // Right-to-left languages drag from the left edge and others from the right; both pull out
        // the bottom_wrapper panel.
        if (LocaleUtils.isRtlLanguage()) {
            swipeLayout.setDragEdge(SwipeLayout.DragEdge.LEFT, ResourceIds.bottom_wrapper);
        } else {
            swipeLayout.setDragEdge(SwipeLayout.DragEdge.RIGHT, ResourceIds.bottom_wrapper);
        }
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PULL_OUT);
    }

    /**
     * The position is captured per row, and the listener is checked at click time, so a null
     * listener makes the tap do nothing.
     */
    public final void bindDeleteListener(final int position) {
        if (deleteView == null) {
            return;
        }
        deleteView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onDelete(view, position);
                        }
                    }
                });
    }

    public final void updateDividerVisibility(int position) {
        if (divider == null) {
            return;
        }

        // Only the last record hides its divider. With 4 records, positions 0 to 2 show it and
        // position 3 hides it.
        if (position < getCount() - 1) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
    }
}
