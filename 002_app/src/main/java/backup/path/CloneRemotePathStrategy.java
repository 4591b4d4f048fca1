/*
 * Computes relative paths for store-module items other than desktopMyFile and contactFA.
 * resolveLabel first offers the item to the database and tar filters in list order. Only when
 * neither matches does getCloneRelativePath build the path from the item's tags, label and module
 * name.
 */
package backup.path;

import com.huawei.android.backup.service.utils.BackupConstant;

import app.clone.rules.CloneTarFilter;
import app.clone.rules.DbBackupFilter;
import app.clone2.DataCache;
import app.model2.Item;
import app.model2.ItemFilter;
import app.util2.FtpRemotePathUtil;
import app.util3.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 换机数据相对路径策略.
 *
 */
public class CloneRemotePathStrategy implements ItemFilter {
    public static List<ItemFilter> strategies = new ArrayList<ItemFilter>();

    static {
        strategies.add(new DbBackupFilter());
        strategies.add(new CloneTarFilter());
    }

    private static boolean isPathPrefix(String prefix, String path) {
        return prefix != null && path.startsWith(prefix);
    }

    /**
     * 判断该模块是否由本策略处理.
     *
     * @param backupModule 备份模块名
     * @return boolean 是否需要替换相对路径
     */
    public static boolean isBackupModule(String backupModule) {
        return !("desktopMyFile".equals(backupModule)) && BackupConstant.getBackupStoreModules().contains(backupModule)
            && !"contactFA".equals(backupModule);
    }

    @Override
    public String resolveLabel(Item item) {

        for (ItemFilter strategy : strategies) {
            if (strategy.matches(item)) {
                return strategy.resolveLabel(item);
            }
        }

        return getCloneRelativePath(item);
    }

    @Override
    public boolean matches(Item item) {
        return isBackupModule(item.getName());
    }

    /**
     * 计算换机数据相对路径.
     *
     * @param item 任务条目
     * @return 相对路径
     */
    public final String getCloneRelativePath(Item item) {
        // Index 0 of the tags is checked first, then index 1, so the array must hold at least two
        // roots unless the first one matches.
        String[] storageRoots = item.getTags();
        String path = item.getLabel();
        String backupModule = item.getName();

        String remotePath = path;
        if (isPathPrefix(storageRoots[0], remotePath)) {
            // 已在内部存储根目录下, 保持原路径
        } else if (isPathPrefix(storageRoots[1], remotePath)) {
            // Paths under the second root keep their full path behind /SDCardClone, e.g. /sd/a
            // becomes /SDCardClone/sd/a.
            remotePath = "/SDCardClone" + remotePath;
        } else if (isPathPrefix("/data/data/com.brarodor.android.clone/files/clone/", remotePath)) {
            if (DataCache.getInstance().getSdkDiffType() == 1) {
                // With SDK diff type 1, the part below the clone files directory is returned with
                // just a leading separator and no module directory. Otherwise that part is moved
                // under the first root.
                return File.separator + PathUtil.removePrefix(path, "/data/data/com.brarodor.android.clone/files/clone/");
            }
            remotePath = storageRoots[0] + File.separator
                + PathUtil.removePrefix(path, "/data/data/com.brarodor.android.clone/files/clone/");
        } else if (path.lastIndexOf(File.separator) >= 0) {
            remotePath = path.substring(path.lastIndexOf(File.separator));
        }

        // Every branch that reaches here is prefixed with the module's directory from MODULE_DIRS.
        return (String) FtpRemotePathUtil.MODULE_DIRS.get(backupModule) + remotePath;
    }
}
