/*
 * Gives out FilenameFilter instances chosen by package name. createFilter returns NotCloneFilter
 * for one exact package name and NonEmptyFilter for every other, empty or null name. Both filters
 * ignore the directory and reject empty names.
 */
package app.log;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * FileFilters.
 */
public class FileFilters {
    public static class NonEmptyFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            // Accepts any non-empty name.
            return !TextUtils.isEmpty(name);
        }
    }

    public static class NotCloneFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            if (TextUtils.isEmpty(name)) {
                return false;
            }
            // 标注文件
            return !name.endsWith("notclone.txt");
        }
    }

    /**
     * 创建文件过滤器
     * @param packageName 文件包名
     * @return 过滤器
     */
    public static FilenameFilter createFilter(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return new NonEmptyFilter();
        }
        // Only an exact, case-sensitive match picks NotCloneFilter.
        if ("com.huawei.works".equals(packageName)) {
            return new NotCloneFilter();
        } else {
            return new NonEmptyFilter();
        }
    }
}
