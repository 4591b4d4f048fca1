package com.huawei.android.backup.service.logic;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;

import com.huawei.base.common.backup.BackupExecutor;

import java.util.HashSet;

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
