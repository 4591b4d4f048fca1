/*
 * Base class for a backup module. Subclasses supply runBackup and runModuleTask, while this class
 * provides module metadata, message relaying and process-wide run flags. The status flags are
 * static and so shared by every module in the process, which is why ControlBranch resets them
 * before a run and checks isAborted between modules. Messages from a module's own work arrive
 * through messageCallback. They are counted as success or failure in the ObjectCallbackData
 * carried in msg.obj, translated by toStatusCode and forwarded to the caller's upCallback through
 * sendCallback.
 */
package com.brarodor.android.clone.filebackup.logic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brarodor.android.clone.filebackup.store.StoreHandler;
import com.brarodor.android.clone.filebackup.utils.BackupConstant;

import java.util.HashMap;

public abstract class BackupObject {
    /**
     * volatile, so a write by abort() on one thread is seen by a loop calling isAborted() on
     * another.
     */
    private static volatile boolean aborted = false;
    private static boolean cancelled = false;
    protected static final HashMap cache = new HashMap();
    protected static final Bundle extras = new Bundle();
    private static int counter = 0;
    private static boolean finished = false;
    private static boolean paused = false;
    private static boolean restored = false;
    private static boolean skipped = false;
    protected static final int sdkVersion = BackupConstant.LocalPhoneInfo.versionSdk;
    /**
     * Each instance's callback calls handleCallbackMessage, so a subclass override of that method
     * changes how its own messages are counted and forwarded.
     */
    protected final Handler.Callback messageCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            return BackupObject.this.handleCallbackMessage(msg);
        }
    };
    public int progressCount = 0;
    public int totalCount = 0;
    protected BackupFileModuleInfo fileInfo = null;

    protected static class ObjectCallbackData {
        public int failMessageNum;
        public int successMessageNum;
        public Handler.Callback upCallback;
        public Object upCallbackData;

        protected ObjectCallbackData() {
        }
    }

    public static class BackupFileModuleInfo {
        public String name;
        public int recordTotal;
        public int type = 0;
    }

    protected abstract int runBackup(Context context, StoreHandler storeHandler, Handler.Callback callback, Object obj);

    protected abstract int runModuleTask(Context context, StoreHandler storeHandler, Handler.Callback callback, Object obj);

    /**
     * Clears the per-run state flags but leaves aborted alone; resetAbort clears that one, and
     * ControlBranch calls both before a run.
     */
    public static void resetFlags() {
        skipped = false;
        restored = false;
        paused = false;
        cancelled = false;
        finished = false;
    }

    public static void abort() {
        aborted = true;
    }

    public static void resetAbort() {
        aborted = false;
    }

    public static boolean isAborted() {
        return aborted;
    }

    /**
     * Calls handleMessage directly instead of posting, so the receiver runs on the caller's thread
     * before this returns. With a null callback, nothing is sent.
     */
    public void sendCallback(int what, int arg1, int arg2, Handler.Callback callback, Object obj) {
        if (callback != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            callback.handleMessage(msg);
        }
    }

    /**
     * Called on objects built by reflection. If fileInfo is still null, it tries createModuleInfo
     * again, then sets the name and refreshes the type.
     */
    public void initModule(String objName) {
        if (this.fileInfo == null) {
            this.fileInfo = createModuleInfo();
        }
        if (this.fileInfo != null) {
            this.fileInfo.name = objName;
            this.fileInfo.type = getModuleType();
        }
    }

    /**
     * getModuleType is overridable and is called from the constructor, so a subclass override runs
     * before that subclass's own field initializers.
     */
    public BackupObject() {
        this.fileInfo = createModuleInfo();
        if (this.fileInfo != null) {
            this.fileInfo.type = getModuleType();
        }
    }

    protected BackupFileModuleInfo createModuleInfo() {
        BackupFileModuleInfo baseInfo = new BackupFileModuleInfo();
        baseInfo.type = getModuleType();
        return new BackupFileModuleInfo();
    }

    protected int getModuleType() {
        return 0;
    }

    /**
     * Runs the backup with no store handler and returns fileInfo.recordTotal, which the subclass
     * is expected to fill. A return of 17 from runBackup becomes -1 instead.
     */
    public int executeBackup(Context context, Handler.Callback upCallback, Object upCallbackData) {
        int ret = runBackup(context, null, upCallback, upCallbackData);
        // 17 signals insufficient storage
        if (17 == ret) {
            return -1;
        }
        return this.fileInfo.recordTotal;
    }

    /**
     * msg.obj must be an ObjectCallbackData, or the cast throws ClassCastException. Example: what
     * 0 increments successMessageNum and is forwarded as 0; what 5 changes neither counter and is
     * forwarded as 6.
     */
    protected boolean handleCallbackMessage(Message msg) {
        ObjectCallbackData cbData = (ObjectCallbackData) msg.obj;
        if (msg.what == 0) {
            cbData.successMessageNum++;
        } else if (msg.what == 2) {
            cbData.failMessageNum++;
        }
        int funcType = toStatusCode(msg.what);
        sendCallback(funcType, msg.arg1, msg.arg2, cbData.upCallback, cbData.upCallbackData);
        return true;
    }

    /**
     * Keeps 0, 1 and 2 and folds every other code into 6, the same fallback value
     * BackupLogicService uses for unknown codes.
     */
    protected int toStatusCode(int funcType) {
        switch (funcType) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 6;
        }
    }
}
