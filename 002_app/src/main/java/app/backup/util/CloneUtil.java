/*
 * Holds a lookup from file extension or category word to a numeric file-type code, plus two
 * capability checks. It also sends a notice to the chatSms module's provider once backup
 * completes. uploadRcsBackupComplete resolves that module from BackupConstant's map and calls it
 * through ConfigHelper with the method name backup_complete.
 */
package app.backup.util;

import android.content.Context;

import com.huawei.android.backup.service.utils.BackupConstant;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

import app.backup.task.DataGridSelectOperation;
import app.log.ConfigHelper;
import app.log.Logger2;

public abstract class CloneUtil {
    /**
     * Keys are lower-case extensions and a few category words. Code 2 groups document and text
     * extensions, 8 archive extensions, and 4 video words and extensions; 5, 6 and 7 belong to the
     * audio, image and application keys. Lookups are case-sensitive, as with any HashMap of
     * strings.
     */
    public static final Map<String, Integer> FILE_TYPES = new HashMap(32);

    static {
        FILE_TYPES.put("doc", 2);
        FILE_TYPES.put("docx", 2);
        FILE_TYPES.put("xls", 2);
        FILE_TYPES.put("xlsx", 2);
        FILE_TYPES.put("ppt", 2);
        FILE_TYPES.put("pptx", 2);
        FILE_TYPES.put("pdf", 2);
        FILE_TYPES.put("html", 2);
        FILE_TYPES.put("htm", 2);
        FILE_TYPES.put("xml", 2);
        FILE_TYPES.put("text", 2);
        FILE_TYPES.put("chm", 2);
        FILE_TYPES.put("txt", 2);
        FILE_TYPES.put("zip", 8);
        FILE_TYPES.put("tar", 8);
        FILE_TYPES.put("bar", 8);
        FILE_TYPES.put("bz2", 8);
        FILE_TYPES.put("bz", 8);
        FILE_TYPES.put("gz", 8);
        FILE_TYPES.put("rar", 8);
        FILE_TYPES.put("audio", 5);
        FILE_TYPES.put("image", 6);
        FILE_TYPES.put("video", 4);
        FILE_TYPES.put("rmvb", 4);
        FILE_TYPES.put("rmb", 4);
        FILE_TYPES.put("flv", 4);
        FILE_TYPES.put("application", 7);
    }

    /**
     * Returns true without checking any condition.
     */
    public static boolean isSupported() {
        return true;
    }

    public static boolean isFeatureEnabled() {
        return DataGridSelectOperation.isBundleSupport();
    }

    /**
     * Does nothing for a null context and only logs when the URI map is null. A missing chatSms
     * entry passes null as the module name to callProvider. Both InvalidParameterException and any
     * other Exception from the call are logged rather than thrown.
     */
    public static void uploadRcsBackupComplete(Context context) {
        if (context == null) {
            return;
        }
        HashMap<String, String> moduleUriMap = BackupConstant.getBackupModuleUris();
        if (moduleUriMap == null) {
            Logger2.info("CloneUtil", "uploadRCSComplete backupModuleUri is null");
        } else {
            String moduleName = moduleUriMap.get("chatSms");
            try {
                ConfigHelper.callProvider(context, moduleName, "backup_complete", null, null);
            } catch (InvalidParameterException e) {
                Logger2.error("CloneUtil", "uploadRCSComplete error, InvalidParameterException.");
            } catch (Exception e2) {
                Logger2.error("CloneUtil", "uploadRCSComplete error.");
            }
        }
    }
}
