/*
 * Single shared store of ProgressModule lists: per-operation lists in a primary map and a
 * secondary map, and lists keyed by module name. The put methods ignore null or empty lists and
 * empty names, so such calls never erase an existing entry. A non-empty list replaces whatever was
 * stored. clearAll empties all three maps.
 */
package app.backup2;

import android.text.TextUtils;

import com.huawei.android.common.model.ProgressModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgressModuleCache {

    public static final ProgressModuleCache instance = new ProgressModuleCache();
    public Map<Integer, List<ProgressModule>> primaryModules = new HashMap<>();
    public Map<Integer, List<ProgressModule>> secondaryModules = new HashMap<>();
    public Map<String, List<ProgressModule>> namedModules = new HashMap<>();

    public static ProgressModuleCache getInstance() {
        return instance;
    }

    public void putSecondaryModules(int operation, List<ProgressModule> modules) {
        if (modules != null && !modules.isEmpty()) {
            secondaryModules.put(operation, modules);
        }
    }

    /**
     * 添加指定modulename的模块
     */
    public void putNamedModules(String name, List<ProgressModule> modules) {
        if (modules != null && !modules.isEmpty()) {
            if (!TextUtils.isEmpty(name)) {
                namedModules.put(name, modules);
            }
        }
    }

    public void putPrimaryModules(int operation, List<ProgressModule> modules) {
        if(modules != null && !modules.isEmpty()){
            primaryModules.put(operation, modules);
        }
    }

    public void clearAll() {
        primaryModules.clear();
        secondaryModules.clear();
        namedModules.clear();
    }

    public List<ProgressModule> getModules(int operation, boolean Primary) {
        // Primary selects the map, and an operation that was never stored returns null.
        return Primary ? primaryModules.get(operation) : secondaryModules.get(operation);
    }

    /**
     * 根据模块名获取模块
     */
    public List<ProgressModule> getNamedModules(String name) {
        List<ProgressModule> result = new ArrayList<>();
        // An empty name gives a new empty list, while a name with no stored entry gives null.
        if (TextUtils.isEmpty(name)) {
            return result;
        }
        List<ProgressModule> list = namedModules.get(name);

        return list;
    }
}
