/*
 * Builds the CapacityInfo the receiving phone sends. It holds the free bytes of the data and
 * external storage directories, a fixed module list plus the other module keys AppInfoManager
 * knows, the SDK level, and every installed package with its version name and code. All members
 * are static, and getStorage can also be used on its own.
 */
package com.brarodor.android.clone.ui.logic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine;
import com.brarodor.android.clone.ui.model.AppInfoManager;

import java.io.File;

/**
 * What the receiving phone tells the sender about itself: its free room, the modules it takes,
 * its Android version and the apps it has (so the sender can compare versions).
 */
public final class ReceiverCapacity {
    private static final String[] MODULES = {"contact", "sms", "calllog", "picture", "audio", "video",
        "document", "app"};

    private ReceiverCapacity() {
    }

    private static long freeBytes(File dir) {
        // A missing directory counts as no free room rather than being handed to StatFs.
        if (dir == null || !dir.exists()) {
            return 0L;
        }
        StatFs stat = new StatFs(dir.getPath());
        return stat.getAvailableBytes();
    }

    public static CloneProtDataDefine.StorageAvailable getStorage() {
        CloneProtDataDefine.StorageAvailable storage = new CloneProtDataDefine.StorageAvailable();
        storage.inSD = freeBytes(Environment.getDataDirectory());
        storage.exSD = freeBytes(Environment.getExternalStorageDirectory());
        return storage;
    }

    public static CloneProtDataDefine.CapacityInfo build(Context context) {
        CloneProtDataDefine.CapacityInfo info = new CloneProtDataDefine.CapacityInfo();
        info.appDataFlag = 1;
        info.androidSDKVer = Build.VERSION.SDK_INT;
        CloneProtDataDefine.StorageAvailable storage = getStorage();
        info.inSD = storage.inSD;
        info.exSD = storage.exSD;
        for (String module : MODULES) {
            info.supportModule.add(module);
        }
        // Keys from AppInfoManager follow the fixed ones.
        info.supportModule.addAll(AppInfoManager.getInstance().getOtherModuleKeys());
        // Flags 0 ask only for the basic package fields, which include packageName, versionName
        // and versionCode.
        for (PackageInfo pkg : context.getPackageManager().getInstalledPackages(0)) {
            info.installedApp.add(new CloneProtDataDefine.SingleAppInfo(pkg.packageName, pkg.versionName,
                    pkg.versionCode));
        }
        return info;
    }
}
