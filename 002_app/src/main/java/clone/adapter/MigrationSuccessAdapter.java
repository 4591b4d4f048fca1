/*
 * Builds and binds the rows of a list shown after a clone migration finishes. The constructor
 * splits the incoming modules into internal-storage and SD-card lists by the "_sd" suffix and sets
 * aside the "otherFile" module. buildGroupList then adds type-509 section titles, and fillGroups
 * folds grouped module types under one generated title row each, producing the flat modules list
 * the adapter serves. getView inflates a title layout for type-509 rows and otherwise reuses a
 * ViewHolder, whose views the bind and refresh methods set by module type and counts.
 * wechatRecordSize is static, so every instance shares it when sizes are formatted and when a
 * type-510 row is clicked.
 */
package clone.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.backup2.ProgressModuleCache;
import app.backup2.FailListCache;
import app.backup2.SpaceCache;
import app.clone2.DataCache;
import app.log.Logger2;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.StringResources;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util2.AccessibilityUtils;
import app.util2.ClickUtils;
import app.util2.SafeActivityUtils;
import app.util3.EmptyChecks;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.clone.activity.receiver.AddAndUpdateAppDetailActivity;
import com.huawei.android.clone.activity.receiver.MigrationCompleteListActivity;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.android.common.widget.DividingLineView;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class MigrationSuccessAdapter extends BaseAdapter {
    /**
     * Flat list of rows in display order: section titles (type 509), generated group title modules
     * and ungrouped modules, filled by fillGroups and insertBeforeSdModules.
     */
    public List<ProgressModule> modules = new ArrayList<>();

    /**
     * Kept modules whose logic name lacks the "_sd" suffix; these come first in buildGroupList.
     */
    public List<ProgressModule> normalModules = new ArrayList<>();

    /**
     * Kept modules whose logic name ends in "_sd"; buildGroupList places them after the SD-card
     * section title.
     */
    public List<ProgressModule> sdModules = new ArrayList<>();

    /**
     * The module named "otherFile", kept out of both lists and placed into modules by
     * insertBeforeSdModules only after grouping.
     */
    public ProgressModule otherFileModule;

    public Context context;

    public Resources resources;

    /**
     * Handed to every ItemClickListener and sent as "migrate_record_id" when a type-510 row is
     * clicked.
     */
    public long recordId;

    /**
     * Real size of the "wechat_record" module, set only in classifyModule and never reset, so it
     * keeps the last value any instance wrote; formatSelectedSize adds it for types 510 and 507.
     */
    public static long wechatRecordSize;

    /**
     * With a null context the constructor returns at once, so every list stays empty and getCount
     * returns zero. Otherwise the order matters: initModules must fill normalModules, sdModules
     * and otherFileModule before buildGroupList reads them, and fillGroups then writes the rows
     * into modules. The logged number is the row count fillGroups returns.
     */
    public MigrationSuccessAdapter(Context context, List<ProgressModule> normalSuccessModules, long recordId) {
        if (context == null) {
            return;
        }
        this.context = context;
        this.resources = context.getResources();
        this.recordId = recordId;
        initModules(normalSuccessModules);
        Logger2.i("MigrationSuccessAdapter", "migration success num：", fillGroups(buildGroupList(normalModules, sdModules)));
    }

    public static long getWechatRecordSize() {
        return wechatRecordSize;
    }

    /**
     * Routes each non-null module to exactly one place: the otherFile slot, classifyGroupModule
     * for types accepted by isGroupType, or classifyModule. A null or empty list leaves all state
     * untouched, and input order is kept within each list.
     */
    public final void initModules(List<ProgressModule> moduleList) {
        Logger2.d("MigrationSuccessAdapter", "initSuccessModules");
        if (moduleList
            == null || moduleList.size() <= 0) {
            return;
        }
        for (ProgressModule module : moduleList) {
            if (module == null) {
                continue;
            }
            // Checked before the type, so the otherFile module is never grouped and is kept
            // whatever its normal flag.
            if ("otherFile".equals(module.getLogicName())) {
                otherFileModule = module;
            } else if (isGroupType(module.getType())) {
                classifyGroupModule(module);
            } else {
                classifyModule(module);
            }
        }
    }

    public final void classifyModule(ProgressModule module) {
        // The logic name must be non-null here, as endsWith is called on it directly; the suffix
        // alone picks the target list.
        List<ProgressModule> targetList = module.getLogicName().endsWith("_sd") ? sdModules : normalModules;
        // Modules not flagged normal are dropped entirely for non-group types.
        if (module.isNormal()) {
            if (!"wechat_record".equals(module.getLogicName())) {
                targetList.add(module);
            } else {
                // The exact name "wechat_record" is never listed as a row; only its size is kept.
                wechatRecordSize = module.getRealSize();
            }
        }
    }

    /**
     * Group-type modules are kept when normal, and types 502 and 500 are also kept when not normal
     * but with a non-zero success count. Example: a type-500 module with success 3 and isNormal
     * false is listed; with success 0 it is dropped.
     */
    public final void classifyGroupModule(ProgressModule module) {
        List<ProgressModule> targetList = module.getLogicName().endsWith("_sd") ? sdModules : normalModules;
        if (module.isNormal()) {
            targetList.add(module);
        } else if ((module.getType() == 502 || module.getType() == 500)
            && module.getSuccess() != 0) {
            targetList.add(module);
        }
    }

    /**
     * Walks the combined list once. A type with no group (index -1) becomes its own row; for a
     * grouped type the first member seen adds a generated title module at that point, and later
     * members only join the group list and add to its size. Example: two members of one group
     * sized 10 and 20 give one title row with real size 30, counted as one line. Afterwards the
     * otherFile row is placed and group totals are computed. Returns the number of rows the walk
     * added.
     */
    public final int fillGroups(List<ProgressModule> successModules) {
        Logger2.d("MigrationSuccessAdapter", "insertModulesIntoGroupData");
        int lines = 0;
        // Group state is created fresh per call; only the title modules escape it, through modules
        // and ProgressModuleCache.
        ModuleGroup[] groupArray = ModuleGroup.createGroups();
        for (ProgressModule module : successModules) {
            int groupIndex = ModuleGroup.groupIndexForType(module.getType());
            if (groupIndex == -1) {
                modules.add(module);
                lines++;
                continue;
            }
            // isLoaded records that the group title is already in modules, so each group adds a
            // single row positioned where its first member appeared.
            if (!groupArray[groupIndex].isLoaded()) {
                groupArray[groupIndex]
                    .setTitleModule(ModuleGroup.createModuleForType(groupIndex, true));
                ProgressModule titleModule = groupArray[groupIndex].getTitleModule();
                if (titleModule != null) {
                    // Marking the title normal makes accumulateCount use success counts and lets
                    // applyGroupResult cache the group's members.
                    titleModule.setNormal(true);
                }
                modules.add(groupArray[groupIndex].getTitleModule());
                groupArray[groupIndex].setLoaded(true);
                lines++;
            }
            // Running sum of member sizes, copied onto the title module so its row shows the group
            // total.
            groupArray[groupIndex]
                    .setRealSize(module.getRealSize() + groupArray[groupIndex].getRealSize());
            ProgressModule moduleProgressModule = groupArray[groupIndex].getTitleModule();
            if (moduleProgressModule != null) {
                moduleProgressModule.setRealSize(groupArray[groupIndex].getRealSize());
            }
            groupArray[groupIndex].getModules().add(module);
        }

        // Run after the walk so the otherFile row lands after all internal-storage rows instead of
        // at the front.
        insertBeforeSdModules(otherFileModule);
        // updateGroupTotals returns early for a null title, so a group without a title module is
        // skipped.
        for (int i = 0; i < 8; i++) {
            updateGroupTotals(groupArray[i].getTitleModule(), groupArray[i].getModules());
        }
        return lines;
    }

    /**
     * Inserts the module one place before the first row whose logic name ends in "_sd", which in
     * the list from buildGroupList puts it ahead of the SD-card title; with no such row it is
     * appended. Example: rows [title, A, B, sdTitle, X_sd] give position 3, before sdTitle. A null
     * module is ignored.
     */
    public final void insertBeforeSdModules(ProgressModule module) {
        if (module == null) {
            return;
        }
        int position = modules.size();

        for (int i = 0, size = modules.size(); i < size; i++) {
            ProgressModule temp = modules.get(i);
            // Title rows may have no logic name, hence the null check before endsWith.
            if (temp.getLogicName() != null && temp.getLogicName().endsWith("_sd")) {
                position = i - 1;
                break;
            }
        }
        modules.add(position, module);
    }

    /**
     * Types 500, 502, 507, 508, 523, 524 and 525 go through classifyGroupModule; any other type
     * goes through classifyModule.
     */
    public final boolean isGroupType(int moduleType) {
        if (moduleType == 508 || moduleType == 507) {
            return true;
        }
        if (moduleType == 502 || moduleType == 523
            || moduleType == 500) {
            return true;
        }
        return moduleType == 524
                || moduleType == 525;
    }

    /**
     * Reuses the holder tagged on a recycled view when there is one; otherwise inflates the row
     * layout, looks up each child once and tags the view with the new holder. The AtomicReference
     * carries a newly inflated view back to getView, which reads it after the call. The reset
     * steps at the end run on both paths, so a recycled row does not keep visibility from its
     * previous binding.
     */
    public final ViewHolder getViewHolder(AtomicReference<View> convertViewRef, ViewGroup parent) {
        ViewHolder holder;
        View convertView = convertViewRef.get();
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertViewRef
                    .set(LayoutInflater.from(context)
                            .inflate(LayoutIds.act_exe_list_item, parent, false));
            convertView = convertViewRef.get();
            holder = new ViewHolder();
            holder.setIcon((ImageView) ViewUtils.findChildView(convertView, ResourceIds.iv_icon));
            holder.setClickArea(ViewUtils.findChildView(convertView, ResourceIds.module));
            holder.setDividingLine((DividingLineView) convertView.findViewById(ResourceIds.ll_item_left_divider));
            TextView nameView = (TextView) ViewUtils.findChildView(convertView, ResourceIds.module_tx);

            holder.setNameView(nameView);
            // The progress view id depends on this widget check; resetView branches on the same
            // check.
            if (WidgetBuilder.isEmui50()) {
                holder
                        .setProgressView(convertView.findViewById(ResourceIds.progressBar_app));
            } else {
                holder
                        .setProgressView(convertView.findViewById(ResourceIds.iv_progress_bar));
            }
            holder.setArrowView((ImageView) ViewUtils.findChildView(convertView, ResourceIds.iv_status_left));
            holder.setStatusView((ImageView) ViewUtils.findChildView(convertView, ResourceIds.iv_status));
            holder.setSizeView((TextView) ViewUtils.findChildView(convertView, ResourceIds.module_print));
            holder.setPrintView((TextView) ViewUtils.findChildView(convertView, ResourceIds.tv_cancel));
            holder
                    .setRestoreStateView((TextView) ViewUtils.findChildView(convertView, ResourceIds.module_restore_state));
            holder
                    .setRestoreTextView((HwTextView) ViewUtils.findChildView(convertView, ResourceIds.module_restore_text));
            // At font scales of exactly 3.2 or 2.0 the three text views are limited to two lines
            // ending in an ellipsis; this runs only on inflation, so the limits travel with the
            // recycled view.
            if (UiUtil.getFontScale(context) == 3.2F || UiUtil.getFontScale(context) == 2.0F) {
                holder.getSizeView().setMaxLines(2);
                holder.getSizeView().setEllipsize(TextUtils.TruncateAt.END);
                holder.getRestoreStateView().setMaxLines(2);
                holder.getRestoreStateView().setEllipsize(TextUtils.TruncateAt.END);
                holder.getRestoreTextView().setMaxLines(2);
                holder.getRestoreTextView().setEllipsize(TextUtils.TruncateAt.END);
            }
            convertView.setTag(holder);
        }

        // reset component state
        holder.getClickArea().setVisibility(View.VISIBLE);
        // Size shown and restore state hidden by default; bindItemView shows the restore state
        // only for type 503 and 512 media rows.
        holder.getSizeView().setVisibility(View.VISIBLE);
        holder.getRestoreStateView().setVisibility(View.GONE);
        DisplayMetrics displayMetrics = UiUtil.getDisplayMetrics2(context);
        // Print text is capped at a third of the screen width on every bind.
        holder.getPrintView().setMaxWidth(displayMetrics.widthPixels / 3);

        convertViewRef.set(convertView);
        // Clears any heading mark from an earlier binding; bindItemView sets it again only for
        // types 510 and 518.
        AccessibilityUtils.resetHeading(convertView);
        return holder;
    }

    @Override
    public int getCount() {
        return modules.size();
    }

    @Override
    public Object getItem(int position) {
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row position doubles as the id.
        return position;
    }

    // 从 modules 的开头向后找第二个分组标题（SD 卡）的位置
    public final int findSdGroupIndex() {
        // An empty list gives 0.
        if (EmptyChecks.isCollectionEmpty(modules)) {
            return 0;
        }

        // Defaults to the list size, so with no later title updateDividerVisibility hides the
        // divider only on the last row.
        int sdGroupIndex = modules.size();

        int size = modules.size();
        for (int i = 0; i < size; i++) {
            ProgressModule module = modules.get(i);
            // i != 0 skips a title at the very top, so the first section's title is never taken as
            // the second one.
            if (module.getType() == 509 && i != 0) {
                sdGroupIndex = i;
                break;
            }
        }
        return sdGroupIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProgressModule module = modules.get(position);
        View contentView;

        // Every row, titles included, needs a valid display-name string id, because getString runs
        // before the type check.
        String moduleName = SpaceCache.getModuleDisplayName(module.getLogicName(),
            context.getString(module.getDisplayNameStrId()));
        // Title rows are inflated fresh with no parent and never use convertView or a holder.
        if (module.getType() == 509) {
            //绘制title游标
            contentView = View.inflate(context, LayoutIds.frag_app_list_title, null);
            bindTitleView(contentView, moduleName);
        } else {
            // Wrapping convertView lets getViewHolder swap in a freshly inflated view; the
            // possibly new view is read back below.
            AtomicReference<View> convertViewRef = new AtomicReference<>(convertView);
            ViewHolder holder = getViewHolder(convertViewRef, parent);
            contentView = convertViewRef.get();
            bindItemView(position, contentView, module, moduleName, holder);
        }

        return contentView;
    }

    /**
     * Hides the divider on the last row and on the row just above the second section title, so
     * neither section ends with a line. findSdGroupIndex scans modules on every call, so each
     * bound row costs a pass over the list.
     */
    public final void updateDividerVisibility(int position, ViewHolder holder) {
        if (position == getCount() - 1 || position == findSdGroupIndex() - 1) {
            holder.getDividingLine().setVisibility(View.GONE);
        } else {
            holder.getDividingLine().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only rows that are not normal and have failed media recorded in FailListCache change here:
     * the arrow's own click is turned off, the click area opens the completion list through
     * ItemClickListener, and the status view shows a gray arrow. Any other row keeps the state
     * refreshCompleteState set.
     */
    public final void bindMediaClick(View convertView, ProgressModule module, String moduleName, ViewHolder holder) {
        if (!module.isNormal()
            && FailListCache.getInstance().hasFailedMedia(module.getLogicName())) {
            disableClick(holder.getArrowView());
            convertView.setClickable(true);
            holder.getClickArea()
                .setOnClickListener(new ItemClickListener(context, module.isNormal(),
                    moduleName, module.getType(), recordId));
            holder.getStatusView().setVisibility(View.VISIBLE);
            holder.getStatusView()
                .setImageDrawable(resources.getDrawable(DrawableIds.list_arrow_gray));
        }
    }

    /**
     * Binds a non-title row in a fixed order: name, icon and divider first, then
     * refreshCompleteState sets status and size from the normal flag and counts, and finally the
     * branch for the type may override those views. Branches are tried in order, so types 523,
     * 524, 525, 510 and 518 never reach the media check.
     */
    public final void bindItemView(int position, View contentView, ProgressModule module, String moduleName, ViewHolder holder) {
        // Cleared first so a recycled row is not left clickable from a branch that set it earlier.
        contentView.setClickable(false);
        int progressItems = ResourceIds.progress_items;
        ViewUtils.findChildView(contentView, progressItems).setVisibility(View.VISIBLE);
        holder.getNameView().setVisibility(View.VISIBLE);
        holder.getIcon().setVisibility(View.VISIBLE);
        holder.getNameView().setText(moduleName);
        holder.getIcon().setImageResource(module.getDrawableId());
        ViewUtils.findChildView(contentView, progressItems).setVisibility(View.VISIBLE);
        updateDividerVisibility(position, holder);

        BaseActivity.setViewMirroring(holder.getIcon(), ViewUtils.isRecoverableErrorCode(module.getType()));
        // 设置iv_staus
        refreshCompleteState(holder, module);

        boolean isAppGroup = module.getType() == 510 || module.getType() == 518;
        boolean isCpGroup = module.getType() == 524
                || module.getType() == 525;
        // These group titles rerun the display through refreshPendingState, replacing what
        // refreshCompleteState set; only types 510 and 518 get a click listener and are marked as
        // an accessibility heading.
        if (module.getType() == 523
            || isCpGroup || isAppGroup) {
            holder.getRestoreStateView().setVisibility(View.GONE);
            holder.getRestoreTextView().setVisibility(View.GONE);
            refreshPendingState(holder, module);
            if (isAppGroup) {
                disableClick(holder.getArrowView());
                contentView.setClickable(true);
                AccessibilityUtils.markHeading(contentView);
                holder.getClickArea()
                    .setOnClickListener(new ItemClickListener(context, module.isNormal(),
                        moduleName, module.getType(), recordId));
            }

        } else if (module.getType() == 502) {
            // Type 502 rows show only the success summary and drop any click listener left on a
            // recycled row.
            holder.getRestoreTextView().setVisibility(View.GONE);
            holder.getRestoreStateView().setVisibility(View.GONE);
            refreshSimpleState(holder, module);
            holder.getClickArea().setOnClickListener(null);
        } else if (BackupObject.isMediaModuleExceptWechatRecord(module.getLogicName())) {
            holder.getRestoreTextView().setVisibility(View.GONE);
            // Types 503 and 512 show a fixed success tip instead of becoming clickable; other
            // media rows may open the failure list through bindMediaClick.
            if (module.getType() != 503 && module.getType() != 512) {
                holder.getRestoreStateView().setVisibility(View.GONE);
                bindMediaClick(contentView, module, moduleName, holder);
            } else {
                holder.getRestoreStateView().setVisibility(View.VISIBLE);
                holder.getRestoreStateView()
                    .setText(resources.getString(StringResources.clone_pic_success_tip));
            }
        } else if (module.getType() == 500) {
            // Type 500 rows show the contact path text built by bindContactPath.
            holder.getRestoreStateView().setVisibility(View.GONE);
            holder.getRestoreTextView().setVisibility(View.VISIBLE);
            bindContactPath(holder);
        } else {
            holder.getRestoreStateView().setVisibility(View.GONE);
            holder.getRestoreTextView().setVisibility(View.GONE);
        }
    }

    /**
     * Formats the contact success message with the path text as its argument, then colours the
     * first occurrence of that text with the secondary text colour. If the formatted message does
     * not contain it, the message is shown uncoloured. Example: path text of length 12 found at
     * index 20 is spanned over characters 20 to 32, end exclusive.
     */
    public final void bindContactPath(ViewHolder holder) {
        String showContactPath = context.getString(StringResources.show_contact_path);
        String contactFilePath = context.getString(StringResources.contact_migration_success_info, showContactPath);
        SpannableString contactPath = new SpannableString(contactFilePath);
        int startPos = contactFilePath.indexOf(showContactPath);
        if (startPos >= 0) {
            int endPos = startPos + showContactPath.length();
            contactPath.setSpan(
                new ForegroundColorSpan(
                    context.getColor(ColorRes.emui_color_text_secondary)),
                startPos,
                endPos,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.getRestoreTextView().setText(contactPath);
    }

    /**
     * Hides the progress and arrow views, then picks the display by the normal flag: full success
     * for normal modules, the partial path otherwise. Type-specific branches in bindItemView may
     * overwrite these views afterwards.
     */
    public final void refreshCompleteState(ViewHolder holder, ProgressModule module) {
        resetView(holder.getProgressView());
        holder.getArrowView().setVisibility(View.GONE);
        if (module.isNormal()) {
            refreshNormalFinishState(holder, module);
        } else {
            refreshHalfFinishState(holder, module);
        }

        Logger2.v("MigrationSuccessAdapter", "end refreshCompleteState");
    }

    /**
     * Outside the isEmui50 case the animation and tag are cleared as well; in both cases the view
     * ends up hidden.
     */
    public final void resetView(View holderView) {
        if (!WidgetBuilder.isEmui50()) {
            holderView.clearAnimation();
            holderView.setTag(null);
        }
        holderView.setVisibility(View.GONE);
    }

    /**
     * Child views of one row, stored as the row's tag by getViewHolder so lookups happen once per
     * inflated view; each setter returns the value it stored.
     */
    public static class ViewHolder {
        public ImageView icon;

        public View progressView;

        public TextView nameView;

        public TextView sizeView;

        public TextView printView;

        public TextView restoreStateView;

        public HwTextView restoreTextView;

        public ImageView arrowView;

        public View clickArea;

        public ImageView statusView;

        public DividingLineView dividingLine;

        public ViewHolder() {
        }

        public TextView getNameView() {
            return nameView;
        }

        public View getProgressView() {
            return progressView;
        }

        public View setProgressView(View progressView) {
            this.progressView = progressView;
            return progressView;
        }

        public TextView setNameView(TextView nameView) {
            this.nameView = nameView;
            return nameView;
        }

        public TextView getSizeView() {
            return sizeView;
        }

        public TextView setSizeView(TextView sizeView) {
            this.sizeView = sizeView;
            return sizeView;
        }

        public TextView getPrintView() {
            return printView;
        }

        public TextView setPrintView(TextView printView) {
            this.printView = printView;
            return printView;
        }

        public ImageView getIcon() {
            return icon;
        }

        public ImageView setIcon(ImageView icon) {
            this.icon = icon;
            return icon;
        }

        public TextView getRestoreStateView() {
            return restoreStateView;
        }

        public TextView setRestoreStateView(TextView view) {
            this.restoreStateView = view;
            return view;
        }

        public HwTextView getRestoreTextView() {
            return restoreTextView;
        }

        public HwTextView setRestoreTextView(HwTextView view) {
            this.restoreTextView = view;
            return view;
        }

        public ImageView getArrowView() {
            return arrowView;
        }

        public ImageView setArrowView(ImageView arrowView) {
            this.arrowView = arrowView;
            return arrowView;
        }

        public View getClickArea() {
            return clickArea;
        }

        public View setClickArea(View clickArea) {
            this.clickArea = clickArea;
            return clickArea;
        }

        public ImageView getStatusView() {
            return statusView;
        }

        public ImageView setStatusView(ImageView statusView) {
            this.statusView = statusView;
            return statusView;
        }

        public DividingLineView getDividingLine() {
            return dividingLine;
        }

        public DividingLineView setDividingLine(DividingLineView view) {
            this.dividingLine = view;
            return view;
        }
    }

    /**
     * Types 510 and 518 get a gray arrow; status and print are hidden, then refreshSuccessState
     * shows the finish mark and size only when completed equals success. When they differ, the
     * status stays hidden and the size text keeps what refreshCompleteState set. The progress view
     * is hidden last.
     */
    public final void refreshPendingState(ViewHolder holder, ProgressModule module) {
        if (module.getType() == 510 || module.getType() == 518) {
            holder.getArrowView().setVisibility(View.VISIBLE);
            ImageView view = holder.getArrowView();
            view.setImageResource(DrawableIds.list_arrow_gray);
        }
        holder.getStatusView().setVisibility(View.GONE);
        holder.getPrintView().setVisibility(View.GONE);
        refreshSuccessState(holder, module);
        resetView(holder.getProgressView());
    }

    /**
     * Like refreshPendingState but always hides the arrow; used for type 502 rows.
     */
    public final void refreshSimpleState(ViewHolder holder, ProgressModule module) {
        holder.getArrowView().setVisibility(View.GONE);
        holder.getStatusView().setVisibility(View.GONE);
        holder.getPrintView().setVisibility(View.GONE);
        refreshSuccessState(holder, module);
        resetView(holder.getProgressView());
    }

    /**
     * Acts only when completed equals success; for a group title these are the counts written by
     * applyGroupResult. Example: success 4 and completed 4 set the size text for 4 items and the
     * finish icon; success 3 and completed 4 change nothing here.
     */
    public final void refreshSuccessState(ViewHolder holder, ProgressModule module) {
        if (module.getCompleted() == module.getSuccess()) {
            Logger2.logValues("MigrationSuccessAdapter", "refresh all success, success num:", module.getSuccess());
            holder.getPrintView().setVisibility(View.GONE);
            holder.getSizeView()
                .setText(formatSelectedSize(module.getSuccess(), module.getRealSize(), module));
            holder.getStatusView().setVisibility(View.VISIBLE);
            holder.getStatusView()
                .setImageDrawable(resources.getDrawable(DrawableIds.finish));
        }
    }

    /**
     * For modules not flagged normal: logic names CloneUtil does not support get size text for a
     * count of 1; supported names with total equal to success fall back to the full-success
     * display, and otherwise the count is the failed number. Example: total 10 and success 7 pass
     * 3 to formatSelectedSize.
     */
    public final void refreshHalfFinishState(ViewHolder holder, ProgressModule module) {
        holder.getPrintView().setVisibility(View.GONE);
        holder.getStatusView().setVisibility(View.GONE);
        holder.getClickArea().setOnClickListener(null);
        int failNum = module.getTotal() - module.getSuccess();
        if (!CloneUtil.isSupportedLogicName(module.getLogicName())) {
            holder.getSizeView().setText(formatSelectedSize(1, module.getRealSize(), module));
        } else {
            Logger2.logValues("MigrationSuccessAdapter", "refreshHalfFinishView total:", module.getTotal(), " success:", module.getSuccess());
            if (module.getTotal() == module.getSuccess()) {
                refreshNormalFinishState(holder, module);
            } else {
                holder.getSizeView().setText(formatSelectedSize(failNum, module.getRealSize(), module));
            }
        }
    }

    /**
     * Builds the plural count-and-size string. Types 510 and 507 add the static wechatRecordSize,
     * so realSize 1000 bytes with a record size of 200 bytes shows a formatted 1200 bytes. When
     * DataCache reports the wechat record enabled for the logic name, only the module's own size
     * is returned, with no count, and the realSize argument is ignored.
     */
    public final String formatSelectedSize(int number, long realSize, ProgressModule module) {
        int logicType = module.getType();
        if (logicType == 510 || logicType == 507) {
            long size = realSize + MigrationSuccessAdapter.wechatRecordSize;
            // number both picks the plural form and fills the count placeholder.
            return resources.getQuantityString(StringIds.clone_selected_num_size, number, number, Formatter.formatFileSize(context, size));
        }
        if (DataCache.getInstance().isWechatRecordEnabled(module.getLogicName())) {
            return Formatter.formatFileSize(context, module.getRealSize());
        }
        return resources.getQuantityString(StringIds.clone_selected_num_size, number, number,
            Formatter.formatFileSize(context, realSize));
    }

    /**
     * Shows the finish icon and removes any click listener; supported logic names show the success
     * count and size, others a plain completed message. Also reached from refreshHalfFinishState
     * when total equals success.
     */
    public final void refreshNormalFinishState(ViewHolder holder, ProgressModule module) {
        holder.getPrintView().setVisibility(View.GONE);
        holder.getStatusView().setVisibility(View.VISIBLE);
        holder.getStatusView().setImageDrawable(resources.getDrawable(DrawableIds.finish));
        holder.getClickArea().setOnClickListener(null);
        int successNum = module.getSuccess();
        Logger2.logValues("MigrationSuccessAdapter", "refreshNormalFinishView successNum : ", successNum, " RealSize : ", module.getRealSize());
        if (CloneUtil.isSupportedLogicName(module.getLogicName())) {
            holder.getSizeView().setText(formatSelectedSize(successNum, module.getRealSize(), module));
        } else {
            holder.getSizeView().setText(resources.getString(StringResources.completed_msg));
        }
    }

    /**
     * Writes the aggregated counts onto the title row: success and completed always, total only
     * for type 523, where it replaces the member count set in updateGroupTotals. Normal titles
     * also store their member list in ProgressModuleCache, keyed by the title type.
     */
    public final void applyGroupResult(ProgressModule titleModule, List<ProgressModule> groupModules, int successCount,
        int activeCount) {
        if (titleModule.getType() == 523) {
            titleModule.setTotal(activeCount);
        }
        titleModule.setSuccess(successCount);
        titleModule.setCompleted(activeCount);
        if (titleModule.isNormal()) {
            ProgressModuleCache.getInstance().putPrimaryModules(titleModule.getType(), groupModules);
        }
        Logger2.e("MigrationSuccessAdapter", "refreshAppGroupModule final state: ", titleModule.getState());
    }

    /**
     * Sets total to the member count, sums success and active counts with rules chosen by the
     * title type, and hands them to applyGroupResult. Types 523, 524 and 525 count item totals of
     * normal members as success and every member's total as active; type 500 does the same but
     * skips the "contactFA" member.
     */
    public final void updateGroupTotals(ProgressModule titleModule, List<ProgressModule> groupModules) {
        if (titleModule == null) {
            return;
        }
        titleModule.setTotal(groupModules.size());
        int total;
        int success = 0;
        int completed = 0;
        // Type 502 sums every member's success, and accumulateCount adds success when the title is
        // normal, totals otherwise. Since fillGroups marks its titles normal, both sums match, so
        // refreshSuccessState shows the finish state.
        if (titleModule.getType() == 502) {
            for (ProgressModule module : groupModules) {
                success += module.getSuccess();
                completed = accumulateCount(titleModule, completed, module);
            }
            total = completed;
        } else if (titleModule.getType() == 523) {
            // Example: member A normal with total 5 and B not normal with total 2 give success 5
            // and active 7, so refreshSuccessState leaves the row as it was.
            for (ProgressModule module : groupModules) {
                if (module.isNormal()) {
                    success += module.getTotal();
                }
                completed += module.getTotal();
            }
            total = completed;
        } else if (titleModule.getType() == 500) {
            for (ProgressModule module : groupModules) {
                if ("contactFA".equals(module.getLogicName())) {
                    continue;
                }
                if (module.isNormal()) {
                    success += module.getTotal();
                }
                completed += module.getTotal();
            }
            total = completed;
        } else if (titleModule.getType() == 524
                || titleModule.getType() == 525) {
            for (ProgressModule module : groupModules) {
                if (module.isNormal()) {
                    success += module.getTotal();
                }
                completed += module.getTotal();
            }
            total = completed;
        } else {
            // Default rule counts members one each: two members, one normal, give success 1 and
            // active 2.
            for (ProgressModule module : groupModules) {
                if (module.isNormal()) {
                    success++;
                }
                completed++;
            }
            total = completed;
        }
        applyGroupResult(titleModule, groupModules, success, total);
    }

    /**
     * Adds the member's success when the title is normal, else its total, to the running count.
     */
    public final int accumulateCount(ProgressModule title, int total, ProgressModule module) {
        if (title.isNormal()) {
            return total + module.getSuccess();
        }
        return total + module.getTotal();
    }

    /**
     * Turns off the arrow image's own click handling so a tap is handled by the row's listener; a
     * null view is ignored.
     */
    public final void disableClick(ImageView imageView) {
        if (imageView != null) {
            imageView.setOnClickListener(null);
            imageView.setClickable(false);
            imageView.setFocusable(false);
        }
    }

    /**
     * The title layout must contain a cata_name TextView; the row stays non-clickable.
     */
    public final void bindTitleView(View view, String title) {
        view.setClickable(false);
        ((TextView) ViewUtils.findChildView(view, ResourceIds.cata_name)).setText(title);
    }

    /**
     * Carries what a row click needs; the context is held through a WeakReference, so the listener
     * does not keep it from being collected.
     */
    public static class ItemClickListener implements View.OnClickListener {
        public WeakReference<Context> contextRef;

        public boolean normal;

        public String groupName;

        public int groupType;

        public long recordId;

        public ItemClickListener(Context context, boolean normal, String groupName, int groupType, long recordId) {
            contextRef = new WeakReference<>(context);
            this.normal = normal;
            this.groupName = groupName;
            this.groupType = groupType;
            this.recordId = recordId;
        }

        /**
         * Ignores fast repeated taps and clicks after the context is gone. Type 510 opens the app
         * detail screen with the static wechatRecordSize and the record id; any other type opens
         * the completion list with the normal flag, the display name and the type as extras.
         */
        @Override
        public void onClick(View view) {
            Logger2.logValues("MigrationSuccessAdapter", "onClick module is ", this.groupName);
            if (ClickUtils.isFastClick()) {
                Logger2.w("MigrationSuccessAdapter", "fast click return");
                return;
            }
            if (contextRef == null) {
                Logger2.w("MigrationSuccessAdapter", "refContext is null return");
                return;
            }
            Context context = contextRef.get();
            if (null == context) {
                Logger2.w("MigrationSuccessAdapter", "context is null return");
                return;
            }
            if (groupType == 510) {
                Intent aIntent = new Intent(context, AddAndUpdateAppDetailActivity.class);
                aIntent.putExtra("wechat_record_size", getWechatRecordSize());
                aIntent.putExtra("migrate_record_id", recordId);
                SafeActivityUtils.startActivitySafely(context, aIntent, "MigrationSuccessAdapter");
            } else {
                Intent intent = new Intent(context, MigrationCompleteListActivity.class);
                intent.putExtra("clickGroupIsNormal", normal);
                intent.putExtra("clickGroupName", groupName);
                intent.putExtra("clickGroupType", groupType);
                SafeActivityUtils.startActivitySafely(context, intent, "MigrationSuccessAdapter");
            }
        }
    }

    /**
     * Lays out internal-storage modules, then SD modules. The internal-storage title is added only
     * when an SD section also exists and there is something internal to show, normal modules or
     * the otherFile module placed later; the SD title precedes SD modules whenever there are any.
     * Example: two normal and one SD module give [internalTitle, N1, N2, sdTitle, S1]; with no SD
     * modules there is no title.
     */
    public final List<ProgressModule> buildGroupList(List<ProgressModule> normalModules,
            List<ProgressModule> sdModules) {
        List<ProgressModule> list = new ArrayList<>();
        if ((normalModules.size() > 0 || otherFileModule != null) && sdModules.size() > 0) {
            ProgressModule normalTitle = new ProgressModule();
            normalTitle.setType(509);
            normalTitle.setDisplayNameStrId(StringResources.internal_storage);
            list.add(normalTitle);
        }
        if (normalModules.size() > 0) {
            list.addAll(normalModules);
        }
        if (sdModules.size() > 0) {
            ProgressModule sdTitle = new ProgressModule();
            sdTitle.setType(509);
            sdTitle.setDisplayNameStrId(StringResources.clone_sd_card_alias);
            list.add(sdTitle);
            list.addAll(sdModules);
        }
        return list;
    }
}
