/*
 * Turns a flat list of progress modules into the rows of a result list, then draws each row with
 * counts, sizes and status icons. setData sorts the modules by storage (an "_sd" logic-name
 * suffix) and by outcome. It builds a success list and a failure list, each given storage title
 * rows when both storages are present. It then runs buildGroups over each list, which folds
 * modules of certain types into one header row per type and appends the rest as they are. The rows
 * land in allModules, which getCount, getItem and getView read; the same pass fills
 * ProgressModuleCache with each header's sub-modules and adds to totalSuccessSize.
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
import android.widget.TextView;

import app.backup2.FailListCache;
import app.backup2.ProgressModuleCache;
import app.backup2.SpaceCache;
import app.log.Logger2;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.StringResources;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import app.util2.ClickUtils;
import app.util2.SafeActivityUtils;
import app.util3.EmptyChecks;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.clone.activity.receiver.MigrationCompleteListActivity;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.model.ProgressModule;
import com.huawei.android.common.widget.DividingLineView;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class MigrationCompleteAdapter extends BaseAdapter {
    private static final String TAG = "MigrationCompleteAdapter";

    /**
     * Rows in display order: storage titles (type 509), headers made by the add*Group methods, and
     * single modules. getView and the divider logic index straight into it.
     */
    private List<ProgressModule> allModules = new ArrayList<>(16);

    private Context context;

    /**
     * Non-group modules stored internally that fully succeeded, or the success half of a split.
     * Group-type modules always land in the internal lists, whatever their logic name.
     */
    private List<ProgressModule> internalNormalModules = new ArrayList<>(16);

    /**
     * Internal modules with no success at all, the failure half of a split, and every failed
     * group-type module.
     */
    private List<ProgressModule> internalFailModules = new ArrayList<>(16);

    /**
     * Modules whose logic name ends in "_sd", split by outcome the same way as the internal lists.
     */
    private List<ProgressModule> sdNormalModules = new ArrayList<>(16);

    private List<ProgressModule> sdFailModules = new ArrayList<>(16);

    /**
     * getTotalSize returns this. resetGroupState leaves it untouched, so it keeps adding over both
     * buildGroups passes.
     */
    private long totalSuccessSize = 0;

    private Resources resources;

    /**
     * Header rows for the current buildGroups pass, one per folded type. The add*Group methods
     * create them on first need, and resetGroupState nulls them so the failure pass makes its own
     * headers.
     */
    private ProgressModule normalFileGroup = null;

    private ProgressModule normalAppGroup = null;

    private ProgressModule mediaGroup = null;

    private ProgressModule type523Group = null;

    private ProgressModule type500Group = null;

    private ProgressModule type524Group = null;

    private ProgressModule type525Group = null;

    /**
     * The module whose logic name is "otherFile". initModules keeps it out of all four lists, and
     * finishTotals inserts it during the success pass only.
     */
    private ProgressModule otherFileModule;

    // 正常文件组是否计算过（已经在列表里）
    private boolean hasNormalFileGroup = false;

    private boolean hasType508Group = false;

    // 媒体文件组是否计算过
    private boolean hasMediaGroup = false;

    /**
     * Each has* flag means the matching header is already in allModules for this pass, so later
     * modules of that type only add to its size.
     */
    private boolean hasType523Group = false;

    private boolean hasType500Group = false;

    private boolean hasType524Group = false;

    private boolean hasType525Group = false;

    // 正常文件组总大小
    private long normalFileSize = 0;

    /**
     * Running sums behind each header's realSize. Each add*Group call adds one member and writes
     * the new sum back to the header.
     */
    private long type508Size = 0;

    // 媒体文件组总大小
    private long mediaSize = 0;

    private long type523Size = 0;

    private long type500Size = 0;

    private long type524Size = 0;

    private long type525Size = 0;

    /**
     * With a null context, context and resources stay null, and every binding path in getView
     * reads them.
     */
    public MigrationCompleteAdapter(Context context) {
        if (context == null) {
            return;
        }

        this.context = context;
        resources = context.getResources();
    }

    @Override
    public int getCount() {
        return allModules.size();
    }

    @Override
    public Object getItem(int position) {
        return allModules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProgressModule progressModule = allModules.get(position);

        // createViewHolder may replace convertView with a newly inflated view. The AtomicReference
        // hands that view back alongside the ViewHolder it returns.
        AtomicReference<View> reference = new AtomicReference<>(convertView);
        String name;
        // Type 509 marks the storage title rows made by buildDisplayList. They get a fresh layout
        // each time, with no parent and no ViewHolder tag set here.
        if (progressModule.getType() == 509) {
            convertView = View.inflate(context, LayoutIds.frag_app_list_title, null);
            // SpaceCache resolves the shown name from the logic name and the module's string
            // resource.
            name = SpaceCache.getModuleDisplayName(progressModule.getLogicName(), context.getString(progressModule.getDisplayNameStrId()));
            bindTitleItem(convertView, name);
        } else {
            ViewHolder viewHolder;
            viewHolder = createViewHolder(reference, parent);
            convertView = reference.get();
            name = SpaceCache.getModuleDisplayName(progressModule.getLogicName(), context.getString(progressModule.getDisplayNameStrId()));
            bindGroupItem(convertView, viewHolder, progressModule, name, position);
        }
        return convertView;
    }

    /**
     * Reuses a recycled row only when it carries a tag, so a title row passed back by the list is
     * replaced with a fresh item layout. The visibility defaults after the if run on every call,
     * because a recycled row keeps whatever its last binding left.
     */
    private ViewHolder createViewHolder(AtomicReference<View> reference, ViewGroup parent) {
        View convertView = reference.get();
        ViewHolder viewHolder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(context).inflate(LayoutIds.act_exe_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iconView = (ImageView) ViewUtils.findChildView(convertView, ResourceIds.iv_icon);
            viewHolder.moduleView = ViewUtils.findChildView(convertView, ResourceIds.module);

            viewHolder.dividerView = (DividingLineView) convertView.findViewById(ResourceIds.ll_item_left_divider);
            viewHolder.moduleNameView = (TextView) ViewUtils.findChildView(convertView, ResourceIds.module_tx);

            // The progress view id depends on WidgetBuilder.isEmui50(), and resetItemView branches
            // on the same check.
            if (WidgetBuilder.isEmui50()) {
                viewHolder.progressBar = convertView.findViewById(ResourceIds.progressBar_app);
            } else {
                viewHolder.progressBar = convertView.findViewById(ResourceIds.iv_progress_bar);
            }
            viewHolder.leftStatusView = (ImageView) ViewUtils.findChildView(convertView, ResourceIds.iv_status_left);
            viewHolder.statusView = (ImageView) ViewUtils.findChildView(convertView, ResourceIds.iv_status);
            viewHolder.statusTextView = (TextView) ViewUtils.findChildView(convertView, ResourceIds.module_print);
            // Only at a font scale of exactly 3.2 is the status text capped to two lines with a
            // trailing ellipsis.
            if (UiUtil.getFontScale(context) == 3.2F) {
                viewHolder.statusTextView.setMaxLines(2);
                viewHolder.statusTextView.setEllipsize(TextUtils.TruncateAt.END);
            }
            // 取消
            viewHolder.cancelView = (TextView) ViewUtils.findChildView(convertView, ResourceIds.tv_cancel);
            viewHolder.printView = (TextView) ViewUtils.findChildView(convertView, ResourceIds.module_restore_state);
            viewHolder.restoreTextView = (HwTextView) ViewUtils.findChildView(convertView, ResourceIds.module_restore_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.moduleView.setVisibility(View.VISIBLE);
        viewHolder.statusTextView.setVisibility(View.VISIBLE);
        viewHolder.printView.setVisibility(View.GONE);
        viewHolder.restoreTextView.setVisibility(View.GONE);

        DisplayMetrics metrics2 = UiUtil.getDisplayMetrics2(context);
        // Caps the cancel label at a third of the screen width, e.g. 360 px on a 1080 px wide
        // display.
        viewHolder.cancelView.setMaxWidth(metrics2.widthPixels / 3);
        reference.set(convertView);

        return viewHolder;
    }

    private void bindTitleItem(View convertView, String name) {
        // Title rows take no clicks and show only the resolved name.
        convertView.setClickable(false);
        TextView title = (TextView) ViewUtils.findChildView(convertView, ResourceIds.cata_name);
        title.setText(name);
    }

    /**
     * bindModule first sets the status line from the module's own outcome, and the type checks
     * below may then redraw it. Types 523, 510, 518, 524 and 525 take the arrow layout, and types
     * 502 and 500 take the plain one; both redraw the line from completed versus success.
     * Afterwards the divider is set from the row's position.
     */
    private void bindGroupItem(View v, ViewHolder viewHolder, ProgressModule module, String name, int position) {
        v.setClickable(false);
        // Clears any listener left from a recycled row before the type checks decide whether this
        // row gets one.
        viewHolder.moduleView.setOnClickListener(null);
        viewHolder.moduleNameView.setText(name);
        viewHolder.iconView.setImageResource(module.getDrawableId());
        BaseActivity.setViewMirroring(viewHolder.iconView, ViewUtils.isRecoverableErrorCode(module.getType()));

        bindModule(viewHolder, module);

        if (isClickableModule(module)) {
            bindArrowItem(viewHolder, module);
            // Among the arrow types, only 510 and 518 open the detail screen.
            if (module.getType() == 510 || module.getType() == 518) {
                // The left arrow is made neither clickable nor focusable, so it does not take the
                // tap itself.
                disableClick(viewHolder.leftStatusView);
                v.setClickable(true);
                viewHolder.moduleView.setOnClickListener(new GroupClickListener(context, module.isNormal(), name, module.getType()));
            }
        } else if (module.getType() == 502) {
            bindPlainItem(viewHolder, module);
            viewHolder.moduleView.setOnClickListener(null);
        } else if (module.getType() == 500) {
            bindPlainItem(viewHolder, module);
            viewHolder.moduleView.setOnClickListener(null);
        } else if (BackupObject.isMediaModuleExceptWechatRecord(module.getLogicName())) {
            if (!module.isNormal() && FailListCache.getInstance().hasFailedMedia(module.getLogicName())) {
                disableClick(viewHolder.leftStatusView);
                v.setClickable(true);
                viewHolder.moduleView.setOnClickListener(new GroupClickListener(context, module.isNormal(), name, module.getType()));
                viewHolder.statusView.setVisibility(View.VISIBLE);
                viewHolder.statusView.setImageDrawable(resources.getDrawable(DrawableIds.list_arrow_gray));
            }
        } else {
            Logger2.log(TAG, "other type");
        }

        updateDividerVisibility(viewHolder, position);
    }

    private void updateDividerVisibility(ViewHolder viewHolder, int position) {
        // With rows [title, A, B, title, C], getFirstGroupEnd is 3, so B (position 2) and C
        // (position 4) get no divider and A does.
        if ((position == getCount() - 1) || position == getFirstGroupEnd() - 1) { // 最后一个和第一组末尾，下面不显示分隔线
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null-safe, since the left status view is looked up by id and may be absent from the layout.
     */
    private void disableClick(ImageView leftStatusView) {
        if (leftStatusView != null) {
            leftStatusView.setOnClickListener(null);
            leftStatusView.setClickable(false);
            leftStatusView.setFocusable(false);
        }
    }

    /**
     * Only 510 and 518 show the left arrow. The right-hand icon and cancel label are hidden before
     * bindCompletedState, which may show the finish icon again.
     */
    private void bindArrowItem(ViewHolder viewHolder, ProgressModule module) {
        if (module.getType() == 510 || module.getType() == 518) {
            viewHolder.leftStatusView.setVisibility(View.VISIBLE);
            viewHolder.leftStatusView.setImageResource(DrawableIds.list_arrow_gray);
        }
        viewHolder.statusView.setVisibility(View.GONE);
        viewHolder.cancelView.setVisibility(View.GONE);

        bindCompletedState(viewHolder, module);
        resetItemView(viewHolder.progressBar);
    }

    private void bindCompletedState(ViewHolder viewHolder, ProgressModule module) {
        // When completed equals success, the line shows the success count with the finish icon.
        // Otherwise it shows the difference; e.g. completed 5 and success 3 gives 2 with the
        // module's realSize.
        if (module.getCompleted() == module.getSuccess()) {
            viewHolder.cancelView.setVisibility(View.GONE);
            viewHolder.statusTextView.setText(formatSelectedSummary(module.getSuccess(), module.getRealSize()));
            viewHolder.statusView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setImageDrawable(resources.getDrawable(DrawableIds.finish));
        } else {
            viewHolder.statusView.setVisibility(View.GONE);
            int failCount = module.getCompleted() - module.getSuccess();
            viewHolder.statusTextView.setText(formatSelectedSummary(failCount, module.getRealSize()));
        }
    }

    /**
     * The count both picks the plural form and fills the first format argument. The byte count is
     * shown through Formatter.formatFileSize.
     */
    private String formatSelectedSummary (int size, long sizeCount) {
        return this.resources.getQuantityString(StringIds.clone_selected_num_size, size, size,
            Formatter.formatFileSize(this.context, sizeCount));
    }

    /**
     * Same as bindArrowItem but with all three status icons hidden first, so no arrow is shown.
     */
    public void bindPlainItem(ViewHolder viewHolder, ProgressModule module) {
        viewHolder.leftStatusView.setVisibility(View.GONE);
        viewHolder.statusView.setVisibility(View.GONE);
        viewHolder.cancelView.setVisibility(View.GONE);

        bindCompletedState(viewHolder, module);
        resetItemView(viewHolder.progressBar);
    }

    /**
     * Off EMUI 5.0, the progress view also drops its animation and tag; on both paths it ends up
     * hidden.
     */
    private void resetItemView(View progress) {
        if (!WidgetBuilder.isEmui50()) {
            progress.clearAnimation();
            progress.setTag(null);
        }

        progress.setVisibility(View.GONE);
    }

    /**
     * Decides which rows get the arrow layout in bindGroupItem. It does not by itself attach a
     * listener.
     */
    private boolean isClickableModule(ProgressModule module) {
        return module.getType() == 523 || module.getType() == 510
            || module.getType() == 518 || module.getType() == 524
            || module.getType() == 525 ? true : false;
    }

    public long getTotalSize() {
        return totalSuccessSize;
    }

    /**
     * A null list is ignored. The success pass must run before the failure pass: success rows then
     * precede failure rows in allModules, and the otherFile module is placed while only success
     * rows exist. stickySize is only logged.
     */
    public void setData(List<ProgressModule> progressModules, long stickySize) {
        if (progressModules == null) {
            return;
        }

        Logger2.logParts(TAG, "Set data in migrationCompleteAdapter. ", stickySize);

        initModules(progressModules);

        List<ProgressModule> successModules = buildDisplayList(internalNormalModules, sdNormalModules);
        buildGroups(successModules, true);

        List<ProgressModule> failModules = buildDisplayList(internalFailModules, sdFailModules);
        buildGroups(failModules, false);

    }

    /**
     * Group types (507, 508, 502, 523, 500) skip the storage split, and every other module is
     * routed by its logic-name suffix.
     */
    private void initModules(List<ProgressModule> progressModules) {
        Logger2.log(TAG, "initSuccessAndFailModules");
        for (ProgressModule module : progressModules) {
            if ("otherFile".equals(module.getLogicName())) {
                otherFileModule = module;
                continue;
            }

            if (isGroupType(module.getType())) {
                classifyGroupModule(module);
            } else {
                sortByStorage(module);
            }
        }
    }

    /**
     * Example: a failed module with total 4 and success 3 is split, its success copy going to the
     * success list and its remainder to the failure list. With success 0 it goes to the failure
     * list unchanged.
     */
    private void sortByStorage(ProgressModule module) {
        boolean isSd = module.getLogicName().endsWith("_sd");

        List<ProgressModule> successList = isSd ? sdNormalModules : internalNormalModules;
        List<ProgressModule> failList = isSd ? sdFailModules : internalFailModules;

        if (module.isNormal()) {
            successList.add(module);
        } else {
            if (module.getSuccess() == 0) {
                failList.add(module);
            } else {
                ProgressModule[] pairs = splitSuccessModule(module);

                successList.add(pairs[0]);
                failList.add(pairs[1]);
            }
        }
    }

    /**
     * A failed 502 or 500 with some success is added to both internal lists as the same object.
     * Both passes then see it, and for 502 addMediaGroup takes the success share in one pass and
     * the remainder in the other.
     */
    private void classifyGroupModule(ProgressModule module) {
        if (module.isNormal()) {
            internalNormalModules.add(module);
        } else {
            internalFailModules.add(module);
            // 部分成功的也放入成功列表
            if ((module.getType() == 502 || module.getType() == 500) && module.getSuccess() != 0) {
                internalNormalModules.add(module);
            }
        }
    }

    /**
     * Example for a non-media module with realSize 1000, total 4 and success 3: the success copy
     * gets total 3 and realSize 750. The failure copy gets realSize 250 and otherwise whatever the
     * copy constructor carries over.
     */
    private ProgressModule[] splitSuccessModule(ProgressModule module) {
        Logger2.log(TAG, "splitPartSuccessModule");
        ProgressModule[] moduleArray = new ProgressModule[2];

        ProgressModule successModule = new ProgressModule(module);
        successModule.setSuccess(module.getSuccess());
        // 对于部分成功的，Total改为success
        successModule.setTotal(module.getSuccess());
        successModule.setNormal(true);
        // 计算RealSize
        successModule.setRealSize(calculateSuccessSize(module));

        ProgressModule failModule = new ProgressModule(module);
        failModule.setNormal(false);
        // 计算RealSize
        failModule.setRealSize(module.getRealSize() - successModule.getRealSize());

        moduleArray[0] = successModule;
        moduleArray[1] = failModule;
        return moduleArray;
    }

    /**
     * Walks moduleList in order and appends to allModules. Each folded type puts one header where
     * its first member appears and collects its members into a per-type list instead of rows.
     * Anything else, including 509 titles, is appended as its own row. Returns how many rows this
     * pass added.
     */
    private int buildGroups(List<ProgressModule> moduleList, boolean isSuccessModule) {
        List<ProgressModule> normalFileModules = new ArrayList<>(16);
        List<ProgressModule> optimizationModules = new ArrayList<>(16);
        List<ProgressModule> mediaModules = new ArrayList<>(16);
        List<ProgressModule> type500Modules = new ArrayList<>(16);
        List<ProgressModule> type523Modules = new ArrayList<>(16);
        List<ProgressModule> type524Modules = new ArrayList<>(16);
        List<ProgressModule> type525Modules = new ArrayList<>(16);

        // 每次重新构造时重置所有中间状态
        resetGroupState();

        // stickySize sums each module's realSize for this pass, except type 502. A 502 adds its
        // success share in the success pass and nothing in the failure pass.
        long stickySize = 0;
        int groupCount = 0;

        for (ProgressModule progressModule : moduleList) {
            if (progressModule.getType() == 507) {
                groupCount = addNormalFileGroup(isSuccessModule, groupCount, progressModule);
                normalFileModules.add(progressModule);
                stickySize += progressModule.getRealSize();
            } else if (progressModule.getType() == 508) {
                groupCount = addType508Group(isSuccessModule, groupCount, progressModule);
                stickySize += progressModule.getRealSize();
                optimizationModules.add(progressModule);
            } else if (progressModule.getType() == 502) {
                groupCount = addMediaGroup(isSuccessModule, groupCount, progressModule);
                stickySize += getSizeContribution(isSuccessModule, progressModule);
                mediaModules.add(progressModule);
            } else if (progressModule.getType() == 523) {
                groupCount = addType523Group(isSuccessModule, groupCount, progressModule);
                stickySize += progressModule.getRealSize();
                type523Modules.add(progressModule);
            } else if (progressModule.getType() == 500) {
                groupCount = addAppGroup(isSuccessModule, groupCount, progressModule);
                stickySize += progressModule.getRealSize();
                type500Modules.add(progressModule);
            } else if (progressModule.getType() == 524) {
                groupCount = addType524Group(isSuccessModule, groupCount, progressModule);
                stickySize += progressModule.getRealSize();
                type524Modules.add(progressModule);
            } else if (progressModule.getType() == 525) {
                groupCount = addType525Group(isSuccessModule, groupCount, progressModule);
                stickySize += progressModule.getRealSize();
                type525Modules.add(progressModule);
            } else {
                stickySize += progressModule.getRealSize();
                ++groupCount;
                addSingleModule(isSuccessModule, progressModule);
            }
        }

        // Header counts are filled only after the loop, once each per-type member list is
        // complete.
        finishTotals(isSuccessModule, stickySize);

        updateGroupsQuad(normalFileModules, optimizationModules, mediaModules, type500Modules);
        updateGroupsTriple(type523Modules, type524Modules, type525Modules);

        return groupCount;
    }

    /**
     * Clears only per-pass header state. allModules, totalSuccessSize and the four storage lists
     * are left as they are.
     */
    private void resetGroupState() {
        normalFileGroup = null;
        normalAppGroup = null;
        mediaGroup = null;
        type523Group = null;
        type500Group = null;
        type524Group = null;
        type525Group = null;
        hasNormalFileGroup = false;
        hasType508Group = false;
        hasMediaGroup = false;
        hasType523Group = false;
        hasType500Group = false;
        hasType524Group = false;
        hasType525Group = false;
        normalFileSize = 0;
        type508Size = 0;
        mediaSize = 0;
        type523Size = 0;
        type500Size = 0;
        type524Size = 0;
        type525Size = 0;
    }

    /**
     * 524 and 525 are not listed here, so they are split by storage in initModules yet still
     * folded into headers by buildGroups.
     */
    private boolean isGroupType(int type) {
        return type == 508 || type == 507 || type == 502
            || type == 523 || type == 500;
    }

    /**
     * Example: two 507 modules of 100 and 250 bytes create one header on the first, and it ends
     * with realSize 350.
     */
    private int addNormalFileGroup(boolean isSuccessModule, int groupCount, ProgressModule progressModule) {
        if (!hasNormalFileGroup) {
            normalFileGroup = CloneUtil.createAppModule(true);
            normalFileGroup.setNormal(isSuccessModule);
            allModules.add(normalFileGroup);
            hasNormalFileGroup = true;
            ++groupCount;
        }
        normalFileSize += progressModule.getRealSize();
        normalFileGroup.setRealSize(normalFileSize);

        return groupCount;
    }

    /**
     * Same pattern for type 500: one header per pass, whose realSize is the running sum of its
     * members.
     */
    private int addAppGroup(boolean isSuccessModule, int groupCount, ProgressModule progressModule) {
        if (!hasType500Group) {
            type500Group = CloneUtil.createContactModule(false);
            type500Group.setNormal(isSuccessModule);
            allModules.add(type500Group);
            hasType500Group = true;
            ++groupCount;
        }
        type500Size += progressModule.getRealSize();
        type500Group.setRealSize(type500Size);
        return groupCount;
    }

    private int addType523Group(boolean isSuccessModule, int groupCount, ProgressModule progressModule) {
        if (!hasType523Group) {
            type523Group = CloneUtil.createRecordModule(false);
            type523Group.setNormal(isSuccessModule);
            allModules.add(type523Group);
            hasType523Group = true;
            ++groupCount;
        }
        type523Size += progressModule.getRealSize();
        type523Group.setRealSize(type523Size);

        return groupCount;
    }

    private int addType524Group(boolean isSuccessModule, int groupCount, ProgressModule progressModule) {
        if (!hasType524Group) {
            type524Group = CloneUtil.createGalleryModule(false);
            type524Group.setNormal(isSuccessModule);
            allModules.add(type524Group);
            hasType524Group = true;
            ++groupCount;
        }
        type524Size += progressModule.getRealSize();
        type524Group.setRealSize(type524Size);

        return groupCount;
    }

    private int addType525Group(boolean isSuccessModule, int groupCount, ProgressModule progressModule) {
        if (!hasType525Group) {
            type525Group = CloneUtil.createPhotoVideoModule(false);
            type525Group.setNormal(isSuccessModule);
            allModules.add(type525Group);
            hasType525Group = true;
            ++groupCount;
        }
        type525Size += progressModule.getRealSize();
        type525Group.setRealSize(type525Size);

        return groupCount;
    }

    /**
     * The header for type 508 members is kept in normalAppGroup, with its size in type508Size.
     */
    private int addType508Group(boolean isSuccessModule, int groupCount, ProgressModule progressModule) {
        if (!hasType508Group) {
            normalAppGroup = CloneUtil.createOptimizationModule(false);
            normalAppGroup.setNormal(isSuccessModule);
            allModules.add(normalAppGroup);
            hasType508Group = true;
            ++groupCount;
        }
        type508Size += progressModule.getRealSize();
        normalAppGroup.setRealSize(type508Size);

        return groupCount;
    }

    /**
     * Unlike the other headers, the size added depends on the pass. For realSize 1000, total 4 and
     * success 3 (non-media), the success pass adds 750 and the failure pass adds 250.
     */
    private int addMediaGroup(boolean isSuccessModule, int groupCount, ProgressModule progressModule) {
        if (!hasMediaGroup) {
            mediaGroup = CloneUtil.createSmsModule(false);
            mediaGroup.setNormal(isSuccessModule);
            allModules.add(mediaGroup);
            hasMediaGroup = true;
            ++groupCount;
        }
        if (isSuccessModule) {
            mediaSize += calculateSuccessSize(progressModule);
        } else {
            mediaSize += progressModule.getRealSize() - calculateSuccessSize(progressModule);
        }
        if (mediaGroup != null) {
            mediaGroup.setRealSize(mediaSize);
        }

        return groupCount;
    }

    /**
     * Appends the module as its own row. A media module (by that check), or any module in the
     * failure pass, is also cached on its own as secondary under its type.
     */
    private void addSingleModule(boolean isSuccessModule, ProgressModule progressModule) {
        allModules.add(progressModule);
        if (BackupObject.isMediaModuleExceptWechatRecord(progressModule.getLogicName()) || !isSuccessModule) {
            ProgressModuleCache.getInstance().putSecondaryModules(progressModule.getType(),
                new ArrayList<>(Arrays.asList(progressModule)));
        }
    }

    /**
     * Only the success pass counts a 502's size toward stickySize, and only its success share.
     */
    private long getSizeContribution(boolean isSuccessModule, ProgressModule progressModule) {
        if (isSuccessModule) {
            return calculateSuccessSize(progressModule);
        }
        return 0;
    }

    /**
     * Headers still null in this pass are skipped inside updateGroupCounts.
     */
    private void updateGroupsQuad(List<ProgressModule> normalFileModules, List<ProgressModule> optimizationModules,
                                  List<ProgressModule> mediaModules, List<ProgressModule> type500Modules) {
        updateGroupCounts(normalFileGroup, normalFileModules);
        updateGroupCounts(normalAppGroup, optimizationModules);
        updateGroupCounts(mediaGroup, mediaModules);
        updateGroupCounts(type500Group, type500Modules);
    }

    private void updateGroupsTriple(List<ProgressModule> type523Modules, List<ProgressModule> type524Modules,
        List<ProgressModule> type525Modules) {
        updateGroupCounts(type523Group, type523Modules);
        updateGroupCounts(type524Group, type524Modules);
        updateGroupCounts(type525Group, type525Modules);
    }

    /**
     * Only the success pass adds its stickySize to totalSuccessSize and places the otherFile
     * module.
     */
    private void finishTotals(boolean isSuccessModule, long stickySize) {
        if (isSuccessModule) {
            totalSuccessSize += stickySize;
            insertOtherFileModule(otherFileModule); // 成功终提示中，otherFile 文档直接加入成功列表
        }
    }

    /**
     * Sets the header's total to the member count, then derives success and completed by header
     * type. Type 502 sums member success and, per member, success for a success header or total
     * for a failure header. Types 523, 500, 524 and 525 sum member totals. Any other type counts
     * members, with success being the normal ones; e.g. 3 members, 2 normal, gives success 2 and
     * completed 3.
     */
    private void updateGroupCounts(ProgressModule groupModule, List<ProgressModule> subModules) {
        if (groupModule == null) {
            return;
        }
        groupModule.setTotal(subModules.size());
        int totalCount = 0;
        int successCount = 0;

        if (groupModule.getType() == 502) {
            for (ProgressModule module : subModules) {
                successCount += module.getSuccess();
                totalCount = accumulateCount(groupModule, totalCount, module);
            }
        } else if (groupModule.getType() == 523) {
            for (ProgressModule module : subModules) {
                if (module.isNormal()) {
                    totalSuccessSize += module.getTotal();
                }
                totalCount += module.getTotal();
            }
        } else if (groupModule.getType() == 500) {
            for (ProgressModule module : subModules) {
                // A "contactFA" member adds nothing to the counts, but it stays in the list handed
                // to the cache.
                if ("contactFA".equals(module.getLogicName())) {
                    continue;
                }
                if (module.isNormal()) {
                    totalSuccessSize += module.getTotal();
                }
                totalCount += module.getTotal();
            }
        } else if (groupModule.getType() == 524 || groupModule.getType() == 525) {
            for (ProgressModule module : subModules) {
                if (module.isNormal()) {
                    totalSuccessSize += module.getTotal();
                }
                totalCount += module.getTotal();
            }
        } else {
            for (ProgressModule module : subModules) {
                if (module.isNormal()) {
                    ++successCount;
                }
                ++totalCount;
            }
        }
        applyGroupCounts(groupModule, successCount, totalCount, subModules);
    }

    /**
     * Example: members with success/total 2/5 and 1/3 give 3 under a success header and 8 under a
     * failure header.
     */
    private int accumulateCount(ProgressModule groupModule, int totalCount, ProgressModule module) {
        return totalCount + (groupModule.isNormal() ? module.getSuccess() : module.getTotal());
    }

    private void applyGroupCounts(ProgressModule groupModule, int successCount, int totalCount,
        List<ProgressModule> subModules) {
        // For 523 only, the member-count total set earlier is replaced by the summed totals.
        if (groupModule.getType() == 523) {
            groupModule.setTotal(totalCount);
        }
        groupModule.setSuccess(successCount);
        groupModule.setCompleted(totalCount);

        // The members are cached under the header's type, as primary for a success header and
        // secondary for a failure one.
        if (groupModule.isNormal()) {
            ProgressModuleCache.getInstance().putPrimaryModules(groupModule.getType(), subModules);
        } else {
            ProgressModuleCache.getInstance().putSecondaryModules(groupModule.getType(), subModules);
        }
    }

    /**
     * Hides the progress view and left arrow first so a recycled row starts clean, then draws by
     * the module's normal flag.
     */
    private void bindModule(ViewHolder viewHolder, ProgressModule module) {
        resetItemView(viewHolder.progressBar);
        viewHolder.leftStatusView.setVisibility(View.GONE);
        if (module.isNormal()) {
            bindFinishedState(viewHolder, module);
        } else {
            bindIncompleteState(viewHolder, module);
        }
    }

    /**
     * For a supported logic name, the count is total minus success; e.g. total 5 and success 2
     * shows 3. A zero difference is drawn as finished. Unsupported names always show a count of 1
     * with the realSize.
     */
    private void bindIncompleteState(ViewHolder viewHolder, ProgressModule module) {
        viewHolder.cancelView.setVisibility(View.GONE);
        viewHolder.statusView.setVisibility(View.GONE);
        int count = module.getTotal() - module.getSuccess();
        if (CloneUtil.isSupportedLogicName(module.getLogicName())) {
            if ((module.getTotal() - module.getSuccess()) == 0) {
                bindFinishedState(viewHolder, module);
            } else {
                viewHolder.statusTextView.setText(formatSelectedSummary(count, module.getRealSize()));
            }
        } else {
            viewHolder.statusTextView.setText(formatSelectedSummary(1, module.getRealSize()));
        }
    }

    /**
     * Supported logic names show the success count with size. Others show only the completed
     * message, and their numbers go to the log.
     */
    private void bindFinishedState(ViewHolder viewHolder, ProgressModule module) {
        viewHolder.cancelView.setVisibility(View.GONE);
        viewHolder.statusView.setVisibility(View.VISIBLE);
        viewHolder.statusView.setImageDrawable(resources.getDrawable(DrawableIds.finish));
        viewHolder.moduleView.setOnClickListener(null);
        int successNum = module.getSuccess();
        if (CloneUtil.isSupportedLogicName(module.getLogicName())) {
            viewHolder.statusTextView.setText(formatSelectedSummary(successNum, module.getRealSize()));
        } else {
            viewHolder.statusTextView.setText(resources.getString(StringResources.completed_msg));
            Logger2.logParts(TAG, "successNum : ", successNum, " RealSize : ",
                module.getRealSize());
        }
    }

    /**
     * Caches the child views of one item layout. createViewHolder stores it as the row's tag for
     * reuse.
     */
    private static class ViewHolder {
        private ImageView iconView;

        private View moduleView;

        private DividingLineView dividerView;

        private TextView moduleNameView;

        private View progressBar;

        private TextView statusTextView;

        private TextView printView;

        private TextView cancelView;

        private HwTextView  restoreTextView;

        private ImageView leftStatusView;

        private ImageView statusView;
    }

    /**
     * Holds the context weakly, so a listener kept by a row view does not keep that context alive.
     */
    private static class GroupClickListener implements View.OnClickListener {
        private WeakReference<Context> contextRef;

        private boolean normal;

        private String groupName;

        private int groupType;

        public GroupClickListener(Context context, boolean isNormal, String groupName, int type) {
            contextRef = new WeakReference<>(context);
            this.normal = isNormal;
            this.groupName = groupName;
            groupType = type;
        }

        @Override
        public void onClick(View view) {
            Logger2.logParts(TAG, "onClick module is ", groupName);
            // Taps that ClickUtils reports as too quick are dropped before anything else runs.
            if (ClickUtils.isFastClick()) {
                return;
            }

            if (contextRef != null) {
                Context context = contextRef.get();
                if (context == null) {
                    return;
                }

                // The detail screen gets the group's outcome flag, shown name and type through
                // these extras.
                Intent intent = new Intent(context, MigrationCompleteListActivity.class);
                intent.putExtra("clickGroupIsNormal", normal);
                intent.putExtra("clickGroupName", groupName);
                intent.putExtra("clickGroupType", groupType);
                SafeActivityUtils.startActivitySafely(context, intent, TAG);
            }
        }
    }

    /**
     * Media modules use restoreSize. When that is 0 they fall back, as other modules always do, to
     * realSize scaled by success over total; e.g. 1000 * 3 / 4 = 750. A total of 0 gives 0, which
     * avoids the division.
     */
    private long calculateSuccessSize(ProgressModule progressModule) {
        long successSize = 0;
        if (BackupObject.isMediaModule(progressModule.getLogicName())) {
            successSize = progressModule.getRestoreSize();
            if (successSize == 0 && progressModule.getTotal() != 0) {
                Logger2.log(TAG, "restoreSize is 0, estimate success size");
                successSize = progressModule.getRealSize() * progressModule.getSuccess() / progressModule.getTotal();
            }
        } else {
            if (progressModule.getTotal() != 0) {
                successSize = progressModule.getRealSize() * progressModule.getSuccess() / progressModule.getTotal();
            }
        }
        return successSize;
    }

    /**
     * The module goes at the index of the row just before the first "_sd" module; buildDisplayList
     * puts the SD title directly before the SD modules. With no "_sd" row, it is appended at the
     * end.
     */
    private void insertOtherFileModule(ProgressModule otherFileModule) {
        Logger2.log(TAG, "Insert other file module to inner last");
        if (otherFileModule == null) {
            return;
        }
        int insertPos = allModules.size();
        for (int i = 0; i < allModules.size(); ++i) {
            ProgressModule module = allModules.get(i);
            if (module.getLogicName() != null && module.getLogicName().endsWith("_sd")) {
                // 插在 SD 卡标题之前
                insertPos = i - 1;
                break;
            }
        }
        allModules.add(insertPos, otherFileModule);
    }

    /**
     * The internal title appears only when SD modules exist and there are internal modules or an
     * otherFile module. For example, 2 internal and 0 SD modules give just the two modules, while
     * 0 internal, an otherFile module and 3 SD modules give [internal title, SD title, 3 SD
     * modules].
     */
    private List<ProgressModule> buildDisplayList(List<ProgressModule> internalFileModules,
        List<ProgressModule> sdCardModules) {
        int internalSize = internalFileModules.size();
        int sdCardSize = sdCardModules.size();
        List<ProgressModule> displayList = new ArrayList<>(internalSize + sdCardSize);

        if ((internalSize > 0 || otherFileModule != null) && sdCardSize > 0) {
            ProgressModule titleModule = new ProgressModule();
            titleModule.setType(509);
            titleModule.setDisplayNameStrId(StringResources.internal_storage);
            displayList.add(titleModule);
        }
        if (internalSize > 0) {
            displayList.addAll(internalFileModules);
        }
        if (sdCardSize > 0) {
            ProgressModule titleModule = new ProgressModule();
            titleModule.setType(509);
            titleModule.setDisplayNameStrId(StringResources.clone_sd_card_alias);
            displayList.add(titleModule);
            displayList.addAll(sdCardModules);
        }
        return displayList;
    }

    /**
     * Returns the index of the first 509 title after position 0, or the row count when there is
     * none. updateDividerVisibility hides the divider on the row above it.
     */
    private int getFirstGroupEnd() {
        if (EmptyChecks.isCollectionEmpty(allModules)) {
            return 0;
        }

        int firstGroupEnd = allModules.size();
        for (int i = 0; i < allModules.size(); i++) {
            if (allModules.get(i).getType() == 509 && i != 0) {
                firstGroupEnd = i;
                break;
            }
        }

        return firstGroupEnd;
    }
}
