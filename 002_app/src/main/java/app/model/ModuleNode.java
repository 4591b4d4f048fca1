package app.model;

import android.text.TextUtils;

import app.log.Logger2;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 二级页面数据结构
 */
public class ModuleNode implements Comparable<ModuleNode> {
    /**
     * Shared by every instance and bound to the default locale when the class loads, so name
     * ordering in compareTo follows that locale even if it changes later.
     */
    public static Collator collator = Collator.getInstance(Locale.getDefault());

    public String bucketId;

    public int checkedNum;

    /**
     * 排序优先级，数值小的排在前面，默认为4
     */
    public int priority = 4;

    public String moduleName;

    public String displayName;

    /**
     * 二级页的子项列表
     */
    public ArrayList<MediaItem> subModules;

    /**
     * 二级页保存总选择项总数的变量
     */
    public int visitedCount;

    /**
     * 保存的key
     */
    public String moduleKey;

    /**
     * 模块总的size大小
     */
    public long totalSize;

    /**
     * 模块的类型
     */
    public int moduleType;

    /**
     * 构造函数
     *
     * @param key 模块key
     */
    public ModuleNode(String key, int prioritys, int type) {
        this.moduleKey = key;
        this.priority = prioritys;
        this.moduleType = type;
    }

    /**
     * 构造函数
     */
    public ModuleNode() {
    }

    /**
     * 获取模块的类型
     *
     * @return 模块类型
     */
    public int getModuleType() {
        return moduleType;
    }

    /**
     * GetBucketId
     *
     * @return BucketId
     */
    public String getBucketId() {
        return bucketId;
    }

    /**
     * GetCheckedNum
     *
     * @return CheckedNum
     */
    public int getCheckedNum() {
        return checkedNum;
    }

