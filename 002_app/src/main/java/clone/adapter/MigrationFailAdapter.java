/*
 * Builds the list of modules that failed, fully or in part, during a migration, and binds each one
 * to a row with its count, size, status and click target. The constructor runs the steps in a
 * fixed order. initFailModules sorts the input into internal and SD-card lists. buildGroupedList
 * wraps those lists in type 509 header rows. groupModules folds grouped types under title rows,
 * computes their progress and caches each group's members in ProgressModuleCache. getView then
 * binds rows through a reused ViewHolder, and FailClickListener later reads the same cache to open
 * detail screens.
 */
package clone.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.clone.activity.receiver.MigrationCompleteListActivity;
import com.huawei.android.clone.activity.receiver.MigrationFailAppActivity;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import app.backup2.ProgressModuleCache;
import app.backup2.SpaceCache;
import app.clone2.DataCache;
import app.log.Logger2;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util2.AccessibilityUtils;
import app.util2.ClickUtils;
import app.util2.PermissionUtils;
import app.util2.SafeActivityUtils;
import app.util3.EmptyChecks;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import app.resources.StringResources;

/**
 * Adapter whose rows are the displayItems list. The list is filled once by the constructor and
 * never changed after that.
 */
public class MigrationFailAdapter extends BaseAdapter {
    /**
     * Static size kept for the "wechat_record" module, which is left out of the list. It is shared
     * by every adapter instance, so a later adapter that never sees that module still adds the old
     * value in formatSelectedSize.
     */
    public static long wechatRecordSize;

    public Context context;

    public Resources resources;

    /**
     * Rows in display order: header rows of type 509, group title rows, and ungrouped modules.
     */
    public List<ProgressModule> displayItems = new ArrayList<>();

    public List<ProgressModule> internalFailModules = new ArrayList<>();

    public List<ProgressModule> sdFailModules = new ArrayList<>();

    /**
     * Set again for every bound row in bindItemView. bindClickableView and the listeners built
     * afterwards read the value left by the most recent bind.
     */
    public boolean canceled;

    /**
     * The "otherFile" module, held apart from both lists. It only decides whether buildGroupedList
     * adds the internal-storage header.
     */
    public ProgressModule otherModule;

    /**
     * A null context returns before anything is set, so the adapter stays empty. initFailModules
     * must run before buildGroupedList because buildGroupedList reads otherModule.
     */
    public MigrationFailAdapter(Context context, List<ProgressModule> failModlues) {
        if (context == null) {
            return;
        }
        this.context = context;
        this.resources = context.getResources();
        initFailModules(failModlues);
        int type = groupModules(buildGroupedList(internalFailModules, sdFailModules));
        Logger2.infoSummary("MigrationFailAdapter", "migration fail num：", type);
    }

    /**
     * Builds a copy that holds only the failed share of a partly successful module. The success
     * copy only supplies the size to subtract. Example: realSize 1000, success 3, total 4 gives a
     * success size of 750, so the returned module has realSize 250.
     */
    public final ProgressModule[] splitModule(ProgressModule item) {
        Logger2.info("MigrationFailAdapter", "splitPartSuccessModule");
        ProgressModule[] modules = new ProgressModule[1];
        ProgressModule successModule = new ProgressModule(item);
        successModule.setSuccess(item.getSuccess());
        successModule.setTotal(item.getSuccess());
        successModule.setNormal(true);
        successModule.setRealSize(restoreSize(item));
        modules[0] = new ProgressModule(item);
        modules[0].setNormal(false);
        modules[0].setRealSize(Math.abs(item.getRealSize() - successModule.getRealSize()));
        return modules;
    }

    /**
     * Type 523 takes the summed item total. Other groups keep the member count that
     * computeGroupProgress set before this call. completed always gets the summed total.
     */
    public final void updateProgress(ProgressModule groupModule, int success, int total,
                                List<ProgressModule> modules) {
        if (groupModule.getType() == 523) {
            groupModule.setTotal(total);
        }
        groupModule.setSuccess(success);
        groupModule.setCompleted(total);

        ensureGroupName(groupModule, modules);
    }

    /**
     * Caches the group's members under its type, in the primary or secondary slot chosen by the
     * group's normal flag. FailClickListener.openFailAppList later reads them back with the same
     * type and flag.
     */
    public final void ensureGroupName(ProgressModule groupModule, List<ProgressModule> modules) {
        if (groupModule.isNormal()) {
            ProgressModuleCache.getInstance().putPrimaryModules(groupModule.getType(), modules);
        } else {
            ProgressModuleCache.getInstance().putSecondaryModules(groupModule.getType(), modules);
        }
    }

