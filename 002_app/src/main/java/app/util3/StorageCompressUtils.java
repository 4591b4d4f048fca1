/*
 * Returns how many bytes an installed app would take once decompressed, asking the device's
 * storage-compress service through HwStorageManagerEx. Every unusable case (empty package name, no
 * service context, a system failing the BackupUtils check, API not above R, compression
 * unsupported or a missing manager) yields 0, so callers can add the result to size totals without
 * checking.
 */
package app.util3;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.os.storage.compress.ApplicationCompressManager;
import com.huawei.android.os.storage.compress.StorageCompressManager;
import com.huawei.systemmanager.spacecleanner.HwStorageManagerEx;

import app.context.BackupServiceContext;
import app.log.Logger2;
import com.huawei.android.backup.service.utils.BackupUtils;

public class StorageCompressUtils {
    public static long getDecompressApplicationSize(String paramString) {
        long applicationDecompressSize = 0L;
        if (TextUtils.isEmpty(paramString)) {
            Logger2.warn("StorageCompressUtils", "packageName is null or empty.");
            return 0L;
        }
        Context context = BackupServiceContext.getContext();
        if ((context == null) || (!BackupUtils.isHuaweiSystem(context))) {
            return 0L;
        }
        if (!VersionUtils.isApiAboveR()) {
            return 0L;
        }
        try {
            HwStorageManagerEx hwStorageManagerEx = new HwStorageManagerEx(context);
            StorageCompressManager storageCompressManager = hwStorageManagerEx.getStorageCompressManager();
            if ((storageCompressManager == null) || (!storageCompressManager.isCompressAbilitySupport(0))) {
                return 0L;
            }
            ApplicationCompressManager applicationCompressManager = storageCompressManager.getApplicationCompressManager();
            if (applicationCompressManager == null) {
                return 0L;
            }
            applicationDecompressSize = applicationCompressManager.getDecompressApplicationSize(paramString);
            return applicationDecompressSize;

        } catch (NoClassDefFoundError localNoClassDefFoundError) {
            Logger2.error("StorageCompressUtils", "getDecompressApplicationSize error");
        } catch (NoSuchMethodError localNoSuchMethodError) {
            Logger2.error("StorageCompressUtils", "getDecompressApplicationSize error");
        } catch (RuntimeException localRuntimeException) {
            Logger2.error("StorageCompressUtils", "getDecompressApplicationSize error");
        }
        return applicationDecompressSize;
    }
}
