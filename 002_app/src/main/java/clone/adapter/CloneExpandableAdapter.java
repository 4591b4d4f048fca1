/*
 * Renders the states of clone progress modules into rows of an expandable list; subclasses supply
 * the groups and children, and this base class builds and recycles the row holder and writes the
 * status text. getGroupViewHolder comes first for a row: it inflates or reuses the view, resets
 * the parts that later code toggles, and hands the view back through the AtomicReference. The show
 * methods then fill cancelText, printText and the status icon for the success, unstarted, complete
 * and canceled cases. They use item-count wording only for logic names or types that CloneUtil
 * counts. context, resources and canceled are shared state read by these methods.
 */
package clone.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.StringResources;
import app.clone2.DataCache;
import app.backup2.FormatUtils;
import app.backup.util.ResourceUtil;
import app.ui.UiUtil;
import app.ui.ViewUtils;

import com.huawei.android.common.model.ProgressModule;
import com.huawei.android.common.widget.DividingLineView;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Base adapter for clone expandable list.
 */
public abstract class CloneExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Not read anywhere in this class.
     */
    public boolean selectionEnabled = false;
    /**
     * Neither context nor resources is assigned in this class; both must be set before any get or
     * show method runs, since those methods dereference them without null checks.
     */
    public Context context;
    /**
     * Set through setCanceled; only showUnstartCompile reads it, to switch to the cancel wording.
     */
    public boolean canceled;
    public Resources resources;

    /**
     * viewRef works in both directions: on entry it holds the recycled view or null, and on return
     * it holds the view this holder belongs to, which may be newly inflated.
     */
    public GroupViewHolder getGroupViewHolder(AtomicReference<View> viewRef,
                                      ViewGroup groupView) {
        GroupViewHolder viewHolder;
        View view = viewRef.get();

        // A view without a tag has no holder to reuse, so a fresh row is inflated instead.
        if (view == null || view.getTag() == null) {
            view = LayoutInflater.from(context).inflate(
                LayoutIds.act_exe_list_item, groupView, false);
            viewHolder = new GroupViewHolder();
            viewHolder.icon = (ImageView) ViewUtils.findChildView(view,
                ResourceIds.iv_icon);
            viewHolder.moduleView = ViewUtils.findChildView(view,
                ResourceIds.module);
            viewHolder.leftItem = view.findViewById(ResourceIds.ll_item_left);
            viewHolder.divider = view.findViewById(ResourceIds.ll_item_left_divider);
            viewHolder.nameText = (TextView) ViewUtils.findChildView(view,
                ResourceIds.module_tx);

            // The progress view comes from one of two ids depending on the isEmui50 check;
            // hideView relies on the same check to know whether it is a ProgressBar.
            if (WidgetBuilder.isEmui50()) {
                viewHolder.progressView = view.findViewById(ResourceIds.progressBar_app);
            } else {
                viewHolder.progressView = view.findViewById(ResourceIds.iv_progress_bar);
            }

            viewHolder.leftStatusIcon = (ImageView) ViewUtils.findChildView(view,
                ResourceIds.iv_status_left);
            viewHolder.statusIcon = (ImageView) ViewUtils.findChildView(view,
                ResourceIds.iv_status);
            viewHolder.printText = (TextView) ViewUtils.findChildView(view,
                ResourceIds.module_print);

            // Wrapping to two lines with an end ellipsis applies only when the font scale is
            // exactly 3.2; any other scale keeps the layout defaults.
            if (UiUtil.getFontScale(context) == 3.2f) {
                viewHolder.printText.setMaxLines(2);
                viewHolder.printText.setEllipsize(TextUtils.TruncateAt.END);
            }

            viewHolder.cancelText = (TextView) ViewUtils.findChildView(view,
                ResourceIds.tv_cancel);
            viewHolder.restoreStateText = (TextView) ViewUtils.findChildView(view,
                ResourceIds.module_restore_state);
            viewHolder.restoreText = (HwTextView) ViewUtils.findChildView(view,
                ResourceIds.module_restore_text);
            view.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) view.getTag();
        }
        // These resets run for new and recycled rows alike. Without them, a recycled row would
        // keep the previous module's visibility and click handlers.
        viewHolder.moduleView.setVisibility(View.VISIBLE);
        viewHolder.printText.setVisibility(View.VISIBLE);
        viewHolder.restoreStateText.setVisibility(View.GONE);
        viewHolder.restoreText.setVisibility(View.GONE);
        viewHolder.leftStatusIcon.setOnClickListener(null);
        viewHolder.leftStatusIcon.setClickable(false);
        viewHolder.leftItem.setOnClickListener(null);
        viewHolder.leftItem.setClickable(false);
        viewRef.set(view);
        return viewHolder;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /**
     * When the isEmui50 check is true, the view must be a ProgressBar or the cast throws;
     * otherwise its animation and tag are cleared instead.
     */
    public void hideView(View view) {
        view.setVisibility(View.GONE);

        if (WidgetBuilder.isEmui50()) {
            ((ProgressBar) view).onVisibilityAggregated(false);
        } else {
            view.clearAnimation();
            view.setTag(null);
        }
    }

    /**
     * Whether the module is a recorder whose completed items are shown as config files.
     */
    public boolean needShowRecorderApp(String logicName) {
        // Each recorder case needs both the matching logic name and the matching DataCache
        // capability flag; either case alone makes the result true.
        boolean isSingleSoundRecorder =
            DataCache.getInstance().isNewPhoneSupportProfileU()
                && "soundrecorder".equals(logicName);
        boolean isSingleCallRecorder =
            DataCache.getInstance().isBothSupportNotify()
                && "callRecorder".equals(logicName);
        return isSingleSoundRecorder || isSingleCallRecorder;
    }

    public void showMigrateSuccess(GroupViewHolder viewHolder,
                                      ProgressModule child) {
        viewHolder.statusIcon.setVisibility(View.GONE);
        // For example, a total of 10 with 7 successes leaves 3, which picks the plural form and
        // fills cancelText.
        int remainingCount = child.getTotal() - child.getSuccess();

        // Modules outside the counted logic names skip the real counts and show fixed wording for
        // one item not migrated and zero completed.
        if (CloneUtil.isSupportedLogicName(child.getLogicName())) {
            // With nothing left, the row is drawn as fully complete through showExeComplete
            // instead.
            if ((child.getTotal() - child.getSuccess()) == 0) {
                showExeComplete(viewHolder, child);
            } else {
                viewHolder.cancelText.setVisibility(View.VISIBLE);
                viewHolder.cancelText.setText(resources.getQuantityString(
                    StringIds.clone_not_migrate_success_cancel,
                    remainingCount,
                    FormatUtils.formatNumber(remainingCount)));
                String hasCompletedText = resources.getQuantityString(
                    StringIds.clone_has_been_completed,
                    child.getSuccess(),
                    FormatUtils.formatNumber(child.getSuccess()));
                String printText = hasCompletedText;

                // The wording checks run in order and the last match wins, so the record flag
                // overrides the recorder config-file wording.
                if (needShowRecorderApp(child.getLogicName())) {
                    printText = resources.getQuantityString(
                        StringIds.clone_has_been_completed_config_file,
                        child.getSuccess(),
                        FormatUtils.formatNumber(child.getSuccess()));
                }

                if (DataCache.getInstance().isWechatRecordEnabled(child.getLogicName())) {
                    printText = resources.getString(StringResources.clone_transfer_failed);
                }

                viewHolder.printText.setText(printText);
            }
        } else {
            viewHolder.cancelText.setVisibility(View.VISIBLE);
            viewHolder.cancelText.setText(resources.getQuantityString(
                StringIds.clone_not_migrate_success_cancel,
                1,
                FormatUtils.formatNumber(1)));
            viewHolder.printText.setText(resources.getQuantityString(
                StringIds.clone_has_been_completed,
                0,
                FormatUtils.formatNumber(0)));
        }
    }

    /**
     * Unlike showMigrateSuccess, this path does not check the counted logic names before using
     * counts.
     */
    public void showUnstartCompile(GroupViewHolder viewHolder,
                                      ProgressModule child) {
        viewHolder.cancelText.setVisibility(View.VISIBLE);
        String printText = resources.getQuantityString(
            StringIds.clone_has_been_completed,
            child.getSuccess(),
            FormatUtils.formatNumber(child.getSuccess()));

        if (needShowRecorderApp(child.getLogicName())) {
            printText = resources.getQuantityString(
                StringIds.clone_has_been_completed_config_file,
                child.getSuccess(),
                FormatUtils.formatNumber(child.getSuccess()));
        }

        // For modules with the record flag set, the text becomes a completed size taken from
        // getRealSize instead of a count.
        if (DataCache.getInstance().isWechatRecordEnabled(child.getLogicName())) {
            String completedFileSize = Formatter.formatFileSize(
                context, child.getRealSize());
            printText = ResourceUtil.getFormattedStringById(context,
                StringResources.clone_completed,
                completedFileSize);
        }

        viewHolder.printText.setText(printText);
        // A total below 1 is treated as 1, so a module with total 0 and 0 successes still reports
        // 1 remaining.
        int total = child.getTotal() >= 1 ? child.getTotal() : 1;
        int remainingCount = total - child.getSuccess();
        String remainingCountText = FormatUtils.formatNumber(remainingCount);
        String remainingText = resources.getQuantityString(
            StringIds.clone_not_migrate_success,
            remainingCount,
            remainingCountText);

        // The cancel wording replaces the plain not-migrated wording only after setCanceled(true).
        if (canceled) {
            remainingText = resources.getQuantityString(
                StringIds.clone_not_migrate_success_cancel,
                remainingCount,
                remainingCountText);
        }

        // With items remaining, the count is shown and both icons are hidden. With none left,
        // cancelText is hidden and statusIcon is shown, keeping whatever drawable it already
        // holds.
        if ((total - child.getSuccess()) > 0) {
            viewHolder.cancelText.setText(remainingText);
            viewHolder.leftStatusIcon.setVisibility(View.GONE);
            viewHolder.statusIcon.setVisibility(View.GONE);
        } else {
            viewHolder.cancelText.setVisibility(View.GONE);
            viewHolder.leftStatusIcon.setVisibility(View.GONE);
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Besides setting the text, the method makes the module view non-clickable and non-focusable,
     * so a completed row stops reacting to taps.
     */
    public void showExeComplete(GroupViewHolder viewHolder,
                                   ProgressModule child) {
        viewHolder.cancelText.setVisibility(View.GONE);
        viewHolder.statusIcon.setVisibility(View.VISIBLE);
        viewHolder.statusIcon.setImageDrawable(resources.getDrawable(DrawableIds.finish));
        viewHolder.moduleView.setOnClickListener(null);
        viewHolder.moduleView.setClickable(false);
        viewHolder.moduleView.setFocusable(false);
        int success = child.getSuccess();

        // This is checked before the counted logic names, so the record flag wins even for a
        // counted name.
        if (DataCache.getInstance().isWechatRecordEnabled(child.getLogicName())) {
            String completedFileSize = Formatter.formatFileSize(context, child.getRealSize());
            viewHolder.printText.setText(
                resources.getString(StringResources.clone_completed, completedFileSize));
        } else if (CloneUtil.isSupportedLogicName(child.getLogicName())) {
            String totalSize = Formatter.formatFileSize(context, child.getRealSize());
            // success is passed twice: once to pick the plural form and once, unformatted, as the
            // first format argument, with the total size as the second.
            String printText = resources.getQuantityString(
                StringIds.clone_complete_num_size,
                success,
                success,
                totalSize);

            if (needShowRecorderApp(child.getLogicName())) {
                printText = resources.getQuantityString(
                    StringIds.clone_has_been_completed_config_file,
                    success,
                    FormatUtils.formatNumber(success));
            }

            viewHolder.printText.setText(printText);
        } else {
            viewHolder.printText.setText(resources.getString(StringResources.completed_msg));
        }
    }

    public void showExeCancel(GroupViewHolder viewHolder,
                                 ProgressModule child) {
        // The progress view is hidden first so a canceled row shows no running progress.
        hideView(viewHolder.progressView);
        viewHolder.statusIcon.setVisibility(View.GONE);

        viewHolder.cancelText.setVisibility(View.VISIBLE);
        viewHolder.cancelText.setText(resources.getString(StringResources.canceled_msg));

        // Counted logic names or migratable module types show the total item count; any other
        // module shows a fixed count of 1.
        if (CloneUtil.isSupportedLogicName(child.getLogicName())
            || CloneUtil.isMigratableModule(child)) {
            viewHolder.printText.setText(resources.getQuantityString(
                StringIds.clone_items,
                child.getTotal(),
                FormatUtils.formatNumber(child.getTotal())));
        } else {
            viewHolder.printText.setText(resources.getQuantityString(
                StringIds.clone_items,
                1,
                FormatUtils.formatNumber(1)));
        }
    }

    /**
     * Ids are plain positions, which matches hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows never become selectable through the list.
        return false;
    }

    /**
     * View holder for group item.
     */
    public static class GroupViewHolder {
        public ImageView icon;
        public View moduleView;
        public View leftItem;
        public DividingLineView divider;
        public TextView nameText;
        public View progressView;
        public ImageView leftStatusIcon;
        public ImageView statusIcon;
        public TextView printText;
        public TextView cancelText;
        public TextView restoreStateText;
        public HwTextView restoreText;
    }
}
