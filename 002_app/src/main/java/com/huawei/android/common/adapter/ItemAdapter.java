/*
 * Shows one row per TaskItem of a local backup or restore run. Each row holds a state text built
 * from the item's state and the adapter's canceled and stopped flags, a current/total count, and
 * an optional install button. The adapter keeps its own copy of the items. setStopped redraws at
 * once, while setCanceled takes effect at the next redraw.
 */
package com.huawei.android.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import app.backup2.FormatUtils;
import app.ui.ViewUtils;

import com.huawei.android.backup.base.R;
import com.huawei.android.common.model.TaskItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a local backup (action 113) or restore run: each module's name, its state and how far
 * it got, and, for a restored app that still needs installing, an install button whose tag is the
 * row's TaskItem.
 */
public class ItemAdapter extends BaseAdapter {
    private final Context context;

    /**
     * Action 113 selects the backup wording of the running text, and any other action gets the
     * restore wording.
     */
    private final int action;

    private final List<TaskItem> items = new ArrayList<TaskItem>();

    private View.OnClickListener clickListener;

    /**
     * When set, every row that is not complete shows as canceled.
     */
    private boolean canceled;

    /**
     * When set, every row that is not complete and not in state 0 shows as canceled.
     */
    private boolean stopped;

    public ItemAdapter(Context context, int action) {
        this.context = context;
        this.action = action;
    }

    /**
     * The rows are replaced by a copy of the list, and a null list empties them.
     */
    public void setItems(List<TaskItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Rows that are bound after this call use the new listener, and rows already drawn keep the
     * old one until they are bound again.
     */
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * The run ended by the user's cancel: rows that did not finish show as canceled.
     */
    public void setCanceled(boolean canceled) {
        // There is no redraw here, so the rows change only when the next redraw happens, for
        // example through setStopped or setItems.
        this.canceled = canceled;
    }

    /**
     * The run was stopped: no row shows as running any more.
     */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TaskItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.exe_catatory, parent, false);
        }
        TaskItem item = items.get(position);
        TextView nameView = (TextView) ViewUtils.findChildView(view, R.id.cata_name);
        TextView stateView = (TextView) ViewUtils.findChildView(view, R.id.module_print);
        TextView progressView = (TextView) ViewUtils.findChildView(view, R.id.progress_tx);
        Button installButton = (Button) ViewUtils.findChildView(view, R.id.install_button);
        nameView.setText(item.getDisplayName());
        stateView.setText(getStateText(item));
        // The current value is capped at the total. For example, a current of 7 with a total of 5
        // shows "5/5". A total of 0 or less leaves the text blank.
        if (item.getTotal() > 0) {
            progressView.setText(FormatUtils.formatNumber(Math.min(item.getCurrent(), item.getTotal())) + "/"
                + FormatUtils.formatNumber(item.getTotal()));
        } else {
            progressView.setText("");
        }
        // GONE removes the button from the layout of rows that need no install.
        installButton.setVisibility(item.isShowInstall() ? View.VISIBLE : View.GONE);
        // The tag is the item itself, not its position, so the listener gets the TaskItem
        // directly.
        installButton.setTag(item);
        installButton.setOnClickListener(clickListener);
        return view;
    }

    private String getStateText(TaskItem item) {
        // State 12 is checked first, so a row in that state shows the completed text even after a
        // cancel or stop.
        if (item.getState() == 12) {
            return context.getString(R.string.completed_msg);
        }
        // A cancel marks every remaining row. A stop spares rows in state 0, which fall through to
        // the checks below.
        if (canceled || (stopped && item.getState() != 0)) {
            return context.getString(R.string.canceled_msg);
        }
        // The running flag and states 11 and 14 all show the running text for the adapter's
        // action.
        if (item.isRunning() || item.getState() == 11 || item.getState() == 14) {
            return context.getString(action == 113 ? R.string.backuping : R.string.restoring);
        }
        // Any other state shows no text.
        return "";
    }
}
