package com.huawei.android.backup.service.logic;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;

import com.huawei.base.common.backup.BackupExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 本地恢复备份数据项基础类。
 *
 */
public abstract class BackupObject {

    /** 日志Tag */
    protected static final String TAG = "BackupObject";

    /** 备份操作标志 */
    protected static final int FLAG_BACKUP = 1;

    /** 恢复操作标志 */
    protected static final int FLAG_RESTORE = 2;

    /**
     * Handler消息：备份成功
     */
    public static final int MSG_BACKUP_SUCCESS = 0;

    /**
     * Handler消息：备份完成
     */
    public static final int MSG_BACKUP_DONE = 1;

    /**
     * Handler消息：备份失败
     */
    public static final int MSG_BACKUP_FAIL = 2;

    /**
     * Handler消息：恢复成功
     */
    public static final int MSG_RESTORE_SUCCESS = 3;

    /**
     * Handler消息：恢复完成
     */
    public static final int MSG_RESTORE_DONE = 4;

    /**
     * Handler消息：恢复失败
     */
    public static final int MSG_RESTORE_FAIL = 5;

    /**
     * Handler消息：未知代码
     */
    public static final int MSG_UNKNOW = 6;

    /**
     * Handler消息：存储控件不足，备份恢复尚未开始。
     */
    public static final int MSG_INSUFFICIENT_STORAGE = 17;

    /**
     * Handler消息：应用程序数据版本不一致
     */
    public static final int MSG_APK_DATA_VERSION_MISMATH = 9;

    /** 执行参数 */
    protected static final Bundle EXECUTE_PARAMETER = new Bundle();

    /**
     * Handler回调所需的额外的数据类
     */
    protected static class ObjectCallbackData {
        /** 消息回调实例 */
        private Callback callback;

        /** 消息回调额外数据 */
        private Object data;

        /** 备份或恢复成功消息计数 */
        private int successNum;

        /** 备份或恢复失败消息计数*/
        private int failNum;

        /** 备份或恢复失败消息+1 */
        public void addFailMessageNum() {
            // Called from handleCallbackMessage for MSG_BACKUP_FAIL.
            failNum ++;
        }

        /** 备份或恢复成功消息+1 */
        public void addSuccessMessageNum() {
            // Called from handleCallbackMessage for MSG_BACKUP_SUCCESS.
            successNum ++;
        }
    }

