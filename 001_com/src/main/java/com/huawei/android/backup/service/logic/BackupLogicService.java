/*
 * Hosts the backup logic as a bound Android service, with a callback list for clients and a
 * Handler that receives forwarded status messages. LogicMessageCallback rewrites each incoming
 * message code through a fixed table and posts the copy to the Handler. When the service is
 * destroyed, it disables all callbacks, releases the cleaner and then kills its own process. A
 * static receiver watches package removals and uninstalls this package once the named clone
 * package is removed outright, not replaced.
 */
package com.huawei.android.backup.service.logic;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.RemoteCallbackList;

import com.huawei.android.backup.service.filebackupRemoteService.IRemoteService;
import com.huawei.android.backup.service.filebackupRemoteService.IRemoteServiceCallback;
import com.huawei.base.common.log.LogUtil;

public class BackupLogicService extends Service {
    /**
     * RemoteCallbackList holds registered client callbacks and drops any whose hosting process
     * dies.
     */
    final RemoteCallbackList<IRemoteServiceCallback> callbackList = new RemoteCallbackList<IRemoteServiceCallback>();

    /**
     * One binder instance, created with the service, is handed to every client in onBind.
     */
    private final IRemoteService.RemoteServiceStub binder = new RemoteServiceBinder(this);

    private final Handler handler = new LogicHandler(this);

    // 消息代码映射数组 [Service内部消息码 , 备份恢复模块消息码]
    private static final int[][] messageCodeMap = new int[][] {
            {0, 0},
            {1, 1},
            {2, 2},
            {3, 3},
            {6, 6},
            {11, 11},
            {12, 12},
            {13, 13},
            {19, 19},
            {1065, 1061},
            {9, 9}
    };

    /**
     * 从Service内部消息代码映射到备份恢复消息代码
     * @param originMessageCode Service内部消息代码
     * @return 备份恢复消息代码
     */
    private static int mapMessageCode(int originMessageCode) {
        // A linear scan where the first pair whose left value matches wins. For example, 1065
        // gives 1061 and 9 gives 9, while an unlisted code such as 4 gives MSG_UNKNOW (6).
        for (int[] messagePair : messageCodeMap) {
            if (messagePair[0] == originMessageCode) {
                return messagePair[1];
            }
        }
        return com.huawei.android.backup.service.logic.BackupObject.MSG_UNKNOW;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // NOT_STICKY keeps the system from recreating the service after its process is killed; it
        // lives through its bindings.
        return Service.START_NOT_STICKY;
    }

    /** logic 服务处理数据回调的handle*/
    class LogicMessageCallback implements Handler.Callback{
        public LogicMessageCallback() {
        }

        boolean interceptMessage(Message msg) {
            // Returning false makes handleMessage forward every message.
            return false;
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (interceptMessage(msg)) {
                LogUtil.debug("FBSBackupLogicService", "msgCallback is true.");
                return true;
            } else {
                // The code is rewritten on a copy of the Message before it is forwarded, so
                // the handler only ever sees mapped codes.
                Message forwarded = Message.obtain(msg);
                forwarded.what = mapMessageCode(msg.what);
                // Returns false if the handler's looper is exiting and the copy was not queued.
                return handler.sendMessage(forwarded);
            }

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // kill() unregisters every callback and makes later registrations fail, so it must come
        // before the process ends.
        callbackList.kill();
        BackupLogicCleaner.release();

        // Cleanup runs first because nothing after killProcess runs.
        int pid = Process.myPid();
        Process.killProcess(pid);
    }

    public static class UninstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                    && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                LogUtil.info("FBSBackupLogicService", "package is replaced");
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                LogUtil.info("FBSBackupLogicService", "package is removed");
                // The intent data is a package: URI whose scheme-specific part is the package
                // name.
                String packageName = intent.getData().getSchemeSpecificPart();
                if ("com.brarodor.android.clone".equals(packageName)) {
                    BackupLogicService.deleteOwnPackage(context);
                }
            }
        }
    }

    /**
     * 自我卸载，干掉自己
     * @param context
     *            context
     */
    private static void deleteOwnPackage(Context context) {
        // PackageManager.deletePackage is a system-only call that needs the DELETE_PACKAGES
        // permission, and PackageDeleteObserver receives the outcome.
        context.getPackageManager().deletePackage(context.getPackageName(), new PackageDeleteObserver(), 2);
    }

}