    /**
     * Estimates the bytes restored for a module. Media modules use the reported restore size and
     * fall back to a proportional share when it is 0. Example: realSize 1000, success 3, total 4
     * gives 1000*3/4 = 750. Non-media type 523 divides by total plus success instead, so the same
     * numbers give 3000/7 = 428. A total of 0 yields 0 and avoids division by zero.
     */
    public final long restoreSize(ProgressModule item) {
        long restoreSize;
        if (BackupObject.isMediaModule(item.getLogicName())) {
            restoreSize = item.getRestoreSize();
            // Integer division truncates, so small sizes or counts can round down to 0.
            if (restoreSize == 0 && item.getTotal() != 0) {
                Logger2.info("MigrationFailAdapter", "restoreSize is 0, estimate success size");
                restoreSize = item.getTotal() != 0 ? (item.getRealSize() * item.getSuccess()) / item.getTotal()
                    : 0;
            }
        } else {
            restoreSize = item.getTotal() != 0 ? (item.getType() == 523) ? (item
                .getRealSize() * item.getSuccess()) / (item.getTotal() + item.getSuccess()) : (item.getRealSize()
                * item.getSuccess()) / item.getTotal() : 0;
        }
        return restoreSize;
    }

    /**
     * Adds the item's success count when the group is normal, otherwise its total. groupModules
     * marks its title modules as not normal, so for those titles the item totals are summed.
     */
    public final int accumulateCount(ProgressModule groupModule, int population, ProgressModule item) {
        int fail;
        if (groupModule.isNormal()) {
            fail = item.getSuccess();
        } else {
            fail = item.getTotal();
        }
        return population + fail;
    }

    /**
     * handle cache problem
     * @param cachedView input/output cache
     * @param parent parent view.
     * @return view holder
     */
    public final ViewHolder obtainViewHolder(AtomicReference<View> cachedView, ViewGroup parent) {
        // Reuses the holder stored in a recycled view's tag. Otherwise it inflates a new row and
        // looks up its child views once.
        View cache = cachedView.get();
        ViewHolder holder;
        if (cache != null && cache.getTag() != null) {
            holder = (ViewHolder) cache.getTag();
        } else {
            cache = LayoutInflater.from(context).inflate(LayoutIds.act_exe_list_item, parent, false);
            holder = new ViewHolder();
            holder.setIcon((ImageView) ViewUtils.findChildView(cache, ResourceIds.iv_icon));
            holder.setModuleLayout(ViewUtils.findChildView(cache, ResourceIds.module));
            holder.setDivider(cache.findViewById(ResourceIds.ll_item_left_divider));
            holder.setModuleName((TextView) ViewUtils.findChildView(cache, ResourceIds.module_tx));
            // The WidgetBuilder check decides which of two progress-bar ids the holder binds.
            // hideView uses the same check.
            if (WidgetBuilder.isEmui50()) {
                holder.setProgressBar(cache.findViewById(ResourceIds.progressBar_app));
            } else {
                holder.setProgressBar(cache.findViewById(ResourceIds.iv_progress_bar));
            }
            holder.setArrowIcon((ImageView) ViewUtils.findChildView(cache, ResourceIds.iv_status_left));
            holder.setStatusIcon((ImageView) ViewUtils.findChildView(cache, ResourceIds.iv_status));
            holder.setPrintText((TextView) ViewUtils.findChildView(cache, ResourceIds.module_print));
            holder.setCancelText((TextView) ViewUtils.findChildView(cache, ResourceIds.tv_cancel));
            holder.setRestoreStateText((TextView) ViewUtils.findChildView(cache,
                ResourceIds.module_restore_state));
            holder.setRestoreText((HwTextView) ViewUtils.findChildView(cache,
                ResourceIds.module_restore_text));
            holder.setProgressItems((LinearLayout) ViewUtils.findChildView(cache, ResourceIds.progress_items));
            // At these two font scales the print and state texts are cut to two lines with an end
            // ellipsis.
            if (UiUtil.getFontScale(context) == 3.2f || UiUtil.getFontScale(context) == 2.0f) {
                holder.getPrintText().setMaxLines(2);
                holder.getPrintText().setEllipsize(TextUtils.TruncateAt.END);
                holder.getRestoreStateText().setMaxLines(2);
                holder.getRestoreStateText().setEllipsize(TextUtils.TruncateAt.END);
            }
            cache.setTag(holder);

        }
        // A recycled row keeps the visibility it had from its last item, so these views are reset
        // before every bind.
        holder.getModuleLayout().setVisibility(View.VISIBLE);
        holder.getPrintText().setVisibility(View.VISIBLE);
        holder.getRestoreStateText().setVisibility(View.GONE);
        holder.getRestoreText().setVisibility(View.GONE);
        DisplayMetrics dm = UiUtil.getDisplayMetrics2(context);
        // Caps the cancel text at one third of the screen width.
        holder.getCancelText().setMaxWidth(dm.widthPixels / 3);
        // Hands the possibly new row back to getView through the reference.
        cachedView.set(cache);
        AccessibilityUtils.resetHeading(cache);
        return holder;
    }

