/*
 * Feeds an expandable list of transfer modules. setModules first splits the incoming modules into
 * a phone-storage part and an SD-card part. It then either places each module as its own top-level
 * row or gathers it under a shared ModuleGroup, whose title module becomes the row and whose
 * module list becomes that row's children. modules and childLists are kept parallel, index for
 * index, and getGroupView and getChildView read them through that pairing. Subclasses supply the
 * state display (bindModuleView), the expand button (bindActionButton) and group headers
 * (bindGroupHeader). refreshData and resetAllStates walk both levels to move module states.
 */
package clone.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Space;
import android.widget.TextView;

import app.backup.util.ResourceUtil;
import app.backup2.SpaceCache;
import app.clone2.DataCache;
import app.log.Logger2;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.ui.ViewUtils;
import app.util3.EmptyChecks;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.model.ProgressModule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AbstractModuleAdapter extends CloneExpandableAdapter {

    private static final String TAG = "AbsExeAdapter";

    /**
     * Logic name that splitModules holds aside in otherFileModule instead of listing it;
     * buildModuleList still counts it when deciding whether a phone-storage header is needed.
     */
    private static final String MODULE_LOGIC_NAME_OTHERFILE = "otherFile";

    /** 显示的一级菜单，存放时，其中包括二级菜单的标题.二级菜单在childLists中 */
    public List<ProgressModule> modules = new ArrayList<>();

    /**
     * 显示的二级菜单，childLists的索引和modules的索引一一对应，前者是后者菜单包含的子菜单.
     * 如果modules里面是标题，childLists里面对应内容为空。
     */
    public List<List<ProgressModule>> childLists = new ArrayList<>();

    /** sdcard菜单 */
    public ProgressModule cloneSdGroup;

    /** 其他文件 */
    public ProgressModule otherFileModule;

    /**
     * Header row created by buildModuleList for the phone-storage section, built only when SD-card
     * modules exist as well.
     */
    public ProgressModule internalStorageGroup;

    public boolean sdCardMode = false;

    /**
     * Multiplier for the raw pixel text sizes set in getChildView; for example 15 * 2.0 gives a 30
     * px name.
     */
    public float density;

    /** 记录可以显示passed日志的项目 */
    public Set<String> markedKeys = new HashSet<>();

    /** 当前页面微信聊天记录是否显示 */
    public boolean hasWechatRecord = false;

    /** 用来管理分类显示 */
    public ModuleGroup[] groups = ModuleGroup.createGroups();

    /**
     * Unlike getChildView, this indexes childLists without range checks, so an out-of-range
     * position throws.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childLists.get(groupPosition).get(childPosition);
    }

    /**
     * Builds a child row by reusing the group row holder. Names of type 507 and 526 children come
     * from the app name; other names come from a string resource passed through SpaceCache.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
        View convertView, ViewGroup parent) {
        // 数组越界保护
        if (groupPosition > childLists.size() - 1) {
            return new Space(context);
        }
        List<ProgressModule> modules = childLists.get(groupPosition);
        if (childPosition > modules.size() - 1) {
            return new Space(context);
        }
        ProgressModule module = modules.get(childPosition);
        // The holder lookup receives the view inside an AtomicReference and convertView is reread
        // from it, so whatever view it leaves there is the one returned.
        AtomicReference<View> ar = new AtomicReference<>(convertView);
        GroupViewHolder holder = getGroupViewHolder(ar, parent);
        convertView = ar.get();
        if (module.getType() == 507
            || module.getType() == 526) {
            holder.nameText.setText(module.getAppName());
        }
        else {
            String moduleName = ResourceUtil.getStringById(context, module.getDisplayNameStrId());
            moduleName = SpaceCache.getModuleDisplayName(module.getLogicName(), moduleName);
            holder.nameText.setText(moduleName);
        }
        // Sizes are in raw pixels, so density scales them: with density 3 the name is 45 px and
        // the detail 39 px.
        holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15 * density);
        holder.printText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 13 * density);
        CloneUtil.setStartMargin(context, holder.leftItem, 56);
        bindModuleView(holder, module);
        if (hasWechatRecord) {
            // 展示微信聊天记录页面的时候，二级菜单需要显示分割线
            holder.divider.setVisibility(View.VISIBLE);
        }
        else {
            // Without the chat-record page, the divider is hidden only on the final child of the
            // last local group, which is the row just before a later 509 header (see
            // getLocalGroupCount).
            if (isLastChild && childPosition == getChildrenCount(groupPosition) - 1
                && groupPosition == getLocalGroupCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            }
            else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return modules.get(groupPosition);
    }

    /**
     * Type 509 rows, the section headers made in buildModuleList, get a freshly inflated title
     * layout with no holder reuse. Every other row reuses the shared holder, binds its name, icon,
     * divider and state, and then settles clickability.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        ProgressModule module = modules.get(groupPosition);
        String name = context.getString(module.getDisplayNameStrId());
        name = SpaceCache.getModuleDisplayName(module.getLogicName(), name);
        View viewTem;
        if (module.getType() == 509) {
            // 特殊显示
            viewTem = View.inflate(context, LayoutIds.frag_app_list_title, null);
            bindTitle(viewTem, name);
            return viewTem;
        }
        else {
            AtomicReference<View> ar = new AtomicReference<>(view);
            GroupViewHolder holder = getGroupViewHolder(ar, parent);
            viewTem = ar.get();
            // 是否可以点击
            viewTem.setClickable(true);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.nameText.setText(name);
            holder.icon.setImageResource(module.getDrawableId());
            ViewUtils.findChildView(viewTem, ResourceIds.progress_items).setVisibility(View.VISIBLE);
            holder.cancelText.setVisibility(View.VISIBLE);
            updateDivider(groupPosition, isExpanded, holder);
            bindModuleView(holder, module);
            // Rows that get an action button become non-clickable, except types 502 and 500, which
            // are made clickable again below.
            if (needsActionButton(module.getType(), groupPosition)) {
                bindActionButton(holder, module, isExpanded);
                viewTem.setClickable(false);
            }
            if (module.getType() == 502) {
                viewTem.setClickable(true);
            }

            if (module.getType() == 500) {
                viewTem.setClickable(true);
            }

            // Seeing the chat-record module turns on dividers for every child row in getChildView;
            // nothing in this class sets the flag back to false.
            if ("wechat_record".equals(module.getLogicName())) {
                hasWechatRecord = true;
            }
            BaseActivity.setViewMirroring(holder.icon,
                ViewUtils.isRecoverableErrorCode(module.getType()));
            return viewTem;
        }
    }

    public abstract void bindActionButton(GroupViewHolder holder, ProgressModule module,
        boolean isExpanded);

    /**
     * Called by resetModuleState for modules moved to state 16; isExpanded reports membership in
     * the same set.
     */
    public void markKey(String moduleLogicName) {
        markedKeys.add(moduleLogicName);
    }

    /**
     * 计算模块在其已展开分组中的位置，分组标题计为1
     */
    public int getModuleIndex(ProgressModule pm, ExpandableListView sc) {
        // Example: with the group expanded, children A, B, C and pm matching B, the result is 2
        // (header 1, A counted, then B found). A collapsed or childless group gives 0, and no
        // matching child gives the child count plus 1.
        int count = 0;
        if (pm == null) {
            return count;
        }
        int index = getGroupIndexByType(pm.getType());
        if (index < 0 || sc == null) {
            return count;
        }
        if (getChildrenCount(index) > 0 && sc.isGroupExpanded(index)) {
            count++;
            List<ProgressModule> list = childLists.get(index);
            for (ProgressModule m : list) {
                if (m.getLogicName().equals(pm.getLogicName())) {
                    return count;
                }
                count++;
            }
        }
        return count;
    }

    /**
     * 统计指定类型所在分组之前所有已展开分组的子项数量
     */
    public int getFlatOffset(int type, ExpandableListView sc) {
        // Collapsed groups add nothing. Example: groups 0 and 1 are expanded with 3 and 2 children
        // and the target sits at index 2, giving 5. An unknown type or a null list gives 0.
        int count = 0;
        int index = getGroupIndexByType(type);
        if (index < 0 || sc == null) {
            return count;
        }
        for (int i = 0; i < index; i++) {
            if (getChildrenCount(i) > 0 && sc.isGroupExpanded(i)) {
                count = count + getChildrenCount(i);
            }
        }
        return count;
    }

    /**
     * 根据类型查找一级菜单的位置，找不到时返回-1
     */
    public int getGroupIndexByType(int type) {
        // 507和508分别按510和518的类型查找
        if (type == 507) {
            type = 510;
        }

        if (type == 508) {
            type = 518;
        }
        // Only top-level rows in modules are searched, not children, and the first match wins.
        int index = -1;
        int count = modules.size();
        for (int i = 0; i < count; i++) {
            ProgressModule module = modules.get(i);
            if (type == module.getType()) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Counts top-level rows before the second section, ending at the first type-509 row at an
     * index above 0. Example: [509 header, A, B, 509 SD header, C] gives 3; with no later 509 row
     * the whole size is returned.
     */
    public final int getLocalGroupCount() {
        if (EmptyChecks.isCollectionEmpty(modules)) {
            return 0;
        }
        int realEnd = modules.size();
        for (int i = 0; i < modules.size(); i++) {
            if (modules.get(i).getType() == 509 && i != 0) {
                realEnd = i;
                break;
            }
        }
        return realEnd;
    }

    /**
     * The null check matters because setModules passes the title module of every group, and it is
     * still null for groups that were never loaded.
     */
    public final void applyRealSize(ProgressModule module, long size) {
        if (module != null) {
            module.setRealSize(size);
        }
    }

    /** 将模块拆分为手机存储和SD卡两部分，SD卡模块的logicName以“_sd”结尾 */
    public final List<ProgressModule> splitModules(List<ProgressModule> modules) {
        // Order within each part is kept. Every module needs a non-null logic name, since endsWith
        // is called on it.
        int size = modules.size();
        // 两个集合长度预分配,防止拷贝集合
        List<ProgressModule> groupedModules = new ArrayList<>(size);
        List<ProgressModule> childModules = new ArrayList<>(size);
        for (ProgressModule module : modules) {
            final String logicName = module.getLogicName();
            if (logicName.endsWith("_sd")) {
                childModules.add(module);
                continue;
            }
            if (AbstractModuleAdapter.MODULE_LOGIC_NAME_OTHERFILE.equals(logicName)) {
                otherFileModule = module;
                continue;
            }
            groupedModules.add(module);
        }
        return buildModuleList(groupedModules, childModules);
    }

    /**
     * @param groupedModules 分组的模块
     * @param childModules 子模块
     * @return 附带根模块的的大集合
     */
    public final List<ProgressModule> buildModuleList(List<ProgressModule> groupedModules,
        List<ProgressModule> childModules) {
        final String tag = TAG;
        Logger2.info(tag, "Get progressModules.");
        int groupCount = groupedModules.size();
        int childCount = childModules.size();

        // Result layout is [phone header, phone modules…, SD header, SD modules…]. The phone
        // header appears only when SD modules exist too, so with no SD modules the list is just
        // the phone modules. Example: 2 phone and 1 SD module give 5 entries; with only
        // otherFileModule and 1 SD module the list is [phone header, SD header, SD module].
        List<ProgressModule> pList = new ArrayList<>(groupCount + childCount);
        // 手机存储
        if ((groupCount > 0 || otherFileModule != null) && childCount > 0) {
            internalStorageGroup = new ProgressModule();
            internalStorageGroup.setType(509);
            internalStorageGroup.setDisplayNameStrId(StringResources.internal_storage);
            pList.add(internalStorageGroup);
        }
        // 添加分组后的手机存储数据
        if (groupCount > 0) {
            pList.addAll(groupedModules);
        }
        // 添加SD卡数据
        if (childCount > 0) {
            cloneSdGroup = new ProgressModule();
            cloneSdGroup.setType(509);
            cloneSdGroup.setDisplayNameStrId(StringResources.clone_sd_card_alias);
            pList.add(cloneSdGroup);
            pList.addAll(childModules);
        }
        return pList;
    }

    /**
     * Only states 10 and 15 change; every other state is left as it is. A module in state 15 with
     * nothing completed is cancelled, while one with progress moves to 16 and is marked in
     * markedKeys.
     */
    public final void resetModuleState(ProgressModule module) {
        switch (module.getState()) {
            case 10:
                Logger2.infoParts(TAG, "set module: ", module.getLogicName(),
                    " state from WAIT to CANCEL");
                module.setState(13);
                module.setNormal(false);
                break;
            case 15:
                if (module.getCompleted() == 0) {
                    Logger2.infoParts(TAG, "set module: ", module.getLogicName(),
                        " state from RECEIVING to CANCEL and completed is 0");
                    module.setState(13);
                    module.setNormal(false);
                }
                else {
                    // RECEIVING to WAIT_IMPORT. and mark it to show the
                    // passed log.
                    Logger2.infoParts(TAG, "set module: ", module.getLogicName(),
                        " state from RECEIVING to WAIT_IMPORT");
                    module.setNormal(false);
                    module.setState(16);
                    markKey(module.getLogicName());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 将等待中或接收中的模块（含子模块）调整为取消或等待导入状态
     */
    public void refreshData() {
        // Top-level rows include group title modules and section headers, so these go through the
        // same state check as the children.
        for (ProgressModule module : modules) {
            resetModuleState(module);
        }
        for (List<ProgressModule> children : childLists) {
            for (ProgressModule child : children) {
                resetModuleState(child);
            }
        }
    }

    /**
     * 重置所有模块（含子模块）的状态
     */
    public void resetAllStates() {
        // Sets state 12 unconditionally, including on headers and title modules.
        for (ProgressModule module : modules) {
            module.setState(12);
        }
        for (List<ProgressModule> children : childLists) {
            for (ProgressModule child : children) {
                child.setState(12);
            }
        }
    }

    /**
     * setModules files modules that pass this check under group slot 4 when their own type maps to
     * no group.
     */
    public final boolean isCloneSupported(ProgressModule pm) {
        return (pm.getType() == 503
            || pm.getType() == 505)
            && DataCache.getInstance().isSecondaryDexAvailable();
    }

    public boolean isExpanded(String logicName) {
        return markedKeys.contains(logicName);
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebinds every group, loaded or not, so bindGroupHeader must accept a null title module
        // with the default index 0.
        for (ModuleGroup mg : groups) {
            bindGroupHeader(mg.getTitleModule(), mg.getGroupIndex());
        }
        super.notifyDataSetChanged();
    }

    /**
     * Never true for a row without children. Types 502, 500, 523, 524, 525 and 518 qualify; 510
     * qualifies only when the primary info mode is not 2.
     */
    public final boolean needsActionButton(int type, int position) {
        if (getChildrenCount(position) <= 0) {
            return false;
        }
        if (type == 502) {
            return true;
        }
        else if (type == 500) {
            return true;
        }
        else if (type == 523) {
            return true;
        }
        else if (type == 524) {
            return true;
        }
        else if (type == 525) {
            return true;
        }
        else if (type == 518) {
            return true;
        }
        else if (type == 510
            && !(DataCache.getInstance().getPrimaryInfo().getMode() == 2)) {
            return true;
        }
        return false;
    }

    public abstract void bindModuleView(GroupViewHolder holder, ProgressModule pm);

    public abstract void bindGroupHeader(ProgressModule module, int index);

    public final void bindTitle(View view, String titleString) {
        view.setClickable(false);
        TextView textView = (TextView) ViewUtils.findChildView(view, ResourceIds.cata_name);
        textView.setText(titleString);
    }

    /**
     * The last row overall, or the last local row before the SD section, shows its divider only
     * while expanded; every other row always shows it.
     */
    public final void updateDivider(int groupPostion, boolean isExpanded, GroupViewHolder holder) {
        if (groupPostion == getGroupCount() - 1 || groupPostion == getLocalGroupCount() - 1) {
            holder.divider.setVisibility(View.GONE);
            if (isExpanded) {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
        else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Section headers and types without a group get their own top-level row with an empty child
     * list, which keeps childLists aligned with modules.
     */
    public void setModules(List<ProgressModule> allModules, boolean isOtg) {
        List<ProgressModule> moduleList = this.splitModules(allModules);
        int callLogTotalCount = 0;
        for (ProgressModule module : moduleList) {
            int index = ModuleGroup.groupIndexForType(module.getType());
            if (index == -1 && isCloneSupported(module)) {
                index = 4;
            }

            if (index == -1) {
                modules.add(module);
                childLists.add(new ArrayList<ProgressModule>(0));
                continue;
            }
            ModuleGroup g = groups[index];
            // The first module of a category adds the title row and registers the group's own list
            // as its children, so later modules added to g.getModules() appear under that row
            // without touching childLists again.
            if (!g.isLoaded()) {
                g.setTitleModule(ModuleGroup.createModuleForType(index, isOtg));
                modules.add(g.getTitleModule());

                // Read before the add, so the value equals the new row's index in both modules and
                // childLists.
                g.setGroupIndex(childLists.size());

                childLists.add(g.getModules());

                g.setLoaded(true);
            }
            g.setRealSize(g.getRealSize() + module.getRealSize());
            g.getModules().add(module);
            // Slot 3 also sums module totals, and the loop below writes that sum onto the type-523
            // title module.
            if (index == 3) {
                callLogTotalCount = callLogTotalCount + module.getTotal();
            }
        }

        for (ModuleGroup g : groups) {
            if (g.getType() == 523 && g.getTitleModule() != null) {
                g.getTitleModule().setTotal(callLogTotalCount);
            }
            // Real sizes are summed per group above and copied onto the title module only now,
            // after every module has been seen.
            applyRealSize(g.getTitleModule(), g.getRealSize());
            bindGroupHeader(g.getTitleModule(), g.getGroupIndex());
        }
    }

    public void setSelectMode(boolean isSelectMode) {
        this.canceled = isSelectMode;
    }

    public void setSdCardMode(boolean isSdCard) {
        this.sdCardMode = isSdCard;
    }

    public void setRefreshAll(boolean b) {
        this.selectionEnabled = b;
    }

}
