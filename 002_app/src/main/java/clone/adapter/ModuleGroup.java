/*
 * Holds one category of modules for AbstractModuleAdapter: its type, the title module shown as a
 * top-level row, the children listed under it, its row index and the summed real size.
 * createGroups builds the fixed set of groups, and groupIndexForType maps a module type to a slot
 * in that set. createModuleForType builds the title module for a slot, so the three switch tables
 * must keep the same slot order.
 */
package clone.adapter;

import com.huawei.android.common.model.ProgressModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要用于更新tittle和子菜单的显示
 */
public class ModuleGroup {

    /**
     * The adapter registers this same list object in its childLists, so modules added here appear
     * as that row's children.
     */
    public List<ProgressModule> modules = new ArrayList<>();

    /** 与modules的位置对就 */
    public int groupIndex;

    public ProgressModule titleModule = null;

    /**
     * Set once the title row has been added, so later modules of the same category join the
     * existing row.
     */
    public boolean loaded = false;

    /** 标题的真实的大小 */
    public long realSize = 0;

    /** 与title的type值对就 */
    public int type;

    public ModuleGroup(int type) {
        this.type = type;
    }

    public List<ProgressModule> getModules() {
        return modules;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public ProgressModule getTitleModule() {
        return titleModule;
    }

    public long getRealSize() {
        return realSize;
    }

    public int getType() {
        return type;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public void setTitleModule(ProgressModule titleModule) {
        this.titleModule = titleModule;
    }

    public void setRealSize(long realSize) {
        this.realSize = realSize;
    }

    /**
     * type here is a slot from groupIndexForType, not a module type; slots outside 0 to 8 get a
     * blank ProgressModule, and slots 7 and 8 ignore isOtgMode.
     */
    public static ProgressModule createModuleForType(int type, boolean isOtgMode) {
        ProgressModule pro;
        switch (type) {
            case 0:
                pro = CloneUtil.createAppModule(isOtgMode);
                break;
            case 1:
                pro = CloneUtil.createOptimizationModule(isOtgMode);
                break;
            case 2:
                pro = CloneUtil.createSmsModule(isOtgMode);
                break;
            case 3:
                pro = CloneUtil.createRecordModule(isOtgMode);
                break;
            case 4:
                pro = CloneUtil.createGalleryModule(isOtgMode);
                break;
            case 5:
                pro = CloneUtil.createPhotoVideoModule(isOtgMode);
                break;
            case 6:
                pro = CloneUtil.createContactModule(isOtgMode);
                break;
            case 7:
                pro = CloneUtil.createAppsReleasedModule();
                break;
            case 8:
                pro = CloneUtil.createWalletModule();
                break;
            default:
                pro = new ProgressModule();
        }
        return pro;
    }

    public static ModuleGroup[] createGroups() {
        // The group at position i has the module type that groupIndexForType maps to i; for
        // example, 523 sits at slot 3, which is why setModules sums totals for index 3 and checks
        // type 523.
        return new ModuleGroup[] { new ModuleGroup(507),
            new ModuleGroup(508), new ModuleGroup(502),
            new ModuleGroup(523),
            new ModuleGroup(524),
            new ModuleGroup(525),
            new ModuleGroup(500),
            new ModuleGroup(526),
            new ModuleGroup(528) };
    }

    /**
     * 将实际的种类映射到总类中。
     *
     * @param type 实际创建module时候的类型。
     * @return 分组的下标，不属于任何分组时返回-1
     */
    public static int groupIndexForType(int type) {
        int groupIndex;
        switch (type) {
            case 507:
                groupIndex = 0;
                break;
            case 508:
                groupIndex = 1;
                break;
            case 502:
                groupIndex = 2;
                break;
            case 523:
                groupIndex = 3;
                break;
            case 524:
                groupIndex = 4;
                break;
            case 525:
                groupIndex = 5;
                break;
            case 500:
                groupIndex = 6;
                break;
            case 526:
                groupIndex = 7;
                break;
            case 528:
                groupIndex = 8;
                break;

            default:
                groupIndex = -1;
        }
        return groupIndex;
    }
}
