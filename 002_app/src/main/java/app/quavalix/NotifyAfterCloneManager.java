/*
 * Tells other system components that a phone clone has finished and, after a launcher restore,
 * decides whether the launcher's new-device guide should be shown. Provider calls are wrapped in
 * named threads and either queued on the shared pool or posted with a delay, then run through
 * callContentResolver. Broadcasts go out guarded by a signature-or-system permission. For the
 * guide, detectLauncherVersion returns 3, 2 or -1, and that number selects the provider URI,
 * column and intent that queryLauncherState uses. reset clears the singleton and shuts its pool
 * down, so the next getInstance builds a fresh manager.
 */
package app.quavalix;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.huawei.android.backup.service.utils.BackupConstant;

import app.backup2.SpaceCache;
import app.clone2.DataCache;
import app.log.Logger2;
import app.resources.BackupAppManager;
import app.util2.SafeActivityUtils;
import app.util3.TaskScheduler;
import device.wifi.ConnectDataCache;

import java.util.Locale;

public class NotifyAfterCloneManager {
    public static final String HUAWEI_LAUNCHER = "com.huawei.android.launcher";
    public static final String NEW_DEVICE_GUIDE_ACTION_V3 = "com.huawei.android.launcher.action.unified_hmos_experience_guide_page";
    /**
     * The %s is filled with the caller's package name through String.format with Locale.ROOT.
     */
    public static final String PROVIDER_V3_URI = "content://com.huawei.android.launcher.provider.UnifiedHmosExperienceGuideProvider/isShowGuidePage?callPackageName=%s";
    private static final String TAG = "notifyAfterCloneManager";
    public static volatile NotifyAfterCloneManager instance = null;
    public static final String isNeedGuide = "isNeedShow";
    public static final String is_update = "is_update";
    public static final Object lock = new Object();
    /**
     * Used by every non-delayed provider call; submitThread creates a replacement only when this
     * is null.
     */
    public TaskScheduler threadPool = new TaskScheduler(7, 7, 7);

    public interface FinishCallback {
        void onFinish();
    }

