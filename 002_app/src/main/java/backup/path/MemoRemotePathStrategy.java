/*
 * Claims items with code 522 and turns their label into a relative path. It checks the internal
 * root, then the SD card root, and otherwise falls back to the last path segment.
 */
package backup.path;

import android.content.Context;

import app.context.BackupServiceContext;
import app.log.Logger2;
import app.model2.Item;
import app.model2.ItemFilter;
import app.util3.StorageUtils;

import java.io.File;

/**
 * 便签数据相对路径解析策略, 兼容数据库与压缩文件.
 *
 */
public class MemoRemotePathStrategy implements ItemFilter {
    @Override
    public String resolveLabel(Item item) {
        String label = item.getLabel();

        Context application = BackupServiceContext.getContext();
        String internalRoot = StorageUtils.getInternalRoot(application);
        String sdcardRoot = StorageUtils.getSdcardRoot(application);

        String path;
        if (label.startsWith(internalRoot)) {
            Logger2.info("MemoRemotePathStrategy", "Get memo tar relative path.");
            path = File.separator + label.replaceFirst(internalRoot, "");
        } else if (sdcardRoot != null && label.startsWith(sdcardRoot)) {
            // SD card files go under a fixed package directory name with no leading separator,
            // unlike the internal branch.
            path = "com.example.android.notepad" +  label.replaceFirst(sdcardRoot, "");
        } else {
            Logger2.info("MemoRemotePathStrategy", "Get memo db relative path.");
            path = "";
            // A label without any separator yields an empty path.
            if (label.lastIndexOf(File.separator) != -1) {
                path = label.substring(label.lastIndexOf(File.separator));
            }
        }
        return path;
    }

    @Override
    public boolean matches(Item item) {
        return item.getCode() == 522;
    }
}
