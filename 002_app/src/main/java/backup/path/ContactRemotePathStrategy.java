/*
 * Resolves contactFA paths by extension: labels ending in .tar go to a new tar filter and all
 * others to a new database filter, without asking either filter whether it matches.
 */
package backup.path;

import app.clone.rules.CloneTarFilter;
import app.clone.rules.DbBackupFilter;
import app.model2.Item;
import app.model2.ItemFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人数据路径解析策略.
 *
 */
public class ContactRemotePathStrategy implements ItemFilter {
    public static List<ItemFilter> strategies = new ArrayList<ItemFilter>();

    static {
        strategies.add(new DbBackupFilter());
        strategies.add(new CloneTarFilter());
    }

    @Override
    public String resolveLabel(Item item) {
        if (item.getLabel().endsWith(".tar")) {
            return new CloneTarFilter().resolveLabel(item);
        }
        return new DbBackupFilter().resolveLabel(item);
    }

    @Override
    public boolean matches(Item item) {
        return "contactFA".equals(item.getName());
    }
}
