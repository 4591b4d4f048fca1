/*
 * Resolves relative paths for the remaining backup items. It tries the database, tar and
 * path-rewriting filters in list order and uses the first that matches, or returns an empty string
 * when none does.
 */
package backup.path;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.utils.BackupConstant;

import app.clone.rules.CloneTarFilter;
import app.clone.rules.DbBackupFilter;
import app.clone.rules.PathRewriter;
import app.model2.Item;
import app.model2.ItemFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 其他模块数据相对路径解析策略, 依次交由子策略处理.
 *
 */
public class BackupRemotePathStrategy implements ItemFilter {
    public static List<ItemFilter> strategies = new ArrayList<ItemFilter>();

    static {
        strategies.add(new DbBackupFilter());
        strategies.add(new CloneTarFilter());
        strategies.add(new PathRewriter());
    }

    /**
     * 交由首个匹配的子策略解析.
     */
    @Override
    public String resolveLabel(Item item) {
        for (ItemFilter strategy : strategies) {
            if (strategy.matches(item)) {
                return strategy.resolveLabel(item);
            }
        }
        return "";
    }

    @Override
    public boolean matches(Item item) {
        // Excludes code 507, code 522, media modules, the HWlanucher name, and store modules other
        // than desktopMyFile. Each of these is matched by another strategy in this package.
        return item.getCode() != 507 && item.getCode() != 522
            && !BackupObject.isMediaModule(item.getName())
            && !"HWlanucher".equals(item.getName())
            && !isExcludedModule(item.getName());
    }

    public final boolean isExcludedModule(String backupModule) {
        return !("desktopMyFile".equals(backupModule)) && BackupConstant.getBackupStoreModules().contains(backupModule);
    }
}
