/*
 * Turns the progress data held in ProgressModule objects into row text, icons and counts for an
 * expandable list of module groups during a clone. bindGroupHeader rolls a group's children into a
 * fresh ProgressCounters, writes the sums onto the header with applyCounters, then picks the
 * header state with updateStateFlags. bindModuleView switches on a row's numeric state.
 * bindActionButton first checks the inherited canceled, sdCardMode and selectionEnabled flags, in
 * that order, before its own state chain. Groups come from the inherited modules list and their
 * children from childLists, both indexed by group position.
 */
package clone.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;

import app.backup2.FormatUtils;
import app.backup2.LocaleUtils;
import app.backup2.SpaceCache;
import app.clone2.DataCache;
import app.log.Logger;
import app.resources.DrawableIds;
import app.resources.StringIds;
import app.resources.StringResources;
import app.ui.UiUtil;
import clone.adapter.CloneExpandableAdapter.GroupViewHolder;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.common.model.ProgressModule;

import java.util.List;

public class CloneProgressAdapter extends AbstractModuleAdapter {

	/**
	 * When true and the adapter is not canceled, showImportingText returns false; no other method
	 * here reads it.
	 */
	public boolean readOnly = false;

	public CloneProgressAdapter(Context ctx) {
		// A null context returns early and leaves context, resources and density unassigned, so
		// every show method here needs the adapter built with a non-null context.
		if (ctx == null) {
			return;
		}
		this.context = ctx;
		this.resources = ctx.getResources();
		// scaledDensity already includes the user's font-size setting, not only the screen
		// density.
		this.density = ctx.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * Renders a row in state 12. Type 507 rows show the finish icon or the one-item failure tip,
	 * depending on isNormal. Other types use the superclass's showExeComplete or
	 * showUnstartCompile.
	 */
	private void bindItem(GroupViewHolder viewHolder, ProgressModule currentModel) {
		hideView(viewHolder.progressView);
		if (currentModel.getType() == 507) {
			if (currentModel.isNormal()) {
				showFinishedItem(viewHolder);
			} else {
				showUnfinishedItem(viewHolder, currentModel);
			}
		} else if (currentModel.isNormal()) {
			showExeComplete(viewHolder, currentModel);
		} else {
			showUnstartCompile(viewHolder, currentModel);
			String logicName = currentModel.getLogicName();
			String defaultString = context.getString(currentModel.getDisplayNameStrId());
			SpaceCache.getModuleDisplayName(logicName, defaultString);
		}
	}

	/**
	 * Gives the header's total. For the five listed header types it is the sum of the children's
	 * own totals. For any other type it is one per child. Example: children with totals 10 and 5,
	 * plus a contactFA child with 3, give 15.
	 */
	public final int groupItemCount(ProgressModule header, int groupPosition) {
		int type = header.getType();
		int total;
		if ((type == 502) || (type == 523) || (type == 500) || (type == 524) || (type == 525)) {
			total = 0;
			List<ProgressModule> list = childLists.get(groupPosition);
			for (ProgressModule item : list) {
				String logicName = item.getLogicName();
				// contactFA children add nothing to the summed total.
				if ("contactFA".equals(logicName)) {
					continue;
				}
				total += item.getTotal();
			}
		} else {
			total = childLists.get(groupPosition).size();
		}
		return total;
	}

	/**
	 * Adds one child in state 12 to the counters. Header types 523 and 500, and split-type
	 * children, count their whole total. Otherwise a 502 header counts the child's success and
	 * every other header counts 1. Completed always grows; success grows only for a normal child.
	 */
	public final void tallyProgress(ProgressModule header, ProgressCounters counters, ProgressModule item) {
		int type = header.getType();
		if ((type == 523) || (type == 500) || isSplitType(item.getType())) {
			if (item.isNormal()) {
				counters.success += item.getTotal();
			}
			counters.completed += item.getTotal();
		} else {
			if (item.isNormal()) {
				// Example: under a 502 header, a normal child with success 7 adds 7 to both
				// success and completed; under another header it adds 1 to each.
				int succ = (header.getType() == 502) ? item.getSuccess() : 1;
				counters.success += succ;
			}
			int compl = (header.getType() == 502) ? item.getSuccess() : 1;
			counters.completed += compl;
		}
	}

	/**
	 * Handles a child in state 11. Only types 502, 500, 524 and 525 add their success to both
	 * counters, but every such child marks append-finished and adds one pending item.
	 */
	public final void tallyCompleted(ProgressCounters counters, ProgressModule item) {
		if ((item.getType() == 502) || (item.getType() == 500) || isSplitType(item.getType())) {
			counters.success += item.getSuccess();
			counters.completed += item.getSuccess();
		}
		counters.isAppendFinished = true;
		counters.pendingItems += 1;
	}

	/**
	 * Handles a child in state 16. Split types count their whole total as completed, while others
	 * only add a pending item; either way the group is flagged as waiting.
	 */
	public final void tallyWaiting(ProgressCounters counters, ProgressModule item) {
		if (isSplitType(item.getType())) {
			counters.completed += item.getTotal();
		} else {
			counters.pendingItems += 1;
		}
		counters.isWaitingState = true;
	}

	/**
	 * Handles a child in state 15. For split types, success and completed are added and then
	 * capped at the group total. Example: with total 20, a running success of 18 plus 5 becomes 23
	 * and is clamped to 20. Any type sets isLastPosition.
	 */
	public final void tallyClamped(ProgressCounters counters, ProgressModule item, int total) {
		if (isSplitType(item.getType())) {
			counters.success += item.getSuccess();
			counters.completed += item.getCompleted();
			counters.success = (counters.success > total) ? total : counters.success;
			counters.completed = (counters.completed > total) ? total : counters.completed;
		}
		counters.isLastPosition = true;
	}

	public final boolean isSplitType(int type) {
		return (type == 524) || (type == 525);
	}

	public final void showAppInstallState(GroupViewHolder helper, ProgressModule model) {
		String resultStr = null;
		int state = model.getAppInstallStatus();

		if (state == 1) {
			long totalNum = model.getDecryptTotalNum();
			if (totalNum > 0) {
				// Integer arithmetic truncates the percentage. Example: 3 of 8 gives 300 / 8 = 37.
				// A zero decrypt total skips the text entirely.
				long decryptProgress = model.getDecryptCurNum() * 100 / totalNum;
				String decryptStr = LocaleUtils.formatDefaultPercent();
				resultStr =
					context.getString(StringResources.clone_recv_app_decrypt, decryptProgress, decryptStr);
			}
		} else if (state == 2) {
			resultStr = context.getString(StringResources.clone_app_installing);
		} else if (state == 3) {
			resultStr = context.getString(StringResources.clone_importing_app_data);
		}

		// resultStr stays null for install states other than 1 to 3, or for a zero decrypt total;
		// the row text is then left unchanged and only an error is logged.
		if (resultStr != null) {
			helper.printText.setText(resultStr);
			Logger.info("NewPhoneExeAdapter", "app state text: ", resultStr);
		} else {
			Logger.error("NewPhoneExeAdapter", "result str is null");
		}
	}

	public final void showImportState(GroupViewHolder helper, ProgressModule model) {
		// When canceled, the row shows the cancel view; media modules additionally get the
		// migrate-success view. None of the importing text below is set.
		if (canceled) {
			showExeCancel(helper, model);
			if (BackupObject.isMediaModule(model.getLogicName())) {
				showMigrateSuccess(helper, model);
			}
			return;
		}

		helper.cancelText.setVisibility(View.GONE);
		helper.statusIcon.setVisibility(View.GONE);
		hideView(helper.progressView);

		String text;
		int type = model.getType();
		if (type == 507) {
			showAppInstallState(helper, model);
		} else if (CloneUtil.isSupportedLogicName(model.getLogicName())) {
			int inserted;
			// An expanded media module reports its success count, and any other module reports its
			// completed count, as the number imported so far.
			if (BackupObject.isMediaModule(model.getLogicName()) && isExpanded(model.getLogicName())) {
				inserted = model.getSuccess();
			} else {
				inserted = model.getCompleted();
			}

			text =
				UiUtil
					.getPluralString(resources, StringIds.clone_importing_mult, inserted, model.getTotal());
			if (needShowRecorderApp(model.getLogicName())) {
				text = UiUtil
					.getPluralString(resources, StringIds.importing_config_file, inserted, model.getTotal());
			}
			if (DataCache.getInstance().isWechatRecordEnabled(model.getLogicName())) {
				// Weights the restored share of the real size at 10% and the imported share of
				// items at 90%. Example: restore size 50 of real size 100 gives 5, and success 3
				// of total 6 gives 45, so 50% is shown.
				float recordProgress =
					model.getRestoreSize() * 100.0f * 0.1f / model.getRealSize() + model.getSuccess() * 100.0f * 0.9f
						/ model.getTotal();
				text = resources
					.getString(StringResources.clone_importing, LocaleUtils.formatPercentFloat(recordProgress));
			}
			helper.printText.setText(text);
		} else {
			// Unsupported logic names always show a fixed 1 of 1.
			text = UiUtil.getPluralString(resources, StringIds.clone_importing_mult, 1, 1);
			helper.printText.setText(text);
		}
	}

	public final void showCompletionState(GroupViewHolder helper, ProgressModule model) {
		String completeText;
		// Completed equal to success means nothing failed. The line then shows the success count
		// and the formatted real size, and the finish icon is set.
		if (model.getCompleted() == model.getSuccess()) { // complete all
			helper.cancelText.setVisibility(View.GONE);
			String realSize = Formatter.formatFileSize(context, model.getRealSize());
			completeText = resources.getQuantityString(StringIds.clone_complete_num_size, model.getSuccess(),
				model.getSuccess(), realSize);
			// Type 523 counts its total here instead of its success.
			if (model.getType() == 523) {
				completeText = resources.getQuantityString(StringIds.clone_complete_num_size, model.getTotal(),
					model.getTotal(), realSize);
			}
			helper.printText.setText(completeText);

			helper.statusIcon.setVisibility(View.VISIBLE);
			helper.statusIcon.setImageDrawable(resources.getDrawable(DrawableIds.finish));
		} else {
			helper.statusIcon.setVisibility(View.GONE);
			completeText = resources.getQuantityString(StringIds.clone_has_been_completed, model.getSuccess(),
				FormatUtils.formatNumber(model.getSuccess()));

			// Type 523 shows a generic import error in place of the count, and cancelText is not
			// changed in this branch.
			if (model.getType() == 523) {
				completeText = resources.getString(StringResources.import_error);
			} else {
				helper.cancelText.setVisibility(View.VISIBLE);
				// The failure count is completed minus success. Example: completed 10 with success
				// 7 shows 3 not migrated.
				helper.cancelText.setText(resources.getQuantityString(StringIds.clone_not_migrate_success,
					(model.getCompleted() - model.getSuccess()), FormatUtils.formatNumber(model.getCompleted() - model.getSuccess())));
			}
			helper.printText.setText(completeText);
		}
	}

	public final boolean showImportingText(GroupViewHolder helper, ProgressModule model) {
		String completeString;
		// While items remain, the shown number is completed + 1 so that the item in progress is
		// counted. Example: 4 of 10 done reads 5/10, and 10 of 10 stays 10/10.
		if (model.getCompleted() == model.getTotal()) {
			completeString =
				UiUtil.getPluralString(resources, StringIds.clone_importing_mult, model.getCompleted(),
					model.getTotal());
		} else {
			completeString =
				UiUtil.getPluralString(resources, StringIds.clone_importing_mult, model.getCompleted() + 1,
					model.getTotal());
		}
		if (model.getType() == 523) {
			completeString = resources.getString(StringResources.clone_importing_data);
		} else if ((model.getType() == 524) || (model.getType() == 525)) {
			// Split types show their success count instead, capped at the total.
			if (model.getSuccess() >= model.getTotal()) {
				completeString =
					UiUtil
						.getPluralString(resources, StringIds.clone_importing_mult, model.getTotal(), model.getTotal());
			} else {
				completeString =
					UiUtil.getPluralString(resources, StringIds.clone_importing_mult, model.getSuccess(),
						model.getTotal());
			}
		}
		helper.printText.setText(completeString);

		// Returns true whenever canceled, otherwise only when readOnly is false; the callers in
		// this class do not use the result.
		return canceled || !readOnly;
	}

	public final void showReceivingText(GroupViewHolder helper, ProgressModule model) {
		String completeString;
		// Same +1 rule as showImportingText, but it counts received items. Example: 2 received of
		// 5, with completed below total, reads 3/5.
		if (model.getCompleted() == model.getTotal()) {
			completeString =
				UiUtil.getPluralString(resources, StringIds.receive_state_new, model.getReceived(),
					model.getTotal());
		} else {
			completeString =
				UiUtil.getPluralString(resources, StringIds.receive_state_new, model.getReceived() + 1,
					model.getTotal());
		}
		if (model.getType() == 523) {
			completeString = resources.getString(StringResources.clone_receiving_noti);
		}
		helper.printText.setText(completeString);
	}

	public final void showReceiveState(GroupViewHolder helper, ProgressModule model) {
		// Selection mode is treated like a cancel here, so only the cancel view is shown.
		if (canceled || selectionEnabled) {
			showExeCancel(helper, model);
			if (BackupObject.isMediaModule(model.getLogicName())) {
				showMigrateSuccess(helper, model);
			}
			return;
		} else {
			hideView(helper.progressView);
			helper.cancelText.setVisibility(View.GONE);
			helper.statusIcon.setVisibility(View.GONE);
		}

		// Media and trans-sys modules show the received count.
		if (BackupObject.isMediaModule(model.getLogicName())
			|| BackupObject.isShowTransSysModule(model.getLogicName())) {

			// The completed + 1 count includes the item currently being received.
			String text =
				UiUtil
					.getPluralString(resources, StringIds.receive_state_new, model.getCompleted() + 1, model.getTotal());
			if (needShowRecorderApp(model.getLogicName())) {
				text = UiUtil
					.getPluralString(resources, StringIds.receive_config_file, model.getCompleted() + 1, model.getTotal());
			}
			helper.printText.setText(text);
		} else if (model.getType() == 507) { // app
			String realSize = Formatter.formatFileSize(context, model.getTransportedSize());
			helper.printText.setText(
				context.getResources().getString(StringResources.clone_received_data_new_phone, realSize));
		} else {
			helper.printText.setText(context.getResources().getString(StringResources.clone_receiving_noti));
		}
	}

	/**
	 * Used by bindActionButton in selection mode. States 16, 11, 12 and 13 each get their own
	 * renderer, and any other state only logs a warning.
	 */
	public final void dispatchState(GroupViewHolder helper, ProgressModule model) {
		if (model.getState() == 16) {
			showWaitingImport(helper, model);
		} else if (model.getState() == 11) {
			showImportingText(helper, model);
		} else if (model.getState() == 12) {
			showCompletionState(helper, model);
		} else if (model.getState() == 13) {
			showExeCancel(helper, model);
		} else {
			Logger.warn("NewPhoneExeAdapter", "other state !");
		}
	}

	public final void showWaitState(GroupViewHolder helper, ProgressModule model) {
		if (canceled) {
			showExeCancel(helper, model);
			if (BackupObject.isMediaModule(model.getLogicName())) {
				showMigrateSuccess(helper, model);
			}
		} else {
			showWaitingImport(helper, model);
			helper.cancelText.setVisibility(View.GONE);
			helper.statusIcon.setVisibility(View.GONE);
			hideView(helper.progressView);
		}
	}

	/**
	 * Renders states 10 and 19. The cancel view is used when canceled or in selection mode.
	 */
	public final void showWaitOrIdle(GroupViewHolder helper, ProgressModule model) {
		if (canceled || selectionEnabled) {
			showExeCancel(helper, model);
		} else { // not start
			showWaitingReceive(helper, model);
			helper.cancelText.setVisibility(View.GONE);
			hideView(helper.progressView);
			helper.statusIcon.setVisibility(View.GONE);
		}
	}

	public final void showFinishedItem(GroupViewHolder helper) {
		helper.cancelText.setVisibility(View.GONE);
		helper.statusIcon.setVisibility(View.VISIBLE);
		helper.statusIcon.setImageDrawable(resources.getDrawable(DrawableIds.finish));
		helper.printText.setText(StringResources.completed_msg);

		// Finished rows stop reacting to clicks and focus.
		helper.moduleView.setOnClickListener(null);
		helper.moduleView.setClickable(false);
		helper.moduleView.setFocusable(false);
	}

	public final void showUnfinishedItem(GroupViewHolder helper, ProgressModule model) {
		helper.printText.setText(resources.getString(StringResources.unfinish_text));
		helper.cancelText.setVisibility(View.VISIBLE);
		// The failure tip always reports exactly one item, since an app row is a single module.
		String tips = resources.getQuantityString(StringIds.clone_not_migrate_success, 1, FormatUtils.formatNumber(1));
		if (canceled) {
			tips = resources.getQuantityString(StringIds.clone_not_migrate_success_cancel, 1,
				FormatUtils.formatNumber(1));
		}
		helper.cancelText.setText(tips);
		helper.statusIcon.setVisibility(View.GONE);
		// Modules with the record feature enabled hide the failure tip set just above.
		if (DataCache.getInstance().isWechatRecordEnabled(model.getLogicName())) {
			helper.cancelText.setVisibility(View.GONE);
		}
	}

	public void setReadOnly(boolean ro) {
		this.readOnly = ro;
	}

	/**
	 * Accumulators for a single bindGroupHeader pass. A new instance is made for each call, so
	 * nothing carries over between groups.
	 */
	private static class ProgressCounters {

		public int success = 0;
		public int completed = 0;
		public int pendingItems = 0;
		public boolean isLastPosition = false;
		public boolean isWaitingState = false;
		public boolean isAppendFinished = false;
		public boolean isPaused = false;
	}

	/**
	 * Received is completed plus pending items. Example: completed 8 with 2 pending gives 10. The
	 * header becomes state 12 when completed equals total, which also holds for a group with no
	 * children (0 equals 0).
	 */
	public final void applyCounters(ProgressModule header, ProgressCounters counters, int total) {
		header.setSuccess(counters.success);
		header.setCompleted(counters.completed);
		header.setReceived(counters.completed + counters.pendingItems);
		if (total == counters.completed) {
			header.setState(12);
		}
	}

	/**
	 * Runs after applyCounters and can overwrite the state 12 it set. Waiting sets 16 unless the
	 * header is already 11 or a child is paused. isLastPosition then forces 15. Otherwise
	 * append-finished without a pause sets 11, which may replace the 16 just set.
	 */
	public final void updateStateFlags(ProgressModule header, ProgressCounters counters) {
		if (counters.isWaitingState && (header.getState() != 11) && !counters.isPaused) {
			header.setState(16);
		}

		if (counters.isLastPosition) {
			header.setState(15);
		} else {
			if (counters.isAppendFinished && !counters.isPaused) {
				header.setState(11);
			}
		}
	}

	public final void showWaitingImport(GroupViewHolder helper, ProgressModule model) {
		// An app row whose package is already installed shows that its data is being imported,
		// instead of the generic wait text.
		if ((model.getType() == 507)
			&& UiUtil.isPackageInstalled(context, model.getLogicName())) {
			helper.printText.setText(resources.getString(StringResources.clone_importing_app_data));
		} else {
			helper.printText.setText(resources.getString(StringResources.clone_wait_import));
		}
	}

	public final void showWaitingReceive(GroupViewHolder helper, ProgressModule model) {
		String transString = resources.getString(StringResources.clone_wating_receive);
		// A non-empty module shows 0 of its total. Type 523 and empty modules fall back to the
		// plain waiting text.
		if (model.getTotal() >= 1) {
			transString =
				UiUtil.getPluralString(resources, StringIds.clone_wating_receive_new, 0, model.getTotal());
		}
		if (model.getType() == 523) {
			transString = resources.getString(StringResources.clone_wating_receive);
		}
		helper.printText.setText(transString);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childLists.get(groupPosition).size();
	}

	@Override
	public int getGroupCount() {
		return modules.size();
	}

	@Override
	public void bindGroupHeader(ProgressModule header, int groupPosition) {
		// Headers are skipped if null or if the group position has no child list, and are then
		// left unchanged.
		if ((header != null) && (groupPosition < childLists.size())) {
			// The group total is computed and stored first because tallyClamped and applyCounters
			// both compare against it.
			int total = groupItemCount(header, groupPosition);
			header.setTotal(total); // group total

			ProgressCounters counters = new ProgressCounters();
			List<ProgressModule> children = childLists.get(groupPosition);
			for (ProgressModule item : children) {
				int state = item.getState();

				// A paused child (state 10) blocks updateStateFlags from setting states 16 and 11.
				if (state == 10) {
					counters.isPaused = true;
				}

				if (state == 14) {
					counters.isAppendFinished = true;
					counters.pendingItems += 1;
				}

				if (state == 12) {
					tallyProgress(header, counters, item);
				}

				// Each child has one state, so at most one of the tally methods for 15, 11 and 16
				// runs for it.
				if (state == 15) {
					tallyClamped(counters, item, total);
				} else {
					if (state == 11) {
						tallyCompleted(counters, item);
					}

					if (state == 16) {
						tallyWaiting(counters, item);
					}
				}
			}

			// For 502 and 500 headers, success above the group total resets both success and
			// completed to the total.
			if (((header.getType() == 502)
				|| (header.getType() == 500)) && (counters.success > total)) {
				counters.success = total;
				counters.completed = total;
			}

			applyCounters(header, counters, total);
			updateStateFlags(header, counters);
		}
	}

	@Override
	public void bindActionButton(GroupViewHolder helper, ProgressModule child, boolean visibility) {
		if ((helper == null) || (child == null)) {
			return;
		}

		// App-type rows get an expand arrow whose drawable depends on the visibility argument.
		if (CloneUtil.isAppType(child.getType())) {
			helper.leftStatusIcon.setVisibility(View.VISIBLE);
			helper.leftStatusIcon.setImageDrawable(CloneUtil.getArrowDrawable(context, visibility));
		}

		helper.statusIcon.setVisibility(View.GONE);
		helper.cancelText.setVisibility(View.GONE);
		// Canceled rows that are not in state 12 take precedence over SD-card mode, selection mode
		// and the per-state text, in that order.
		if (canceled && (child.getState() != 12)) {
			showExeCancel(helper, child);
		} else if (sdCardMode) {
			showUnstartCompile(helper, child);
			if (CloneUtil.isAppType(child.getType())) {
				helper.leftStatusIcon.setVisibility(View.VISIBLE);
			}
		} else if (selectionEnabled) {
			dispatchState(helper, child);
		} else if (child.getState() == 10) { // not start
			showWaitingReceive(helper, child);
		} else if (child.getState() == 15) { // receive data
			showReceivingText(helper, child);
		} else if (child.getState() == 16) { // start to wait
			showWaitingImport(helper, child);
		} else if (child.getState() == 11) { // data
			showImportingText(helper, child);
		} else if (child.getState() == 12) {
			showCompletionState(helper, child);
		} else {
			Logger.warn("NewPhoneExeAdapter", "other state !");
		}
		// The progress view is hidden on every path that gets past the null check.
		hideView(helper.progressView);
	}

	@Override
	public void bindModuleView(GroupViewHolder helper, ProgressModule child) {
		if ((helper == null) || (child == null)) {
			return;
		}
		// Recycled rows lose any arrow shown by bindActionButton.
		helper.leftStatusIcon.setVisibility(View.GONE);
		switch (child.getState()) {
			case 15:
				showReceiveState(helper, child);
				break;
			case 10:
			case 19:
				showWaitOrIdle(helper, child);
				break;
			case 12:
				bindItem(helper, child);
				break;
			case 11:
				showImportState(helper, child);
				break;
			case 16:
			case 14:
				showWaitState(helper, child);
				break;
			case 13:
				// State 13 changes the row only in selection mode. State 13 outside selection
				// mode, and any state not listed, leave the row's views as they were apart from
				// leftStatusIcon.
				if (selectionEnabled) {
					showExeCancel(helper, child);
				}
				break;
			default:
				break;
		}
	}
}
