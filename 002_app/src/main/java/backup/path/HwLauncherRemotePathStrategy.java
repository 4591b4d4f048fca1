/*
 * Resolves launcher data paths. Items the database filter matches use that filter, labels under
 * the clone files directory lose their first 48 characters, and all others map to the fixed
 * HwLauncher/shotcut/ path.
 */
package backup.path;

import app.clone.rules.DbBackupFilter;
import app.model2.Item;
import app.model2.ItemFilter;

/**
 * 桌面数据相对路径解析策略.
 *
 */
public class HwLauncherRemotePathStrategy implements ItemFilter {
    public static ItemFilter defaultStrategy = new DbBackupFilter();

    @Override
    public String resolveLabel(Item item) {
        if (defaultStrategy.matches(item)) {
            return defaultStrategy.resolveLabel(item);
        }

        String label = item.getLabel();
        if (label.startsWith("/data/data/com.brarodor.android.clone/files/clone/")) {
            return label.substring(48);
        } else {
            return "HwLauncher/shotcut/";
        }
    }

    @Override
    public boolean matches(Item item) {
        return "HWlanucher".equals(item.getName());
    }
}
