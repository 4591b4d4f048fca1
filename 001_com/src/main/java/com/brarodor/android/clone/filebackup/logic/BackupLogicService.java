/*
 * Android service that hosts the backup binder, starts backup and restore runs through
 * BackupController, and relays their progress messages to registered remote callbacks. A bound
 * client gets a LogicRemoteService, whose requests reach startBackup or startRestore. Those
 * methods give BackupController a ServiceMessageCallback, which rewrites each message code through
 * codeMap and posts the message to ServiceHandler. ServiceHandler then broadcasts it over the
 * shared callbacks list. onDestroy shuts down the controller and file helpers and then kills its
 * own process.
 */
package com.brarodor.android.clone.filebackup.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.RemoteCallbackList;

import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteService;
import com.brarodor.android.clone.filebackup.utils.BackupLog;

public class BackupLogicService extends Service {
    /**
     * Registered IRemoteServiceCallback clients, shared by LogicRemoteService for register and
     * unregister and by ServiceHandler for broadcasts. RemoteCallbackList drops clients whose
     * process dies.
     */
    final RemoteCallbackList callbacks = new RemoteCallbackList();
    private final IRemoteService.RemoteServiceStub binder = new LogicRemoteService(this);
    /**
     * Bound to the looper of the thread that constructs the service, so broadcasts run there
     * whichever thread the controller reports from.
     */
    private final Handler handler = new ServiceHandler(this);
    // Pairs of {internal message code, code reported to remote callbacks}; unknown codes map to 6.
    private static final int[][] codeMap;

    static {
        int[] lastEntry = new int[2];
        lastEntry[0] = 9;
        lastEntry[1] = 9;
        // Only code 36 is changed, to 67; every other listed code keeps its value. For example, 14
        // is not listed, so it goes out as 6.
        codeMap = new int[][]{new int[]{0, 0}, new int[]{1, 1}, new int[]{2, 2}, new int[]{3, 3}, new int[]{4, 4}, new int[]{5, 5}, new int[]{6, 6}, new int[]{11, 11}, new int[]{12, 12}, new int[]{13, 13}, new int[]{15, 15}, new int[]{19, 19}, new int[]{20, 20}, new int[]{21, 21}, new int[]{22, 22}, new int[]{23, 23}, new int[]{24, 24}, new int[]{25, 25}, new int[]{26, 26}, new int[]{27, 27}, new int[]{28, 28}, new int[]{29, 29}, new int[]{30, 30}, new int[]{36, 67}, new int[]{71, 71}, new int[]{72, 72}, new int[]{73, 73}, new int[]{74, 74}, new int[]{75, 75}, new int[]{76, 76}, new int[]{77, 77}, new int[]{78, 78}, lastEntry};
    }

    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // 2 is START_NOT_STICKY: if the process is killed, the system does not recreate the
        // service just to redeliver a start.
        return 2;
    }

    public void onDestroy() {
        super.onDestroy();
        // kill unregisters all callbacks before the controller and file helpers are shut down, so
        // no further broadcasts reach clients.
        this.callbacks.kill();
        BackupController.stopHandler();
        FileUtils.cleanup();
        // Killing the process last means the static state in BackupObject and BackupController
        // starts fresh the next time the service is created.
        Process.killProcess(Process.myPid());
    }

    /**
     * Linear scan in which the first matching pair wins. For example, mapCode(36) returns 67 and
     * mapCode(14) returns 6.
     */
    private static int mapCode(int i) {
        for (int[] entry : codeMap) {
            if (entry[0] == i) {
                return entry[1];
            }
        }
        return 6;
    }

    /**
     * Builds the log line ServiceHandler writes for each broadcast. msg.getData() creates an empty
     * Bundle when none is set, so the size part reads 0.
     */
    final String describeMessage(Message msg, String moduleName) {
        StringBuilder sb = new StringBuilder(100);
        sb.append("handleMessage callback,").append("msg.what").append('=').append(msg.what);
        sb.append(", ").append("msg.arg1").append('=').append(msg.arg1);
        sb.append(", ").append("msg.arg2").append('=').append(msg.arg2);
        sb.append(", ").append("logicName").append('=').append(moduleName);
        sb.append(", ").append("msg.getData().size()").append('=').append(msg.getData().size());
        return sb.toString();
    }

    public void onCreate() {
        super.onCreate();
        FileUtils.init(getApplicationContext());
    }

    final boolean startRestore(String txId, String deviceName, String[] files, boolean noPopup) {
        // Returns false without contacting BackupController unless txId, deviceName and files are
        // all non-null.
        return (txId == null || deviceName == null || files == null) ? false : BackupController.startRestore(this, txId, deviceName, files, new ServiceMessageCallback());
    }

    final boolean startBackup(String txId, String deviceName, String[] files, boolean noPopup) {
        if (txId == null) {
            return false;
        }
        // Only txId is checked here; deviceName and files go to BackupController as given.
        return BackupController.startBackup(this, txId, deviceName, files, new ServiceMessageCallback());
    }

    /**
     * Bridges controller messages onto the service handler; startBackup, startRestore and
     * abortDoing each create a new instance.
     */
    class ServiceMessageCallback implements Handler.Callback {
        public ServiceMessageCallback() {
        }

        boolean shouldIntercept(Message msg) {
            return false;
        }

        public boolean handleMessage(Message msg) {
            if (shouldIntercept(msg)) {
                BackupLog.logDebug("BackupLogicService", "msgCallback is true.");
                return true;
            }
            // The code is rewritten in place on the same Message before it is sent. sendMessage
            // returns false if the handler's looper has quit.
            msg.what = BackupLogicService.mapCode(msg.what);
            return BackupLogicService.this.handler.sendMessage(msg);
        }
    }
}