    /**
     * GetDisplayName
     *
     * @return DisplayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * 获取优先级
     *
     * @return Priority
     */
    public int getPriority() {
        return priority;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * GetModuleKey
     *
     * @return ModuleKey
     */
    public String getModuleKey() {
        return moduleKey;
    }

    public String getModuleName() {
        return moduleName;
    }

    /**
     * GetSubModules
     *
     * @return SubModules
     */
    public ArrayList<MediaItem> getSubModules() {
        return subModules;
    }

    /**
     * GetVisitedCount
     *
     * @return VisitedCount
     */
    public int getVisitedCount() {
        return visitedCount;
    }

    /**
     * 先按优先级比较，再按显示名称比较
     *
     * @return 相比较的结果
     */
    @Override
    public int compareTo(ModuleNode moduleNode) {
        // A null argument sorts this node first.
        if (moduleNode == null) {
            return -1;
        }

        // Smaller priority sorts first. A node with priority 1 comes before one left at the
        // default 4, whatever their names.
        int tmpPriority = moduleNode.getPriority();
        if (priority < tmpPriority) {
            return -1;
        }

        if (priority > tmpPriority) {
            return 1;
        }

        // Null display names count as empty. Both are lowercased with a fixed English locale so
        // the result does not depend on the default locale's casing rules, such as dotted and
        // dotless I.
        String name1 = getDisplayName();
        String name2 = moduleNode.getDisplayName();
        if (name1 == null) {
            name1 = "";
        }

        name1 = name1.toLowerCase(Locale.ENGLISH);
        if (name2 == null) {
            name2 = "";
        }

        name2 = name2.toLowerCase(Locale.ENGLISH);
        return collator.compare(name1, name2);
    }

    /**
     * 从二级列表收集项的名称
     *
     * @return 二级项名称集
     */
    public Set<String> collectNames() {
        Set<String> names = new HashSet<>();
        if (subModules == null) {
            return names;
        }

        // Excluded items (not ticked, or gone) are skipped; the others' paths are what the media
        // cache keeps of a partly ticked node. A null sub list gives an empty set.
        for (MediaItem mi : subModules) {
            if (mi.isExcluded()) {
                continue;
            }

            names.add(mi.getFilePath());
        }
        return names;
    }

    /**
     * 累加模块大小
     *
     * @param size long 加入模块的大小
     */
    public void addSize(long size) {
        totalSize += size;
    }

    /**
     * 访问数目自增1
     */
    public void incrementVisitedCount() {
        visitedCount++;
    }

    /**
     * isAllChecked
     *
     * @return boolean
     */
    public boolean isAllChecked() {
        // With both counters at 0 this is true. checkAll makes it true by copying visitedCount,
        // not by counting subModules.
        return checkedNum == visitedCount;
    }

    /**
     * isAnyChecked
     *
     * @return boolean
     */
    public boolean isAnyChecked() {
        return checkedNum != 0;
    }

    /**
     * 勾选所有子项
     */
    public void checkAll() {
        Logger2.debug("SecondLevelModule", "setAllSubModulesChecked ", bucketId);
        // The counter is set before the null check, so it changes even when there is no sub list.
        checkedNum = visitedCount;
        if (subModules == null) {
            return;
        }
        for (MediaItem item : subModules) {
            item.setChecked(true);
        }
    }

    /**
     * 去勾选所有子项
     */
    public void uncheckAll() {
        Logger2.debug("SecondLevelModule", "setAllSubModulesUnchecked, ", bucketId);
        checkedNum = 0;
        if (subModules == null) {
            return;
        }
        for (MediaItem item : subModules) {
            item.setChecked(false);
        }
    }

    /**
     * 设置二级页面中的BucketId
     *
     * @param bucketId 需设置bucketId值
     */
    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    /**
     * 设置选择数目
     *
     * @param checkedNum int 需设置的选择值
     */
    public void setCheckedNum(int checkedNum) {
        Logger2.infoMulti("TAG", "setCheckedNum ", checkedNum, ", bucket id ", bucketId);
        this.checkedNum = checkedNum;
    }

    /**
     * 设置模块名称
     *
     * @param moduleName 模块名称
     */
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * 设置显示的名字
     *
     * @param displayName 需设置的显示名称
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * 返回子模块大小的总和；无子模块且有勾选时返回模块总大小
     *
     * @return long 计算到的模块总大小
     */
    public long calculateSize() {
        // With a sub list, every item's size is added whether or not it is checked, and an empty
        // list gives 0 even if totalSize is set. Without a list, totalSize counts only when
        // something is checked. For example, totalSize 500 with checkedNum 0 gives 0.
        long size = 0;
        if (subModules != null) {
            for (MediaItem m : subModules) {
                size += m.getSize();
            }
        } else if (checkedNum != 0) {
            size = totalSize;
        }
        return size;
    }

    /**
     * 设置二级页面的子项
     *
     * @param subModules ArrayList 想要设置的子项
     */
    public void setSubModules(ArrayList<MediaItem> subModules) {
        this.subModules = subModules;
    }

    /**
     * 设置二级页面中的访问过项数目
     *
     * @param visitedCount int 需设置访问子项的数目
     */
    public void setVisitedCount(int visitedCount) {
        this.visitedCount = visitedCount;
    }

    /**
     * Equal when priorities match and display names match ignoring case, with null treated as
     * empty.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ModuleNode)) {
            return false;
        }

        ModuleNode node = (ModuleNode) obj;
        if (priority != node.priority) {
            return false;
        }

        String name1 = getDisplayName();
        String name2 = node.getDisplayName();
        if (name1 == null) {
            name1 = "";
        }

        name1 = name1.toLowerCase(Locale.ENGLISH);
        if (name2 == null) {
            name2 = "";
        }

        name2 = name2.toLowerCase(Locale.ENGLISH);
        return TextUtils.equals(name1, name2);
    }

    @Override
    public int hashCode() {
        // Combines as 31 * nameHash + priority. A null name with priority 4 gives 4.
        String name1 = displayName;
        int result = (name1 != null ? name1.hashCode() : 0);
        result = 31 * result + priority;
        return result;
    }

    /** The node's tick (or select all) turned on: every file of it is chosen. */
    public void start() {
        checkAll();
    }

    /** The node's tick turned off: none of its files is chosen. */
    public void stop() {
        uncheckAll();
    }

    /** Files of the node chosen. */
    public int getCount() {
        return checkedNum;
    }

    public int getTotalCount() {
        return visitedCount;
    }

    public int getCheckedCount() {
        return checkedNum;
    }

    public String getName() {
        return displayName;
    }

    /** Bytes of the chosen files: those ticked once the node's files are listed, else all or none. */
    public long getSize() {
        if (subModules == null) {
            return calculateSize();
        }
        long size = 0;
        for (MediaItem item : subModules) {
            size += item.isChecked() ? item.getSize() : 0;
        }
        return size;
    }

    /** Where the node's files come from (camera, screenshots...): its priority. */
    public int getSourceType() {
        return priority;
    }

    /** The module cache the node's files are listed in. */
    public String getDataSource() {
        return moduleKey;
    }
}
