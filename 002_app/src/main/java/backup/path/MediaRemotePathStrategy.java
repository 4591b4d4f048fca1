/*
 * Keeps its parent's path rewriting and only narrows matching to media modules.
 */
package backup.path;

import com.huawei.android.backup.service.logic.BackupObject;

import app.clone.rules.PathRewriter;
import app.model2.Item;

/**
 * 多媒体数据相对路径解析策略.
 *
 */
public class MediaRemotePathStrategy extends PathRewriter {
    @Override
    public boolean matches(Item item) {
        return BackupObject.isMediaModule(item.getName());
    }
}