    /**
     * Returns 0 for an empty list. Otherwise it returns the index of the SD-card header row, or
     * the list size when there is no such row.
     */
    public final int findSdCardGroupStart() {
        return EmptyChecks.isCollectionEmpty(displayItems) ? 0 : findSdCardStart();
    }

    /**
     * Skips index 0 because a header at the top is the internal-storage header. Example: [hdr, a,
     * b, hdr, c] gives 3; [a, b] gives 2.
     */
    private int findSdCardStart() {
        int index = displayItems.size();
        for (int i = 0; i < displayItems.size(); i++) {
            if (displayItems.get(i).getType() == 509 && i != 0) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Generate message to display with modules' number and size
     * @param num modules' number.
     * @param size modules' size.
     * @param module params
     * @return required message.
     */
    public final String formatSelectedSize(int num, long size, ProgressModule module) {
        String value;
        if (module.getType() == 507
            || module.getType() == 510) {
            value = resources.getQuantityString(StringIds.clone_selected_num_size, num, num,
                Formatter.formatFileSize(context, size + wechatRecordSize));
        } else if (DataCache.getInstance().isWechatRecordEnabled(module.getLogicName())) {
            value = Formatter.formatFileSize(context, module.getRealSize());
        } else {
            value = resources.getQuantityString(StringIds.clone_selected_num_size, num, num,
                Formatter.formatFileSize(context, size));
        }
        return value;
    }

    /**
     * initFailModules
     *
     * @param failModlues failModule
     */
    public final void initFailModules(List<ProgressModule> failModlues) {
        Logger2.info("MigrationFailAdapter", "initFailModules");
        if (failModlues == null || failModlues.size() <= 0) {
            return;
        }

        for (ProgressModule item : failModlues) {
            if ("otherFile".equals(item.getLogicName())) {
                otherModule = item;
                continue;
            }

            if (SpaceCache.getInstance().needsAppDataClone(item)) {
                continue;
            }
            if (isSpecialType(item.getType())) {
                addSpecialTypeModule(item);
                continue;
            }
            addFailModule(item);
        }
    }

    /**
     * A "_sd" suffix on the logic name sends the module to the SD list. A module with no successes
     * is listed whole, except "wechat_record", whose size is stored in the static field and is not
     * listed. A partly successful module is replaced by its failed share from splitModule.
     */
    public final void addFailModule(ProgressModule item) {
        List<ProgressModule> modules = internalFailModules;
        if (item.getLogicName().endsWith("_sd")) {
            modules = sdFailModules;
        }
        if (item.getSuccess() == 0) {
            if ("wechat_record".equals(item.getLogicName())) {
                wechatRecordSize = item.getRealSize();
            } else {
                modules.add(item);
            }
        } else {
            ProgressModule[] splitedModules = splitModule(item);
            modules.add(splitedModules[0]);
        }
    }

    /**
     * Special-type modules are listed as they are, never split, even when some items succeeded.
     */
    public final void addSpecialTypeModule(ProgressModule item) {
        List<ProgressModule> modules = internalFailModules;
        if (item.getLogicName().endsWith("_sd")) {
            modules = sdFailModules;
        }
        modules.add(item);
    }

    /**
     * groupModulesOfSignalModuleType
     *
     * @param modulesNeedMoveRight List<ProgressModule>
     * @return int
     */
    public final int groupModules(List<ProgressModule> modulesNeedMoveRight) {
        Logger2.info("MigrationFailAdapter", "insertModulesIntoGroupData");
        int totalNum = 0;
        ModuleGroup[] groups = ModuleGroup.createGroups();
        for (ProgressModule module : modulesNeedMoveRight) {
            int index = ModuleGroup.groupIndexForType(module.getType());
            if (index == -1) {
                displayItems.add(module);
                totalNum++;
                List<ProgressModule> normalMoudles = new ArrayList<>(Arrays.asList(module));
                ProgressModuleCache.getInstance().putSecondaryModules(module.getType(), normalMoudles);
                continue;
            }
            if (!groups[index].isLoaded()) {
                groups[index].setTitleModule(ModuleGroup.createModuleForType(index, true));
                if (groups[index].getTitleModule() != null) {
                    groups[index].getTitleModule().setNormal(false);
                }
                displayItems.add(groups[index].getTitleModule());
                groups[index].setLoaded(true);
                totalNum++;
            }
            groups[index].setRealSize(module.getRealSize() + groups[index].getRealSize());

            ProgressModule titleModule = groups[index].getTitleModule();
            if (titleModule != null) {
                titleModule.setRealSize(groups[index].getRealSize());
            }
            // One member without the permission is enough to mark the whole group title as lacking
            // it.
            if (!module.isGrantPermission() && titleModule != null) {
                titleModule.setGrantPermission(false);
            }
            groups[index].getModules().add(module);
        }
        // Finalizes group indexes 0 to 7. computeGroupProgress returns at once for a group that
        // never got a title module.
        for (int i = 0; i < 8; i++) {
            computeGroupProgress(groups[i].getTitleModule(), groups[i].getModules());
        }
        return totalNum;
    }

    /**
     * Covers types 508, 507, 502, 523, 500, 524 and 525.
     */
    public final boolean isSpecialType(int mType) {
        return isSpecialAndroidType(mType) || isSpecialMmsSmsAndNotes(mType)
            || isSpecialAppData(mType);
    }

    private boolean isSpecialAndroidType(int mType) {
        return mType == 508 || mType == 507;
    }

    private boolean isSpecialMmsSmsAndNotes(int mType) {
        return mType == 502 || mType == 523
            || mType == 500;
    }

    private boolean isSpecialAppData(int mType) {
        return mType == 524 || mType == 525;
    }

    /**
     * Finished rows hide the progress bar and arrow. Normal modules get the success view, and all
     * others get the partial view.
     */
    public final void refreshCompleteState(ViewHolder holder, ProgressModule module) {
        hideView(holder.getProgressBar());
        holder.getArrowIcon().setVisibility(View.GONE);
        if (module.isNormal()) {
            refreshNormalFinishView(holder, module);
        } else {
            refreshHalfFinishView(holder, module);
        }
        Logger2.debug("MigrationFailAdapter", "end refreshCompleteState");
    }

    /**
     * Under the WidgetBuilder check, the animation and tag are cleared only when the check is
     * false. The view is hidden in every case.
     */
    public final void hideView(View view) {
        if (!WidgetBuilder.isEmui50()) {
            view.clearAnimation();
            view.setTag(null);
        }
        view.setVisibility(View.GONE);
    }

    /**
     * Sets the group total to the member count, then sums success and total by group type. In the
     * default branch each member counts once and normal members count as successes. Example: three
     * members, one normal, gives success 1, total 3 and completed 3. Types 523, 500, 524 and 525
     * weigh each member by its own total instead, and 523 skips "contactFA".
     */
    public final void computeGroupProgress(ProgressModule groupModule, List<ProgressModule> modules) {
        if (groupModule == null) {
            return;
        }
        groupModule.setTotal(modules.size());
        int success = 0;
        int total = 0;
        if (groupModule.getType() == 502) {
            for (ProgressModule module : modules) {
                success += module.getSuccess();
                total = accumulateCount(groupModule, total, module);
            }
        } else if (groupModule.getType() == 523) {
            for (ProgressModule module : modules) {
                if ("contactFA".equals(module.getLogicName())) {
                    continue;
                }
                if (module.isNormal()) {
                    success += module.getTotal();
                }
                total += module.getTotal();
            }
        } else if (groupModule.getType() == 500) {
            for (ProgressModule module : modules) {
                if (module.isNormal()) {
                    success += module.getTotal();
                }
                total += module.getTotal();
            }
        } else if (groupModule.getType() == 524
            || groupModule.getType() == 525) {
            for (ProgressModule module : modules) {
                if (module.isNormal()) {
                    success += module.getTotal();
                }
                total += module.getTotal();
            }
        } else {
            for (ProgressModule module : modules) {
                if (module.isNormal()) {
                    success += 1;
                }
                total += 1;
            }
        }
        updateProgress(groupModule, success, total, modules);
    }

    /**
     * Types 510 and 518 show a gray arrow. Then the failed count text is set and the progress bar
     * hidden.
     */
    public final void bindPendingView(ViewHolder holder, ProgressModule module) {
        if (module.getType() == 510
            || module.getType() == 518) {
            holder.getArrowIcon().setVisibility(View.VISIBLE);
            holder.getArrowIcon().setImageResource(DrawableIds.list_arrow_gray);
        }
        holder.getStatusIcon().setVisibility(View.GONE);
        holder.getCancelText().setVisibility(View.GONE);
        refreshFailView(holder, module);
        hideView(holder.getProgressBar());
    }

    public final void bindBasicView(ViewHolder holder, ProgressModule module) {
        holder.getArrowIcon().setVisibility(View.GONE);
        holder.getStatusIcon().setVisibility(View.GONE);
        holder.getCancelText().setVisibility(View.GONE);
        refreshFailView(holder, module);
        hideView(holder.getProgressBar());
    }

    /**
     * Nothing is written when completed equals success, so the text from refreshCompleteState
     * stays. Example: completed 5, success 2 shows 3 failed items.
     */
    public final void refreshFailView(ViewHolder holder, ProgressModule progressModule) {
        if (progressModule.getCompleted() == progressModule.getSuccess()) {
            return;
        }
        Logger2.infoArgs(
            "MigrationFailAdapter", "refresh fail completed:", progressModule.getCompleted(),
            " success:", progressModule.getSuccess());
        holder.getStatusIcon().setVisibility(View.GONE);
        int num = progressModule.getCompleted() - progressModule.getSuccess();
        holder.getPrintText().setText(formatSelectedSize(num, progressModule.getRealSize(), progressModule));
    }

    /**
     * For supported logic names with total equal to success, it falls back to the normal finished
     * view. Otherwise it shows total minus success failed items, using 1024*1024 bytes in place of
     * a zero size. Unsupported names always show a count of 1.
     */
    public final void refreshHalfFinishView(ViewHolder holder, ProgressModule module) {
        holder.getCancelText().setVisibility(View.GONE);
        holder.getStatusIcon().setVisibility(View.GONE);
        holder.getModuleLayout().setOnClickListener(null);
        int count = module.getTotal() - module.getSuccess();
        if (CloneUtil.isSupportedLogicName(module.getLogicName())) {
            Logger2.infoArgs(
                "MigrationFailAdapter",
                "refreshHalfFinishView total:", module.getTotal(), " success:", module.getSuccess());
            if (module.getTotal() == module.getSuccess()) {
                refreshNormalFinishView(holder, module);
            } else {
                long realSize = module.getRealSize() == 0 ? 1024 * 1024 : module.getRealSize();
                holder.getPrintText().setText(formatSelectedSize(count, Math.abs(realSize), module));
            }
        } else {
            holder.getPrintText().setText(formatSelectedSize(1, Math.abs(module.getRealSize()), module));
        }
    }

    /**
     * The arrow's click is cleared first. When the row is canceled it returns before any listener
     * is attached, so the row opens nothing. Otherwise the whole module layout opens the detail
     * screen and the status icon becomes an arrow.
     */
    public final void bindClickableView(ProgressModule module, ViewHolder holder, View view,
                                   String destName) {
        if (module.getType() == 524) {
            refreshFailView(holder, module);
        }
        clearClickable(holder.getArrowIcon());
        if (canceled) {
            return;
        }
        view.setClickable(true);
        holder.getModuleLayout().setOnClickListener(
            new FailClickListener(context, module.isNormal(), destName, module.getType(), canceled));
        holder.getStatusIcon().setVisibility(View.VISIBLE);
        holder.getStatusIcon().setImageDrawable(resources.getDrawable(DrawableIds.list_arrow_gray));
    }

    /**
     * Runs last in getView, so for a module without permission it replaces the texts set by the
     * earlier binds with the ungranted-permission tip.
     */
    public final void bindPermissionHint(ProgressModule module, ViewHolder holder) {
        if (module.isGrantPermission()) {
            return;
        }
        if (holder.getRestoreText() != null) {
            holder.getRestoreText().setVisibility(View.GONE);
        }
        if (holder.getPrintText() != null) {
            holder.getPrintText().setVisibility(View.GONE);
        }
        if (holder.getRestoreStateText() != null) {
            holder.getRestoreStateText().setVisibility(View.VISIBLE);
            holder.getRestoreStateText().setText(
                PermissionUtils.getUngrantedPermissionTip(context, module.getType(), false));
        }
    }

    @Override
    public int getCount() {
        return displayItems.size();
    }

    @Override
    public Object getItem(int position) {
        return displayItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Header rows of type 509 inflate the title layout each time and ignore the recycled view.
     * Other rows are bound in a fixed order: refreshCompleteState, then bindItemView, then
     * bindPermissionHint. Each later step can override the visibility and text set by an earlier
     * one.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ProgressModule module = displayItems.get(position);
        String destName = SpaceCache.getModuleDisplayName(module.getLogicName(),
            context.getString(module.getDisplayNameStrId()));
        if (module.getType() == 509) {
            view = View.inflate(context, LayoutIds.frag_app_list_title, null);
            bindTitleView(view, destName);
        } else {
            // The reference lets obtainViewHolder return a newly inflated view along with the
            // holder.
            AtomicReference<View> cache = new AtomicReference<>(view);
            ViewHolder holder = obtainViewHolder(cache, parent);
            view = cache.get();
            // Non-clickable by default; only bindItemView turns clicks back on, for types 510 and
            // 518 and for clickable media rows.
            view.setClickable(false);

            holder.getModuleName().setText(destName);
            holder.getIcon().setImageResource(module.getDrawableId());

            updateDividerVisibility(position, holder);
            BaseActivity.setViewMirroring(holder.getIcon(), ViewUtils.isRecoverableErrorCode(module.getType()));
            refreshCompleteState(holder, module);
            bindItemView(view, module, destName, holder);
            bindPermissionHint(module, holder);
        }
        return view;
    }

    public final void clearClickable(ImageView view) {
        if (view != null) {
            view.setOnClickListener(null);
            view.setClickable(false);
            view.setFocusable(false);
        }
    }

    /**
     * Sets canceled first, from root access and a module state other than 12, because
     * bindClickableView and the listeners read it. Then it picks the state text and chooses how
     * the row responds to clicks by module type. Types 510 and 518 also act as headings and open
     * FailClickListener. Types 523 and 525 only show pending text, and types 502 and 500 never
     * respond to clicks.
     */
    public final void bindItemView(View view, ProgressModule module, String name,
                              ViewHolder holder) {
        canceled = DataCache.getInstance().isRootAccess()
            && module.getState()
            != 12;
        if (canceled) {
            holder.getRestoreStateText().setVisibility(View.VISIBLE);
            holder.getRestoreText().setVisibility(View.GONE);
            holder.getRestoreStateText().setText(context.getResources().getString(StringResources.canceled_msg));
        } else if (module.getType() == 500) {
            holder.getRestoreStateText().setVisibility(View.VISIBLE);
            holder.getRestoreText().setVisibility(View.GONE);
            holder.getRestoreStateText().setText(resources.getString(StringResources.clone_contact_fail_tip));
        } else {
            holder.getRestoreStateText().setVisibility(View.GONE);
            holder.getRestoreText().setVisibility(View.GONE);
        }
        boolean isSdcardGroup = module.getType() == 510
            || module.getType() == 518;
        if (module.getType() == 523
            || isSdcardGroup || module.getType() == 525) {
            bindPendingView(holder, module);
            if (isSdcardGroup) {
                // The arrow stays visible from bindPendingView, but its own click is removed so
                // that clicks go to the module layout.
                clearClickable(holder.getArrowIcon());
                view.setClickable(true);
                AccessibilityUtils.markHeading(view);
                holder.getModuleLayout().setOnClickListener(new FailClickListener(context,
                    module.isNormal(), name, module.getType(), canceled));
            }
        } else if (module.getType() == 502) {
            bindBasicView(holder, module);
            holder.getModuleLayout().setOnClickListener(null);
        } else if (module.getType() == 500) {
            bindBasicView(holder, module);
            holder.getModuleLayout().setOnClickListener(null);
        } else if (BackupObject.isMediaModuleExceptWechatRecord(module.getLogicName())
            && !module.isNormal()) {
            bindClickableView(module, holder, view, name);
        } else {
            // Type combinations not matched above get no extra binding and are only logged.
            Logger2.error("MigrationFailAdapter", "module type = ", module.getType());
        }
    }

    public final void bindTitleView(View view, String text) {
        view.setClickable(false);
        TextView title = (TextView) ViewUtils.findChildView(view, ResourceIds.cata_name);
        title.setText(text);
    }

    /**
     * Hides the divider on the last row and on the row just above the SD-card header. Example:
     * with the header at index 3, rows 2 and 4 of 5 have no divider.
     */
    public final void updateDividerVisibility(int position, ViewHolder holder) {
        if (position == getCount() - 1 || position == findSdCardGroupStart() - 1) {
            holder.getDivider().setVisibility(View.GONE);
        } else {
            holder.getDivider().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the internal-storage header only when the SD list is non-empty and there are internal
     * modules or an otherModule. The SD header appears whenever the SD list is non-empty. Example:
     * internal [a] and SD [b] give [internal header, a, SD header, b], while internal [a] alone
     * gives just [a].
     */
    public final List<ProgressModule> buildGroupedList(
        List<ProgressModule> modulesNeedMoveRight,
        List<ProgressModule> otherModulesNeedMoveRight) {
        List<ProgressModule> modules = new ArrayList<>();
        if ((modulesNeedMoveRight.size() > 0 || otherModule != null)
            && otherModulesNeedMoveRight.size() > 0) {
            ProgressModule sdcardTitle = new ProgressModule();
            sdcardTitle.setType(509);
            sdcardTitle.setDisplayNameStrId(StringResources.internal_storage);
            modules.add(sdcardTitle);
        }
        if (modulesNeedMoveRight.size() > 0) {
            modules.addAll(modulesNeedMoveRight);
        }
        if (otherModulesNeedMoveRight.size() > 0) {
            ProgressModule sdcardTitle = new ProgressModule();
            sdcardTitle.setType(509);
            sdcardTitle.setDisplayNameStrId(StringResources.clone_sd_card_alias);
            modules.add(sdcardTitle);
            modules.addAll(otherModulesNeedMoveRight);
        }
        return modules;
    }

    /**
     * Shows the finish icon and drops any click. Supported logic names show their success count
     * and size, and the rest show a generic completed message.
     */
    public final void refreshNormalFinishView(ViewHolder holder, ProgressModule module) {
        holder.getCancelText().setVisibility(View.GONE);
        holder.getStatusIcon().setVisibility(View.VISIBLE);
        holder.getStatusIcon().setImageDrawable(resources.getDrawable(DrawableIds.finish));
        holder.getModuleLayout().setOnClickListener(null);
        int successNum = module.getSuccess();
        Logger2.infoArgs("MigrationFailAdapter", "refreshNormalFinishView successNum : ",
            successNum, " RealSize : ", module.getRealSize());
        if (CloneUtil.isSupportedLogicName(module.getLogicName())) {
            holder.getPrintText().setText(formatSelectedSize(successNum, module.getRealSize(), module));
        } else {
            holder.getPrintText().setText(resources.getString(StringResources.completed_msg));
        }
    }

    /**
     * Child views of one inflated row, stored as that row's tag so a recycled row skips the view
     * lookups.
     */
    public static class ViewHolder {
        public TextView moduleName;

        public ImageView icon;

        public TextView printText;

        public View progressBar;

        public TextView cancelText;

        public LinearLayout progressItems;

        public ImageView statusIcon;

        public View moduleLayout;

        public View divider;

        public TextView restoreStateText;

        public HwTextView restoreText;

        public ImageView arrowIcon;

        public TextView getModuleName() {
            return moduleName;
        }

        public void setModuleName(TextView moduleName) {
            this.moduleName = moduleName;
        }

        public ImageView getIcon() {
            return icon;
        }

        public View getProgressBar() {
            return progressBar;
        }

        public void setProgressBar(View progressBar) {
            this.progressBar = progressBar;
        }

        public void setIcon(ImageView icon) {
            this.icon = icon;
        }

        public TextView getCancelText() {
            return cancelText;
        }

        public void setCancelText(TextView cancelText) {
            this.cancelText = cancelText;
        }

        public void setProgressItems(LinearLayout progressItems) {
            this.progressItems = progressItems;
        }

        public TextView getRestoreStateText() {
            return restoreStateText;
        }

        public void setRestoreStateText(TextView restoreStateText) {
            this.restoreStateText = restoreStateText;
        }

        public HwTextView getRestoreText() {
            return restoreText;
        }

        public void setRestoreText(HwTextView restoreText) {
            this.restoreText = restoreText;
        }

        public ImageView getArrowIcon() {
            return arrowIcon;
        }

        public void setArrowIcon(ImageView arrowIcon) {
            this.arrowIcon = arrowIcon;
        }

        public View getModuleLayout() {
            return moduleLayout;
        }

        public void setModuleLayout(View moduleLayout) {
            this.moduleLayout = moduleLayout;
        }

        public ImageView getStatusIcon() {
            return statusIcon;
        }

        public void setStatusIcon(ImageView statusIcon) {
            this.statusIcon = statusIcon;
        }

        public TextView getPrintText() {
            return printText;
        }

        public void setPrintText(TextView printText) {
            this.printText = printText;
        }

        public View getDivider() {
            return divider;
        }

        public void setDivider(View divider) {
            this.divider = divider;
        }
    }

    /**
     * Click handler for group rows. It holds the context weakly so the listener does not keep it
     * reachable after it is released.
     */
    public static class FailClickListener implements View.OnClickListener {
        public boolean isNormal;

        public String groupName;

        public int groupType;

        public WeakReference<Context> contextRef;

        /**
         * Takes the adapter's canceled value at the time the listener is built and passes it on as
         * the fail-reason extra.
         */
        public boolean showFailReason;

        public FailClickListener(Context context, boolean isNormal, String name, int type,
                          boolean showFailReason) {
            contextRef = new WeakReference<>(context);
            this.isNormal = isNormal;
            this.groupName = name;
            this.groupType = type;
            this.showFailReason = showFailReason;
        }

        @Override
        public void onClick(View v) {
            Logger2.infoArgs("MigrationFailAdapter", "onClick module is ", groupName);
            if (ClickUtils.isFastClick()) {
                Logger2.warn("MigrationFailAdapter", "fast click return");
                return;
            }
            if (contextRef == null) {
                Logger2.warn("MigrationFailAdapter", "refContext is null return");
                return;
            }
            Context context = contextRef.get();
            if (context == null) {
                Logger2.warn("MigrationFailAdapter", "context is null return");
                return;
            }
            if (groupType == 510) {
                openFailAppList(context);
            } else {
                Intent intent = new Intent(context, MigrationCompleteListActivity.class);
                intent.putExtra("clickGroupIsNormal", isNormal);
                intent.putExtra("clickGroupName", groupName);
                intent.putExtra("clickGroupType", groupType);
                SafeActivityUtils.startActivitySafely(context, intent, "MigrationFailAdapter");
            }
        }

        /**
         * Reads the members cached for this type and normal flag during grouping, so the list is
         * empty and nothing opens if no members were cached for that slot. Modules needing an
         * app-data clone are left out. The two lists stay aligned by index, and the casts hold
         * because both are created as ArrayList.
         */
        public final void openFailAppList(Context context) {
            List<ProgressModule> modules = ProgressModuleCache.getInstance().getModules(groupType,
                isNormal);
            if (EmptyChecks.isCollectionEmpty(modules)) {
                Logger2.debug("MigrationFailAdapter", "no fail app info");
                return;
            }
            List<String> appNameList = new ArrayList<>();
            List<String> packageNameList = new ArrayList<>();
            // Provide app name and package name to MigrationFailAppActivity
            for (ProgressModule item : modules) {
                if (SpaceCache.getInstance().needsAppDataClone(item)) {
                    continue;
                }
                appNameList.add(item.getAppName());
                packageNameList.add(item.getLogicName());
            }
            Intent intent = new Intent(context, MigrationFailAppActivity.class);
            intent.putStringArrayListExtra("fail_app_name", (ArrayList<String>) appNameList);
            intent.putStringArrayListExtra("fail_app_package_name", (ArrayList<String>) packageNameList);
            intent.putExtra("application_fail_reason", showFailReason);
            SafeActivityUtils.startActivitySafely(context, intent, "MigrationFailAdapter");
        }
    }
}