    /**
     * 接收消息的回调
     */
    protected final Callback backupObjectCallback = new Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Every Message goes to handleCallbackMessage, which requires msg.obj to be an
            // ObjectCallbackData.
            return handleCallbackMessage(msg);
        }

    };

    protected BackupFileModuleInfo backupFileModuleInfo = null;

    /** 备份恢复终止标志值 */
    private static volatile boolean abortDoingFlag = false;
    public static void setAbort() {
        // The flag is static and volatile. One flag is shared by all BackupObject instances and is
        // visible across threads. It stays set until clearAbort is called.
        abortDoingFlag = true;
    }
    public static void clearAbort() {
        abortDoingFlag = false;
    }
    public static boolean isAbort() {
        return abortDoingFlag;
    }


    /**
     * 判断ContentValues中是否包含指定的多个字段的直
     * @param uniqueColumns 字段名集合
     * @param uniqueMaps 直所在集合
     * @return ContentValues是否在列表中
     */
    public static boolean containsKeys(ContentValues value, String[] uniqueColumns,
            HashSet<Integer> uniqueMaps) {
        // A null column list, a null set or an empty set returns false without hashing.
        if (uniqueColumns == null || uniqueMaps == null || uniqueMaps.size() < 1) {
            return false;
        }
        int hash = getHash(value, uniqueColumns);
        // -1 is the missing-column marker, so any row whose joined values hash to -1 is also
        // reported as absent.
        if (-1 == hash) {
            return false;
        }
        return uniqueMaps.contains(hash);
    }


    /**
     * 获取值的集合编码
     * @param cv 值
     * @param columns 字段名集合
     * @return 只是集合编码
     */
    public static int getHash(ContentValues cv, String[] columns) {
        // Each value is followed by ";". For example, columns {a, b} with a=1 and b=x give "1;x;",
        // whose String.hashCode is the result. A null column array gives -1.
        int result = -1;
        if (columns != null) {
            StringBuffer sb = new StringBuffer();
            for (String c : columns) {
                if (cv.containsKey(c)) {
                    // A null value is appended as the text "null", so a null field and the string
                    // "null" hash alike.
                    sb.append(cv.getAsString(c));
                    sb.append(";");
                } else {
                    // Any absent column aborts with -1, even after earlier columns matched.
                    return result;
                }
            }
            result = sb.toString().hashCode();
        }
        return result;
    }

    /**
     * 发送消息到回调
     * @param msgCode 消息代码
     * @param arg1 参数1
     * @param arg2 参数2
     * @param data 额外数据
     */
    public void sendMsg(int msgCode, int arg1, int arg2, Callback callback,
            Object data) {

        // With a null callback the message is dropped. Otherwise it is handled synchronously on
        // the calling thread, not queued.
        if (callback != null) {
            Message msg = Message.obtain();
            msg.what = msgCode;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = data;
            callback.handleMessage(msg);
        }

    }

    /**
     * 恢复模块数据
     *
     * @param context context
     * @param optPath 模块名称
     * @param msgCallback 回调接口
     * @param data 额外数据
     * @return 恢复结果
     */
    public int onRestorePro(Context context,
            BackupExecutor backupFilePaths,
            String optPath, Handler.Callback msgCallback,
            Object data) {
        // A fresh info object per call keeps the name and record total from carrying over between
        // runs.
        backupFileModuleInfo = new BackupFileModuleInfo();
        backupFileModuleInfo.setName(optPath);

        return onRestore(context, backupFilePaths, msgCallback, data);
    }

    /**
     * 备份模块数据
     *
     * @param context context
     * @param optPath 模块名称
     * @param msgCallback 回调接口
     * @param data 额外数据
     * @return 备份项数量，存储空间不足时为-1
     */
    public int onBackupPro(Context context,
            BackupExecutor backupFilePaths,
            String optPath, Handler.Callback msgCallback,
            Object data) {
        backupFileModuleInfo = new BackupFileModuleInfo();
        backupFileModuleInfo.setName(optPath);

        int ret = onBackup(context, backupFilePaths, msgCallback, data);

        // MSG_INSUFFICIENT_STORAGE (17) becomes -1. Any other return yields the record total that
        // onBackup stored in backupFileModuleInfo.
        int result = -1;
        if (ret == MSG_INSUFFICIENT_STORAGE) {
            result = -1;
        } else {
            // finish runs only when onBackup returns exactly 1 and an executor was given.
            if (ret == 1 && backupFilePaths != null) {
                backupFilePaths.finish();
            }
            result = backupFileModuleInfo.getRecordTotal();
        }
        return result;
    }

    /**
     * 指定模块数据进行恢复。 模块接口方法
     *
     * @param context context
     * @param msgCallback 回调接口
     * @param data 额外数据
     * @return 恢复结果
     */
    protected abstract int onRestore(Context context,
            BackupExecutor backupExecutor,
            Callback msgCallback, Object data);

    /**
     * 指定模块执行备份操作。 模块接口方法
     *
     * @param context context
     * @param msgCallback 回调接口
     * @param data 额外数据
     * @return MSG_INSUFFICIENT_STORAGE:存储空间不足
     */
    protected abstract int onBackup(Context context,
            BackupExecutor backupExecutor,
            Callback msgCallback, Object data);

    /**
     * 指定模块执行备份数据项统计工作。 模块接口方法
     *
     * @param context context
     */
    protected abstract Bundle onBackupModulesDataItemTotal(Context context, long totalSpace);


    /**
     * 处理回调消息。
     * @param message 消息
     * @return true
     */
    protected boolean handleCallbackMessage(Message message) {
        // msg.obj must be an ObjectCallbackData. Any other type throws ClassCastException, and
        // null fails at the data.callback read below.
        ObjectCallbackData data = (ObjectCallbackData) message.obj;

        // 成功消息
        if (message.what == MSG_BACKUP_SUCCESS) {
            data.addSuccessMessageNum();
        }

        // 失败消息
        else if (message.what == MSG_BACKUP_FAIL) {
            data.addFailMessageNum();
        }

        // The translated code is forwarded with the original arg1 and arg2 to the callback and
        // data stored in ObjectCallbackData.
        sendMsg(storeHandlerMsgToObjectMsg(message.what), message.arg1, message.arg2, data.callback, data.data);

        return true;
    }

    /**
     * 将消息代码转换为备份、恢复模块能识别的的备份、恢复消息。
     * @param message 消息代码
     * @return 当前模块能识别的的备份、恢复消息
     */
    protected int storeHandlerMsgToObjectMsg(int message) {
        // Only codes 0, 1 and 2 pass through unchanged. Restore codes 3 to 5 and every other code
        // become MSG_UNKNOW (6).
        switch (message) {
            // 成功消息
            case MSG_BACKUP_SUCCESS:
                return MSG_BACKUP_SUCCESS;
            // 结束消息
            case MSG_BACKUP_DONE:
                return MSG_BACKUP_DONE;
            // 失败消息
            case MSG_BACKUP_FAIL:
                return MSG_BACKUP_FAIL;
            default:
                // 未知类型
                return MSG_UNKNOW;
        }
    }

    // ---- Added for 002_app (proposed by the backupdata part; the module logic there calls these).

    /** Media modules on the internal storage. */
    private static final Set<String> MEDIA_MODULES = new HashSet<String>(Arrays.asList(
            "photo", "video", "audio", "doc", "wechat_record"));

    /** Media modules on the SD card. */
    private static final Set<String> SD_CARD_MEDIA_MODULES = new HashSet<String>(Arrays.asList(
            "photo_sd", "video_sd", "audio_sd", "doc_sd"));

    /** Recordings kept as small files. */
    private static final Set<String> RECORD_MODULES = new HashSet<String>(Arrays.asList(
            "soundrecorder", "callRecorder"));

    /** System modules whose progress counts items sent rather than restored. */
    private static final Set<String> SHOW_TRANS_SYS_MODULES = new HashSet<String>(Arrays.asList(
            "galleryData", "soundrecorder", "callRecorder", "Memo"));

    /** Modules of the privacy centre. */
    private static final Set<String> PRIVACY_CENTER_MODULES = new HashSet<String>(Arrays.asList(
            "harassment", "phoneManager"));

    /** Apps whose package is never sent. */
    public static final Set<String> NO_TRANS_APP_SET = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "com.brarodor.android.clone", "com.brarodor.android.clone.filebackup", "com.huawei.hwid",
            "com.huawei.appmarket")));

    /** Folder, under the storage root, that a restore stages media in. */
    private static final String RESTORE_DIR_NAME = "CloneRestore";

    private static volatile int lastBackupSession = -1;

    /** False only while a Wi-Fi configuration restore runs; the settings restore waits for it. */
    private static volatile boolean restoreWifiComplete = true;

    /** The options of the running backup or restore (ActionFlag, file names, peer abilities). */
    public static Bundle getExecuteParameter() {
        return EXECUTE_PARAMETER;
    }

    public static boolean isMediaModule(String module) {
        return MEDIA_MODULES.contains(module) || SD_CARD_MEDIA_MODULES.contains(module);
    }

    public static boolean isMediaModuleExceptWechatRecord(String module) {
        return isMediaModule(module) && !"wechat_record".equals(module);
    }

    /** Media restored through the media queue: every media module but the chat records. */
    public static boolean isMediaRestoreModule(String module) {
        return isMediaModuleExceptWechatRecord(module);
    }

    public static boolean isSdCardMediaModule(String module) {
        return SD_CARD_MEDIA_MODULES.contains(module);
    }

    /** The same by module type: 512 to 515 are the SD card's photo, audio, video and documents. */
    public static boolean isSdCardMediaModule(int moduleType) {
        return moduleType >= 512 && moduleType <= 515;
    }

    public static boolean isSdCardModule(String module) {
        return module != null && module.endsWith("_sd");
    }

    public static boolean isRecordModule(String module) {
        return RECORD_MODULES.contains(module);
    }

    /** Modules whose many small files go out packed in tars. */
    public static boolean isSupportSmallFileModule(String module) {
        return isMediaModule(module) || isRecordModule(module);
    }

    public static boolean isShowTransSysModule(String module) {
        return SHOW_TRANS_SYS_MODULES.contains(module);
    }

    public static boolean isPrivacyCenterModule(String module) {
        return PRIVACY_CENTER_MODULES.contains(module);
    }

    public static String getRestoreDirName() {
        return RESTORE_DIR_NAME;
    }

    private static boolean getFlag(String key) {
        synchronized (EXECUTE_PARAMETER) {
            return EXECUTE_PARAMETER.getBoolean(key, false);
        }
    }

    private static boolean listContains(String key, String value) {
        synchronized (EXECUTE_PARAMETER) {
            ArrayList<String> list = EXECUTE_PARAMETER.getStringArrayList(key);
            return list != null && value != null && list.contains(value);
        }
    }

    public static boolean isBothPhoneSupportAppExternalData() {
        return getFlag("isSupportAppExternalData");
    }

    public static boolean isSupportWhatsAppExternalData() {
        return getFlag("isSupportWhatsAppExternalData");
    }

    public static boolean isOldDeviceOtherAndroid() {
        return getFlag("isOldDeviceOtherAndroid");
    }

    public static boolean isNewPhoneSingleFrame() {
        return getFlag("isSingleFrame");
    }

    public static boolean isSupportSecondaryDex() {
        return getFlag("isSupportSecondaryDex");
    }

    /** 0 when both phones run the same Android generation, otherwise which side is newer. */
    public static int getAndroidSdkFlag() {
        synchronized (EXECUTE_PARAMETER) {
            return EXECUTE_PARAMETER.getInt("AndroidSdkFlag", 0);
        }
    }

    /** A twin (second-space) copy of an app: "#TwinApp" names, or apps on the twin list. */
    public static boolean isTwinApp(String module) {
        return module != null && (module.endsWith("#TwinApp") || listContains("twinAppList", module));
    }

    /** Modules the phones agreed to move as split tars. */
    public static boolean isSplitTarModule(String module) {
        return getFlag("isSupportPmsSplitTar") && listContains("splitTarModules", module);
    }

    public static int getLastBackupSession() {
        return lastBackupSession;
    }

    public static void setLastBackupSession(int session) {
        lastBackupSession = session;
    }

    public static boolean isRestoreWifiComplete() {
        return restoreWifiComplete;
    }

    public static void setRestoreWifiComplete(boolean complete) {
        restoreWifiComplete = complete;
    }

    /**
     * Tells a module's own provider that its backup or restore starts; the provider answers with
     * its abilities. Modules served by a provider override this; others have none to tell.
     */
    public Bundle notifyModuleStart(Context context, String moduleName, String operation) {
        return null;
    }

    /**
     * 备份过程数据信息定义类
     *
     */
    public static class BackupFileModuleInfo {

        /**
         * 模块名称
         */
        private String name;

        /**
         * 备份数据个数
         */
        private int recordTotal;

        public String getName() {
            return name;
        }
        public void setName(String type) {
            this.name = type;
        }

        public int getRecordTotal() {
            return recordTotal;
        }

        public void setRecordTotal(int recordTotal) {
            this.recordTotal = recordTotal;
        }

        /**
         * 备份数量为1个
         */
        public void resetRecordTotal() {
            // Resets the total to 1, not 0.
            setRecordTotal(1);
        }
    }

}
