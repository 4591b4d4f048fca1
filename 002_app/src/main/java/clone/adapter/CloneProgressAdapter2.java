/*
 * Rolls the children of each expandable-list group up into the group's own ProgressModule, then
 * turns each module's numeric state into text, icons and visibility. The groups come from the
 * inherited modules collection and the children from childLists, both indexed by group position.
 * bindGroupHeader sizes the group with countTransferItems and fills a fresh ProgressCounter
 * through addSuccessCounts, accumulateCounts and addSuccessIfTransfer. refreshGroupModule then
 * writes the counts back, and checkAllDone, or failing that updateGroupState, picks the group
 * state. bindActionButton (group header) and bindModuleView (child row) read those stored counts
 * and states, with the inherited canceled and sdCardMode flags taking precedence over the state.
 */
package clone.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;

import app.backup2.FormatUtils;
import app.log.Logger2;
import app.ui.UiUtil;

import com.brarodor.android.clone.R;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.common.model.ProgressModule;

public class CloneProgressAdapter2 extends AbstractModuleAdapter {
    private static final String TAG = "OldPhoneExeAdapter";
    /**
     * Starts false and is changed only through setFailed; it is read only in the state-11 branch
     * of bindActionButton.
     */
    public boolean paused;

    /**
     * With a null context, context, resources and density stay as the superclass left them, so the
     * text-building methods that read resources depend on a non-null context here. density takes
     * scaledDensity, the density that includes the user's font scaling.
     */
    public CloneProgressAdapter2(Context context) {
        this.paused = false;
        if (context != null) {
            this.context = context;
            this.resources = context.getResources();
            this.density = this.context.getResources().getDisplayMetrics().scaledDensity;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // No range check here, unlike bindGroupHeader: the group index goes straight to
        // childLists.get.
        return this.childLists.get(groupPosition).size();
    }

    @Override
    public int getGroupCount() {
        // The group count comes from modules, but each group index is also used on childLists, so
        // the two collections must line up index for index.
        return this.modules.size();
    }

    @Override
    public void bindGroupHeader(ProgressModule appGroupModule, int groupPosition) {
        // A group without a child list yet is skipped, and its module keeps its previous totals
        // and state.
        if (appGroupModule == null || groupPosition >= this.childLists.size()) {
            Logger2.d(TAG, "Refresh expandable.");
            return;
        }
        int appCount;
        // totalApp is also the cap that every counter helper clamps done and completed to.
        int totalApp = countTransferItems(appGroupModule, groupPosition);
        boolean isRunning = false;
        boolean isSending = false;
        boolean isPreparing = false;
        boolean isWaiting = false;
        // Cleared by any child that is not in state 12, so it stays true only when every child is
        // in state 12, or when there are no children.
        boolean isFinish = true;
        // A new counter is made on each call, so counts from an earlier refresh never carry over.
        ProgressCounter appCounter = new ProgressCounter();
        int numChildModules = this.childLists.get(groupPosition).size();
        for (appCount = 0; appCount < numChildModules; appCount++) {
            ProgressModule childModule = this.childLists.get(groupPosition).get(appCount);
            int childState = childModule.getState();
            // States 14 and 11 count as skipped and mark the group as preparing. A state-11 child
            // of type 502 or 500 also adds its success count, capped at totalApp.
            if (childState == 14 || childState == 11) {
                appCounter.addSkipped(1);
                if (childState == 11 && (childModule.getType() == 502 || childModule.getType() == 500)) {
                    addSuccessCounts(childModule, appCounter, totalApp);
                }
                isPreparing = true;
            }
            if (childState == 10) {
                isWaiting = true;
            }
            // Only state-12 children go through accumulateCounts. The else branch also runs for
            // states 17 and 18, so those children keep isFinish false as well.
            if (childState == 12) {
                accumulateCounts(totalApp, childModule, appCounter, appGroupModule);
                isRunning = true;
            } else {
                isFinish = false;
            }
            // A state-17 child adds its success count only when the group type is 524 or 525. A
            // state-18 child counts as skipped and marks the group as sending.
            if (childState == 17) {
                addSuccessIfTransfer(totalApp, childModule, appCounter, appGroupModule);
                isRunning = true;
            } else if (childState == 18) {
                appCounter.addSkipped(1);
                isSending = true;
            }
        }
        // Totals are stored on the group before its state is chosen, so the state logic never
        // changes the stored counts.
        refreshGroupModule(appGroupModule, totalApp, appCounter);
        // Example: a group of a type not listed in checkAllDone has children in states 12, 12 and
        // 10. That gives totalApp 3, completed 2 and isFinish false. checkAllDone returns false (3
        // != 2), and updateGroupState sees isRunning and sets state 17.
        if (!checkAllDone(appGroupModule, isFinish, totalApp, appCounter.getCompleted())) {
            updateGroupState(appGroupModule, isRunning, isPreparing, isSending, isWaiting);
        }
    }

    /**
     * Group types 502, 523, 500, 524 and 525 are sized by summing the children's getTotal(); for
     * example, children with totals 4 and 6 give 10. Any other type counts one per child.
     */
    public final int countTransferItems(ProgressModule parentModule, int groupPosition) {
        int count;
        if (parentModule.getType() == 502 || parentModule.getType() == 523 || parentModule.getType() == 500 || parentModule.getType() == 524 || parentModule.getType() == 525) {
            count = 0;
            for (int i = 0; i < this.childLists.get(groupPosition).size(); i++) {
                count += this.childLists.get(groupPosition).get(i).getTotal();
            }
        } else {
            count = this.childLists.get(groupPosition).size();
        }
        return count;
    }

    /**
     * Adds the child's success count to both done and completed and clamps each to maxItems.
     * Example: done 3, completed 5, success 4, maxItems 8 gives done 7 and completed 8, because 9
     * is capped.
     */
    public final void addSuccessCounts(ProgressModule childModule, ProgressCounter counter, int maxItems) {
        int done = counter.getDone();
        int completed = counter.getCompleted();
        done += childModule.getSuccess();
        completed += childModule.getSuccess();
        int finalCompleted = completed <= maxItems ? completed : maxItems;
        if (done > maxItems) {
            done = maxItems;
        }
        counter.setDone(done);
        counter.setCompleted(finalCompleted);
    }

    /**
     * Same arithmetic as addSuccessCounts, but only for parent types 524 and 525; for any other
     * parent type the counter is left unchanged.
     */
    public final void addSuccessIfTransfer(int maxItems, ProgressModule childModule, ProgressCounter counter, ProgressModule parentModule) {
        if (parentModule.getType() == 524 || parentModule.getType() == 525) {
            int done = counter.getDone();
            int completed = counter.getCompleted();
            done += childModule.getSuccess();
            completed += childModule.getSuccess();
            int finalCompleted = completed <= maxItems ? completed : maxItems;
            if (done > maxItems) {
                done = maxItems;
            }
            counter.setDone(done);
            counter.setCompleted(finalCompleted);
        }
    }

    /**
     * If the child type is 502 or the parent type is 524, 500 or 525, the child's success count is
     * added; otherwise one is added. completed always grows, but done grows only for children
     * where isNormal() is true, so done can fall behind completed. Both values are capped at
     * maxItems.
     */
    public final void accumulateCounts(int maxItems, ProgressModule childModule, ProgressCounter counter, ProgressModule parentModule) {
        int done = counter.getDone();
        int completed = counter.getCompleted();
        if (childModule.isNormal()) {
            if (childModule.getType() == 502 || parentModule.getType() == 524 || parentModule.getType() == 500 || parentModule.getType() == 525) {
                done += childModule.getSuccess();
            } else {
                done++;
            }
        }
        if (childModule.getType() == 502 || parentModule.getType() == 524 || parentModule.getType() == 500 || parentModule.getType() == 525) {
            completed += childModule.getSuccess();
        } else {
            completed++;
        }
        int finalCompleted = completed <= maxItems ? completed : maxItems;
        if (done > maxItems) {
            done = maxItems;
        }
        counter.setDone(done);
        counter.setCompleted(finalCompleted);
    }

    /**
     * The order of precedence is running, then preparing, then sending. State 18 is set only when
     * some child is sending and no child is waiting. It returns false, leaving the state
     * unchanged, when none of these apply.
     */
    public final boolean updateGroupState(ProgressModule appGroupModule, boolean isRunning, boolean isPreparing, boolean isSending, boolean isWaiting) {
        if (isRunning) {
            // Always true as written, so a running group is always marked as sending.
            if (appGroupModule.getType() != 502 || appGroupModule.getType() != 500) {
                appGroupModule.setState(17);
            }
            return true;
        } else if (isPreparing) {
            appGroupModule.setState(11);
            return true;
        } else if (!isSending || isWaiting) {
            return false;
        } else {
            appGroupModule.setState(18);
            return true;
        }
    }

    /**
     * For the summed group types, the group is done only when every child is in state 12. Other
     * types compare the child count with the capped completed count; for example, 3 children all
     * in state 12 give completed 3, which matches, so the state becomes 12.
     */
    public final boolean checkAllDone(ProgressModule appGroupModule, boolean isFinish, int totalApp, int appCompleteCount) {
        if (appGroupModule.getType() == 502 || appGroupModule.getType() == 523 || appGroupModule.getType() == 500 || appGroupModule.getType() == 524 || appGroupModule.getType() == 525) {
            if (isFinish) {
                appGroupModule.setState(12);
                return true;
            }
        } else if (totalApp == appCompleteCount) {
            appGroupModule.setState(12);
            return true;
        }
        return false;
    }

    /**
     * backuped is completed plus skipped, so skipped children (states 11, 14 and 18) count toward
     * it. This runs before checkAllDone or updateGroupState, so the logged state is the one from
     * before this refresh.
     */
    public final void refreshGroupModule(ProgressModule appGroupModule, int totalApp, ProgressCounter counter) {
        appGroupModule.setTotal(totalApp);
        appGroupModule.setSuccess(counter.getDone());
        appGroupModule.setCompleted(counter.getCompleted());
        appGroupModule.setBackuped(counter.getCompleted() + counter.getSkipped());
        Logger2.e(TAG, "refreshAppGroupModule final state: ", Integer.valueOf(appGroupModule.getState()));
    }

    @Override
    public void bindActionButton(GroupViewHolder holder, ProgressModule module, boolean isExpandGroup) {
        if (holder != null && module != null) {
            if (CloneUtil.isAppType(module.getType())) {
                holder.leftStatusIcon.setVisibility(View.VISIBLE);
                holder.leftStatusIcon.setImageDrawable(CloneUtil.getArrowDrawable(this.context, isExpandGroup));
            }
            // A canceled group that already reached state 12 falls through to the normal drawing,
            // so its summary stays visible.
            if (this.canceled && module.getState() != 12) {
                showExeCancel(holder, module);
            } else if (this.sdCardMode) {
                showUnstartCompile(holder, module);
                if (CloneUtil.isAppType(module.getType())) {
                    holder.leftStatusIcon.setVisibility(View.VISIBLE);
                }
            } else {
                Logger2.e(TAG, "refreshExpandableGroupView ", Integer.valueOf(module.getType()), ", ", Integer.valueOf(module.getState()), ", ", Integer.valueOf(module.getCompleted()), ", ", Integer.valueOf(module.getTotal()), ", ", Integer.valueOf(module.getSuccess()), ", ", Integer.valueOf(module.getReceived()));
                // Only state 12 draws a summary. States 17 and 11, and any other state, just hide
                // the status icon, cancel text and progress view, then return.
                if (module.getState() == 17) {
                    holder.statusIcon.setVisibility(View.GONE);
                    holder.cancelText.setVisibility(View.GONE);
                    hideView(holder.progressView);
                    return;
                } else if (module.getState() == 11) {
                    holder.statusIcon.setVisibility(View.GONE);
                    holder.cancelText.setVisibility(View.GONE);
                    if (this.canceled) {
                        hideView(holder.progressView);
                        return;
                    } else if (this.paused) {
                        hideView(holder.progressView);
                        return;
                    } else {
                        hideView(holder.progressView);
                        return;
                    }
                } else if (module.getState() == 12) {
                    showCompletedState(holder, module);
                } else {
                    Logger2.e(TAG, "isHideProgressBar", Boolean.valueOf(false), "ProgressModule.ExeState is", Integer.valueOf(module.getState()));
                    hideView(holder.progressView);
                    return;
                }
            }
            // Reached after the cancel, sd-card and state-12 paths. Together with the early
            // returns, this means every call with a non-null holder and module ends with the
            // progress view hidden.
            hideView(holder.progressView);
        }
    }

    /**
     * If every completed item succeeded, this shows the count with the formatted size and a finish
     * icon; type 523 shows its total instead of its success count. Otherwise it shows the success
     * count and, except for type 523, which gets a failure string, a second line with completed
     * minus success. For example, completed 10 and success 7 gives 3.
     */
    private void showCompletedState(GroupViewHolder holder, ProgressModule module) {
        if (module.getCompleted() == module.getSuccess()) {
            String sizeString = Formatter.formatFileSize(this.context, module.getRealSize());
            int showNum = module.getSuccess();
            if (module.getType() == 523) {
                showNum = module.getTotal();
            }
            holder.printText.setText(this.resources.getQuantityString(R.plurals.clone_complete_num_size, showNum, new Object[]{Integer.valueOf(showNum), sizeString}));
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageDrawable(this.resources.getDrawable(R.drawable.finish));
            holder.cancelText.setVisibility(View.GONE);
            return;
        }
        String text = this.resources.getQuantityString(R.plurals.clone_has_been_completed, module.getSuccess(), new Object[]{FormatUtils.formatNumber(module.getSuccess())});
        if (module.getType() == 523) {
            text = this.resources.getString(R.string.clone_transfer_failed);
        } else {
            holder.cancelText.setVisibility(View.VISIBLE);
            int notTransferred = module.getCompleted() - module.getSuccess();
            holder.cancelText.setText(this.resources.getQuantityString(R.plurals.clone_not_migrate_success, notTransferred, new Object[]{FormatUtils.formatNumber(notTransferred)}));
        }
        holder.printText.setText(text);
        holder.statusIcon.setVisibility(View.GONE);
    }

    @Override
    public void bindModuleView(GroupViewHolder holder, ProgressModule module) {
        if (holder != null && module != null) {
            holder.leftStatusIcon.setVisibility(View.GONE);
            switch (module.getState()) {
                case 10:
                    showWaitingState(holder, module);
                    return;
                case 11:
                case 14:
                    showPreparingState(holder, module);
                    return;
                case 12:
                    showRunningState(holder, module);
                    return;
                case 17:
                    showSendingState(holder, module);
                    return;
                case 18:
                case 19:
                    showWaitingSendState(holder, module);
                    return;
                default:
                    return;
            }
        }
    }

    private void showWaitingState(GroupViewHolder holder, ProgressModule module) {
        if (this.canceled) {
            showExeCancel(holder, module);
            return;
        }
        int totalNum = module.getTotal();
        // A total below 1 is raised to 1 before formatting; for example, 0 becomes 1, while the
        // first count is always 0.
        if (totalNum < 1) {
            totalNum = 1;
        }
        holder.printText.setText(UiUtil.getPluralString(this.resources, R.plurals.wait_state_new, 0, totalNum));
        hideView(holder.progressView);
        holder.statusIcon.setVisibility(View.GONE);
        holder.cancelText.setVisibility(View.GONE);
    }

    /**
     * The checks run in order and later ones override earlier ones. Migratable modules show
     * backuped of total, or completed of total for types 502 and 500, or a fixed preparing message
     * for 523. Other modules show completed of total, replaced by the fixed message for one
     * specific logic name or type 528, and by completed of 1 for types 507 and 526.
     */
    public final void showPreparingState(GroupViewHolder holder, ProgressModule module) {
        if (this.canceled) {
            showExeCancel(holder, module);
            return;
        }
        hideView(holder.progressView);
        holder.statusIcon.setVisibility(View.GONE);
        holder.cancelText.setVisibility(View.GONE);
        String print;
        if (CloneUtil.isMigratableModule(module)) {
            print = UiUtil.getPluralString(this.resources, R.plurals.preparing_state, module.getBackuped(), module.getTotal());
            if (module.getType() == 502 || module.getType() == 500) {
                print = UiUtil.getPluralString(this.resources, R.plurals.preparing_state, module.getCompleted(), module.getTotal());
            }
            if (module.getType() == 523) {
                print = this.resources.getString(R.string.is_prepare_data);
            }
        } else {
            print = UiUtil.getPluralString(this.resources, R.plurals.preparing_state, module.getCompleted(), module.getTotal());
            if ("wechat_record".equals(module.getLogicName())) {
                print = this.resources.getString(R.string.is_prepare_data);
            }
            if (module.getType() == 528) {
                print = this.resources.getString(R.string.is_prepare_data);
            }
            if (module.getType() == 507 || module.getType() == 526) {
                print = UiUtil.getPluralString(this.resources, R.plurals.preparing_state, module.getCompleted(), 1);
            }
        }
        holder.printText.setText(print);
    }

    /**
     * Used for state-12 rows. Unlike the other row states, it does not check canceled.
     */
    public void showRunningState(GroupViewHolder holder, ProgressModule module) {
        if (holder != null && module != null) {
            hideView(holder.progressView);
            if (module.isNormal()) {
                showExeComplete(holder, module);
            } else {
                showUnstartCompile(holder, module);
            }
        }
    }

    public void showSendingState(GroupViewHolder holder, ProgressModule module) {
        if (holder != null && module != null) {
            // Cancel takes priority. Media modules additionally get showMigrateSuccess after the
            // cancel view is drawn.
            if (this.canceled) {
                showExeCancel(holder, module);
                if (BackupObject.isMediaModule(module.getLogicName())) {
                    showMigrateSuccess(holder, module);
                }
                return;
            }
            hideView(holder.progressView);
            holder.statusIcon.setVisibility(View.GONE);
            holder.cancelText.setVisibility(View.GONE);
            // Modules that are not media, not trans-sys and not migratable, or that have no
            // positive total, get a generic sending message instead of a count.
            if ((!BackupObject.isMediaModule(module.getLogicName()) && !BackupObject.isShowTransSysModule(module.getLogicName()) && !CloneUtil.isMigratableModule(module)) || module.getTotal() <= 0) {
                holder.printText.setText(this.context.getResources().getString(R.string.clone_sending_noti));
                return;
            }
            // Shows the 1-based number of the item in transit: completed + 1, capped at total. For
            // example, completed 0 of 5 gives 1, 4 of 5 gives 5, and 5 of 5 stays 5.
            int showIndex = 1;
            if (module.getCompleted() > 0) {
                showIndex = 1 + module.getCompleted();
            }
            if (showIndex > module.getTotal()) {
                showIndex = module.getTotal();
            }
            String sujoin = UiUtil.getPluralString(this.resources, R.plurals.sending_state_new, showIndex, module.getTotal());
            String printText = sujoin;
            // Logic names that needShowRecorderApp accepts switch to config-file wording. Type 523
            // then overrides both with the generic sending message.
            if (needShowRecorderApp(module.getLogicName())) {
                printText = UiUtil.getPluralString(this.resources, R.plurals.sending_config_file, showIndex, module.getTotal());
            }
            if (module.getType() == 523) {
                printText = this.context.getResources().getString(R.string.clone_sending_noti);
            }
            holder.printText.setText(printText);
        }
    }

    public final void showWaitingSendState(GroupViewHolder holder, ProgressModule module) {
        if (this.canceled) {
            showExeCancel(holder, module);
            return;
        }
        // Types 508, 507 and 526 get a plain waiting-to-send string, and other types get a count
        // with 0 of total. Types 523 and 528 are then overwritten with the plain string, so the
        // text may be set twice.
        if (module.getType() == 508 || module.getType() == 507 || module.getType() == 526) {
            holder.printText.setText(this.resources.getString(R.string.clone_wating_send));
        } else {
            holder.printText.setText(UiUtil.getPluralString(this.resources, R.plurals.wait_send_state, 0, module.getTotal()));
        }
        if (module.getType() == 523 || module.getType() == 528) {
            holder.printText.setText(this.resources.getString(R.string.clone_wating_send));
        }
        hideView(holder.progressView);
        holder.statusIcon.setVisibility(View.GONE);
        holder.cancelText.setVisibility(View.GONE);
    }

    /**
     * Only assigns paused.
     */
    public void setFailed(boolean paused) {
        this.paused = paused;
    }

    /**
     * A scratch accumulator for one bindGroupHeader pass. The helpers replace done and completed
     * after clamping them, while skipped only grows through addSkipped.
     */
    public static class ProgressCounter {
        public int completed = 0;
        public int done = 0;
        public int skipped = 0;

        public ProgressCounter() {
        }

        public void addSkipped(int add) {
            this.skipped += add;
        }

        public int getSkipped() {
            return this.skipped;
        }

        public int getCompleted() {
            return this.completed;
        }

        public int getDone() {
            return this.done;
        }

        public void setCompleted(int completed) {
            this.completed = completed;
        }

        public void setDone(int done) {
            this.done = done;
        }
    }
}
