/*
 * Orders backup module names, app entries and progress modules for display. sortMoreModules sorts
 * a key-to-name map by key with the shared collator, then passes the names to sortNames. sortNames
 * keeps their order but moves every name found in lastModules to the end, in lastModules order.
 * sortAppModulesByName collates app names after running them through toPinyin. sortProgressModules
 * ranks modules by where their type sits in a caller-given type order. All collator comparisons
 * share the one static collator built from the default locale when the class loads.
 */
package app.backup.task;

import app.log.Logger2;
import app.model.AppInfo2;
import app.util2.ChineseSpellUtils;
import com.huawei.android.common.model.ProgressModule;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class SortUtils {
    /**
     * Built once from the default locale at class load, so a later locale change does not alter
     * any ordering made here.
     */
    public static Collator collator = Collator.getInstance(Locale.getDefault());

    /**
     * 需要排在列表最后面的模块，按此列表的顺序排列
     */
    public static final List<String> lastModules = new ArrayList<>(Arrays.asList(
        "HuaweiHealth", "baiduInput", "HiCreate", "PrivacyCenter", "phoneManager", "iAware",
        "MeeTime", "hiVoice", "HWlanucher", "switcher", "HuaWeiCloud", "setting"));

    /**
     * 默认的排序顺序
     */
    public static final List<String> moduleOrder = new ArrayList<>(Arrays.asList("contactFA",
        "desktopSystemUI", "desktopMyFile", "gallerySettting", "phoneManager", "iAware",
        "MeeTime", "hiVoice", "HWlanucher", "switcher", "setting", "contact", "EmergencyInfo",
        "ContactsSettings", "DigitalBalance", "PrivacyCenter", "baiduInput", "HiCreate",
        "HuaweiHealth"));

    public static Collator getCollator() {
        return collator;
    }

    /**
     * 取默认的模块排序
     * @return 默认的模块排序
     */
    public static List<String> getModuleOrder() {
        // Returns the shared list object itself, so a change made by one caller is seen by every
        // later caller.
        return moduleOrder;
    }

    /**
     * 判断模块是否需要排在列表最后面
     * @param name 模块名
     * @return 是否排在最后面
     */
    public static boolean isLastModule(String name) {
        return lastModules.contains(name);
    }

    /**
     * 将列表的模块名按规则排序 排在lastModules中的模块按照lastModules的顺序排在列表最后
     * @param names 待排序列表
     * @return 顺序数组
     */
    public static String[] sortNames(List<String> names) {
        // The result length always equals names.size(). Non-last names fill slots from 0 in input
        // order, then last modules follow. Example: ["contact", "setting", "gallery",
        // "HuaweiHealth"] gives ["contact", "gallery", "HuaweiHealth", "setting"], because
        // HuaweiHealth comes before setting in lastModules. A last module present twice in names
        // is placed once, so the final slot stays null.
        int size = names.size();
        String[] sortedModules = new String[size];
        int i = 0;
        for (String str : names) {
            if (isLastModule(str)) {
                continue;
            }

            if (i >= 0 && i < size) {
                sortedModules[i] = str;
            }
            ++i;
        }

        // Walks lastModules rather than names, so the tail follows lastModules order whatever
        // order the input had.
        for (String str : lastModules) {
            if (names.contains(str) && i >= 0 && i < size) {
                sortedModules[i] = str;
                ++i;
            }
        }
        return sortedModules;
    }

    public static void sortAppModulesByName(List<AppInfo2> appModules) {
        if (null == appModules) {
            return;
        }
        Logger2.info("SortUtils", "sortAppModulesByName start");
        // Collections.sort is stable, so apps whose converted names collate equal keep their
        // incoming order.
        Collections.sort(appModules, new AppModuleNameComparator());
        Logger2.info("SortUtils", "sortAppModulesByName end");
    }

    /**
     * 获取按照键的本地化排序规则排序后的模块名数组
     * @param moduleMap 模块键与模块名的映射
     * @return 排序后的模块名数组
     */
    public static String[] sortMoreModules(Map<String, String> moduleMap) {
        Logger2.info("SortUtils", "Sort more modules.");
        // A null map and an empty map both yield an empty array rather than null.
        if (null == moduleMap || moduleMap.isEmpty()) {
            return new String[0];
        }

        // The TreeMap orders entries by key with the collator. Keys that the collator treats as
        // equal collapse into one entry, so only one of their names reaches the result.
        Map<String, String> map = new TreeMap<String, String>(new StringCollatorComparator());
        map.putAll(moduleMap);

        List<String> sortedModules = new ArrayList<>();
        for (Map.Entry<String, String> s : map.entrySet()) {
            sortedModules.add(s.getValue());
        }

        return sortNames(sortedModules);
    }

    /**
     * 按照传入的类型顺序表，重新排序备份模块列表
     * @param progressModules 模块列表
     * @param typeOrders 类型顺序表
     * @param isFullOrder 是否需要完成排序
     */
    public static void sortProgressModules(List<ProgressModule> progressModules,
        Integer[] typeOrders, boolean isFullOrder) {
        Logger2.info("SortUtils", "sortProgressModules start");
        // When isFullOrder is true, the comparator also puts galleryData first among type-524
        // modules. Both comparators rank by the index of the type in typeOrders, and the stable
        // sort keeps equal ranks in input order.
        Collections.sort(progressModules,
            isFullOrder ? new ProgressModuleOrderComparator(typeOrders)
                : new ProgressModuleTypeComparator(typeOrders));
        Logger2.info("SortUtils", "sortProgressModules end");
    }

    /**
     * 以字符串方法进行排序
     */
    public static class StringCollatorComparator
            implements
            Comparator<String>,
            Serializable {
        private static final long serialVersionUID = -4186918497886201638L;

        /**
         * 比较两个字符串的大小
         */
        @Override
        public int compare(String s1, String s2) {
            return getCollator().compare(s1, s2);
        }
    }

    public static class AppModuleNameComparator
            implements Comparator<AppInfo2>, Serializable {
        private static final long serialVersionUID = -5976449739591273627L;

        @Override
        public int compare(AppInfo2 mi1, AppInfo2 mi2) {
            if (null == mi1 || null == mi2) {
                return -1;
            }
            // The collator compares the strings returned by toPinyin, not the raw app names, and
            // the conversion runs again on every comparison.
            String name1 = ChineseSpellUtils.toPinyin(mi1.getAppName());
            String name2 = ChineseSpellUtils.toPinyin(mi2.getAppName());
            return getCollator().compare(name1, name2);
        }
    }

    /**
     * 备份模块通过类型顺序的排序算法比较器
     */
    public static class ProgressModuleTypeComparator
            implements
            Comparator<ProgressModule>,
            Serializable {
        private static final long serialVersionUID = 7923053172592348847L;

        /**
         * A fixed-size list view over the caller's typeOrders array; a module's rank is the index
         * of its type in it.
         */
        public final List<Integer> typeSortedList;

        public ProgressModuleTypeComparator(Integer[] typeOrders) {
            typeSortedList = Arrays.asList(typeOrders);
        }

        public int compare(ProgressModule o1, ProgressModule o2) {
            if (null == o1 || null == o2) {
                return 0;
            }

            // A module's rank is the index of its type in typeOrders. A type not in that list
            // ranks after every listed type.
            int type1 = typeSortedList.indexOf(o1.getType());
            int type2 = typeSortedList.indexOf(o2.getType());
            // If either type is unlisted, comparing the indexes in reverse sends the unlisted
            // module last. With type1 = -1 and type2 = 3, Integer.compare(3, -1) is 1, so o1 sorts
            // after o2. Two unlisted modules compare as equal.
            if (type1 < 0 || type2 < 0) {
                return Integer.compare(type2, type1);
            }

            // Both indexes are non-negative list positions here, so the subtraction cannot
            // overflow.
            return type1 - type2;
        }
    }

    /**
     * 按类型顺序排序，两者同为类型524时，逻辑名为galleryData的模块排在前面
     */
    public static class ProgressModuleOrderComparator
            implements
            Comparator<ProgressModule> {

        public final List<Integer> typeSortedList;

        public ProgressModuleOrderComparator(Integer[] typeOrders) {
            typeSortedList = Arrays.asList(typeOrders);
        }

        public int compare(ProgressModule o1, ProgressModule o2) {
            if (null == o1 || null == o2) {
                return 0;
            }

            // Ranks modules exactly as ProgressModuleTypeComparator does, including sending
            // unlisted types after listed ones.
            int type1 = typeSortedList.indexOf(o1.getType());
            int type2 = typeSortedList.indexOf(o2.getType());
            if (type1 < 0 || type2 < 0) {
                return Integer.compare(type2, type1);
            }

            // Two type-524 modules share one index and would otherwise compare equal. Here a
            // galleryData module sorts first: galleryData against another 524 module returns -1.
            // When both or neither are galleryData, the result falls through to type1 - type2,
            // which is 0.
            if (o1.getType() == 524
                && o2.getType() == 524) {
                if ("galleryData".equals(o1.getLogicName()) && !"galleryData".equals(o2.getLogicName())) {
                    return -1;
                }
                if ("galleryData".equals(o2.getLogicName()) && !"galleryData".equals(o1.getLogicName())) {
                    return 1;
                }
            }
            return type1 - type2;
        }
    }

}