    public static NotifyAfterCloneManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NotifyAfterCloneManager();
                }
            }
        }
        return instance;
    }

    public void reset() {
        instance = null;
        this.threadPool.shutdown();
    }

    public void submitThread(Thread thread) {
        if (thread == null) {
            return;
        }
        if (this.threadPool != null) {
            this.threadPool.execute(thread);
            return;
        }
        this.threadPool = new TaskScheduler(7, 7, 7);
        this.threadPool.execute(thread);
    }

    public void sendMessageAsync(Context context, String uri, String method, Bundle bundle) {
        if (context == null) {
            return;
        }
        Thread bThread = new Thread(new Runnable() {
            @Override
            public void run() {
                NotifyAfterCloneManager.this.callContentResolver(uri, method, bundle);
            }
        }, "sendMsgThread");
        setExceptionHandler(bThread);
        // Clone-finish notifications are posted with a delay instead of going to the pool.
        if ("method.cloneFinish4AutoUpdate".equals(method) || "notifyCloneFinish".equals(method)) {
            // new Handler() binds to the calling thread's Looper, so this path needs a Looper
            // thread, and after 10000 ms run() executes on that thread rather than on a pool
            // worker.
            new Handler().postDelayed(bThread, 10000);
        } else {
            this.threadPool.execute(bThread);
        }
    }

    public void sendMigrationComplete(Context context) {
        if (context == null) {
            return;
        }
        // Only receivers holding the signature-or-system permission get the migration broadcast,
        // and the second broadcast follows right after.
        context.sendBroadcast(new Intent("com.huawei.KoBackup.intent.action.MIGRATION_COMPLETE"), "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM");
        sendMeetimeBroadcast(context);
    }

    public final void sendMeetimeBroadcast(Context context) {
        // Sent only when the record count is not 1 and SpaceCache.isMeeTimeNormal() is true;
        // setPackage restricts delivery to that one package.
        if (DataCache.getInstance().getRecordCount() != 1) {
            if (SpaceCache.getInstance().isMeeTimeNormal()) {
                Intent meetimeIntent = new Intent("com.huawei.brarodor.clone.meetime.APP_CLONE_COMPLETED");
                meetimeIntent.setPackage("com.huawei.meetime");
                context.sendBroadcast(meetimeIntent, "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM");
            }
        }
    }

    public final void setExceptionHandler(Thread aThread) {
        aThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Logger2.error(NotifyAfterCloneManager.TAG, "uncaughtException occurred");
            }
        });
    }

    public void notifyOldPhoneSettings(Context context) {
        Bundle bundle = new Bundle();
        int count = DataCache.getInstance().getRecordCount();
        int wifiMode = ConnectDataCache.getInstance().getWifiMode();
        String phoneType = "huawei";
        // Example: a record count of 5 with wifiMode 3 gives entry_type 2 and the same phone type
        // as wifiMode 2; any wifiMode other than 2, 3 or 4 keeps the default string.
        bundle.putInt("entry_type", count == 1 ? 1 : 2);
        bundle.putInt("intend", 1);
        if (wifiMode == 2 || wifiMode == 3) {
            phoneType = "iPhone";
        } else if (wifiMode == 4) {
            phoneType = "other";
        }
        bundle.putString("phone_type", phoneType);
        // The target URI comes from the call-URI map, and callContentResolver does nothing if it
        // is absent. This method name is not one of the delayed ones, so the call runs on the
        // pool.
        sendMessageAsync(context, (String) BackupConstant.getCallUriMap().get("baiduInput"), "backup_recover_oldphone_settings", bundle);
    }

    public final void callContentResolver(String uri, String method, Bundle bundle) {
        ContentProviderClient providerClient = null;
        if (uri != null) {
            try {
                if (method != null) {
                    Uri auth = Uri.parse(uri);
                    if (auth == null) {
                        return;
                    }
                    // With an unstable client, a crash of the provider process surfaces as a
                    // RemoteException, caught below, instead of taking this process down.
                    providerClient = BackupAppManager.getInstance().getApplication().getContentResolver().acquireUnstableContentProviderClient(auth);
                    if (providerClient == null) {
                        return;
                    }
                    Bundle result = providerClient.call(method, null, bundle);
                    // Only whether a result came back is logged; the returned bundle is not used.
                    Logger2.infoJoin(TAG, "result is null ? ", result == null);
                }
            } catch (RemoteException exception) {
                Logger2.error(TAG, "catch Exception when callContentResolver");
            } catch (Throwable th) {
                if (providerClient != null) {
                    providerClient.release();
                }
                throw th;
            }
        }
        // The normal and RemoteException paths release here; the early returns above happen while
        // the client is still null.
        if (providerClient != null) {
            providerClient.release();
        }
    }

    public static int detectLauncherVersion(Context context) {
        // The version 3 provider is checked first, so a launcher exposing both reports 3.
        if (isProviderExist(context, PROVIDER_V3_URI)) {
            Logger2.info(TAG, "Harmony3 launcher provider is exist!");
            return 3;
        } else if (isProviderExist(context, "content://com.huawei.launcher.provider.itemoperationsprovider.ItemOperationsProvider/isShowNewHomeChoice?callPackageName=%s")) {
            Logger2.info(TAG, "Harmony2 launcher provider is exist!");
            return 2;
        } else {
            Logger2.info(TAG, "launcher provider is not exist!");
            return -1;
        }
    }

    public static boolean isProviderExist(Context context, String providerUriFormat) {
        Uri uri = Uri.parse(String.format(Locale.ROOT, providerUriFormat, context.getPackageName()));
        if (uri == null) {
            return false;
        }
        // Matching on the owning package means a provider with the same authority from another
        // package does not count.
        ProviderInfo providerInfo = context.getPackageManager().resolveContentProvider(uri.getAuthority(), 65536);
        if (providerInfo == null) {
            return false;
        }
        return HUAWEI_LAUNCHER.equals(providerInfo.packageName);
    }

    /**
     * Version 3 uses an implicit action limited to the launcher package; any other version names
     * the introduce activity directly.
     */
    public final Intent buildLauncherIntent(int currentVersion) {
        Intent intent = new Intent();
        intent.putExtra("isFromClone", true);
        if (currentVersion == 3) {
            intent.setPackage(HUAWEI_LAUNCHER);
            intent.setAction(NEW_DEVICE_GUIDE_ACTION_V3);
        } else {
            intent.setClassName(HUAWEI_LAUNCHER, "com.huawei.android.launcher.newhomescreen.NewHomeIntroduceActivity");
        }
        return intent;
    }

    /**
     * Only 3 is tested, so 2 and any other value fall back to the older column and URI.
     */
    public final String getUpdateColumn(int currentVersion) {
        if (currentVersion == 3) {
            return isNeedGuide;
        }
        return is_update;
    }

    public final String getProviderUri(int currentVersion) {
        if (currentVersion == 3) {
            return PROVIDER_V3_URI;
        }
        return "content://com.huawei.launcher.provider.itemoperationsprovider.ItemOperationsProvider/isShowNewHomeChoice?callPackageName=%s";
    }

    public void queryLauncherState(Activity activity, FinishCallback callback) {
        Cursor cursor = null;
        if (activity == null || callback == null) {
            return;
        }
        Context context = activity.getApplicationContext();
        if (context == null) {
            return;
        }
        // With no launcher provider, the method returns without calling the callback, as it also
        // does for a null activity, callback or context.
        int currentVersion = detectLauncherVersion(context);
        if (currentVersion == -1) {
            Logger2.info(TAG, "provider is invalid");
            return;
        }
        ContentResolver resolver = activity.getContentResolver();
        Uri uri = Uri.parse(String.format(Locale.ROOT, getProviderUri(currentVersion), activity.getPackageName()));
        try {
            cursor = resolver.query(uri, null, null, null, null);
            // An empty or unreadable cursor runs the callback, as does any exception below; the
            // guide starts only when the column holds 1.
            if (cursor == null || cursor.getCount() <= 0 || cursor.getColumnCount() <= 0 || !cursor.moveToFirst()) {
                Logger2.error(TAG, "queryLauncherState cursor is error");
                callback.onFinish();
            } else {
                int isUpdate = cursor.getInt(cursor.getColumnIndex(getUpdateColumn(currentVersion)));
                Logger2.debugJoin(TAG, "queryLauncherState isUpdate: ", isUpdate);
                if (isUpdate == 1) {
                    // Started with request code 100; the callback is not invoked on this path.
                    SafeActivityUtils.startActivityForResultSafely(activity, buildLauncherIntent(currentVersion), 100, TAG);
                } else {
                    callback.onFinish();
                }
            }
        } catch (IllegalStateException e) {
            Logger2.error(TAG, "queryLauncherState IllegalStateException!");
            callback.onFinish();
        } catch (Exception e2) {
            Logger2.error(TAG, "queryLauncherState Exception!");
            callback.onFinish();
        } finally {
            // The cursor is closed on every path that opened it, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * After a successful launcher restore, asks the launcher whether its new-device guide should
     * be shown; see queryLauncherState for when the callback runs.
     *
     * @param activity the activity that starts the guide
     * @param callback run when no guide is started
     */
    public void notifyLauncherFinish(Activity activity, FinishCallback callback) {
        queryLauncherState(activity, callback);
    }
}
