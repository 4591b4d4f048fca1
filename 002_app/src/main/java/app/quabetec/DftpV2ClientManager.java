/*
 * Runs module uploads over a DFTP client. It starts the client, turns each module request into a
 * queued UploadTask, and feeds the client files while it tracks each module's successes, failures
 * and completion. An UploadTask collects a module's files in a fixed order: media cache databases,
 * packed small-file tars, icons and shortcuts, batches of large files, and then app-data slices.
 * It then waits in waitUploadModuleFinish. DftpClientListener receives the client callbacks,
 * updates shared flags such as enabled and isTransferStopped, and wraps per-file events in
 * Messages for CallbackHandler. tarSliceSet and splitTarFinished are shared between the task and
 * these callbacks to decide when an app module is complete.
 */
package app.quabetec;

import android.app.Application;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.logic.PmsSplitTarHelper;
import com.huawei.android.backup.service.logic.SessionUtils;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.android.clone.cloneprotocol.protocol.CloneProtOldPhoneAgent;
import com.huawei.android.common.model.ProgressModule;

import app.log.Logger2;
import app.prirafen.WalletCardUtil;
import app.resources.BackupAppManager;
import app.backup2.SpaceCache;
import app.clone2.DataCache;
import app.clone.SecondaryDexCloneUtil;
import app.clone.TopNUtil;
import app.util2.FtpRemotePathUtil;
import app.util2.ChineseSpellUtils;
import app.util3.EmptyChecks;
import app.util3.FileUtils2;
import app.json2.JsonUtils;
import app.transfer.OldDeviceLogic;
import app.ble.BleUtils;
import app.device3.UploadParameter;
import app.media2.MediaCacheReader;
import app.sample.StopListener;
import app.sample.TaskScheduler;
import app.backup.tasks.DftpFileInfo;
import app.backup.tasks.TarTaskProducer;
import app.backup.util.PrioritySerialExecutor;
import device.wifi.ConnectDataCache;
import dftp.AbstractDftpClientManager;
import dftp.DftpClientConnectivityChannel;
import dftp.client.DftpClient;
import upload.dftp.FileUploadData;
import upload.dftp.UploadData;
import upload.dftp.UploadFileInfo;
import upload.dftp.UploadModule;
import upload.dftp.TransferRecord;
import upload.dftp.UploadStartEvent;
import dftp.client.DftpClientFactory;
import dftp.client.DftpStateListener;
import wakelock.WakeLockHelper;
import app.task.ModuleTaskManager;
import shortcut.ShortcutCollector;
import app.mediacache.CacheFileNamer;
import app.transfer.TransferTaskRegistry;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

/**
 * DFTP V2 客户端管理
 */
public class DftpV2ClientManager extends AbstractDftpClientManager {
    private static final String TAG = "DftpV2ClientManager";

    /**
     * Created by stopTransferThreads and set to null in releaseResource. While it is null,
     * startFileUpload reports a failed module result and isRunning returns false.
     */
    public DftpClient dftpClient;

    // app的tar数据切片列表
    public Set<String> tarSliceSet = new HashSet<>();

    /**
     * Reset to false at the start of every UploadTask.run. It becomes true when slicing finishes
     * or when the slice backup returns -1 or -2. markModuleCompleteIfDone waits for it before it
     * finishes a selected app module.
     */
    public boolean splitTarFinished = false;

    /**
     * Replaced by each sendAppDataTarSlice call. handleUploadFinished uses it to report finished
     * slices, and releaseResource releases whichever instance is current.
     */
    public PmsSplitTarHelper pmsSplitTarHelper = null;

    /**
     * Scheduled on TaskScheduler when the client reports a successful start, and cancelled when it
     * reports stop code 10.
     */
    public StopListener stopListener = new ClientStopListener();

    public HandlerThread callbackThread;

    public CallbackHandler callbackHandler;

    /**
     * The callback thread is started here so its Looper exists before CallbackHandler is bound to
     * it. releaseResource quits this thread, so the manager cannot be reused afterwards.
     */
    public DftpV2ClientManager() {
        callbackThread = new HandlerThread(TAG);
        callbackThread.start();
        callbackHandler = new CallbackHandler(callbackThread.getLooper());
    }

    /**
     * 传输实现类使用，标示一个模块传输结束
     */
    @Override
    public void markModuleCompleteIfDone(UploadModule moduleInfo) {
        // A null module is ignored and stays unfinished.
        if (moduleInfo == null) {
            return;
        }

        // For a selected module, the app-data slices sent under this module also count as sent
        // files, so they are added to the expected total. Example: 3 tars plus 5 big files equals
        // 6 listed files plus 2 slices, so 8 = 8 and the module finishes once splitTarFinished is
        // true.
        if (DataCache.getInstance().isSelectedModule(moduleInfo.getModuleName())) {
            if (splitTarFinished && (moduleInfo.getTarCount() + moduleInfo.getBigFileCount() == moduleInfo.getFileCount() + tarSliceSet.size())) {
                Logger2.infoArgs(TAG, "[SplitTar] app send finish ", moduleInfo.getModuleName());
                moduleInfo.setFinished(true);
            }
        } else {
            // For any other module, the module is finished when tars plus big files equal the file
            // count set in UploadTask.run.
            if (moduleInfo.getTarCount() + moduleInfo.getBigFileCount() == moduleInfo.getFileCount()) {
                moduleInfo.setFinished(true);
            }
        }
    }

    /**
     * 传输任务是否进行
     * 
     * @return 结果
     */
    @Override
    public boolean isRunning() {
        // Reports running only while a client exists and that client says it is running.
        return dftpClient != null && dftpClient.isClientRunning();
    }

    /**
     * 发送单个文件
     * 
     * @param localPath  发送文件
     * @param remotePath 文件保存到PC远端的路径
     * @param index      index
     */
    @Override
    public void startFileUpload(String localPath, String remotePath, int index) {
        if (dftpClient != null) {
            Logger2.debugArgs(TAG, "sendDftpFile  localPath ", localPath, " remotePath : ", remotePath);
            // If uploadDataMap holds an entry for this path, its count is passed as the tar
            // number. For entries built by sendBigFile, that count was set to the transfer mode (0
            // or 1). With no entry, 0 is sent.
            UploadData fileData = uploadDataMap.get(localPath);
            int superTarNum = (fileData != null) ? fileData.getCount() : 0;
            dftpClient.sendFile(localPath, remotePath, superTarNum, index);
        } else {
            // With no client, the module result is reported with code 2 for this path and an empty
            // third argument.
            notifyModuleResult(2, localPath, "");
        }
    }

    @Override
    public void startMultiFileUpload(List<String> localPathList, String remotePath) {
        // Passes the whole list to the client in one call. A null list or a missing client only
        // logs.
        if (dftpClient != null && localPathList != null) {
            Logger2.infoArgs(TAG, "sendDftpTarFile smallFileList size is ", localPathList.size(), " remotePath : ", remotePath);
            dftpClient.sendSmallFiles(localPathList, remotePath);
        } else {
            Logger2.info(TAG, "sendDftpTarFile fail, client is null");
        }
    }

    /**
     * 模块批量上传接口
     *
     * @param moduleName  模块名
     * @param type        模块分类 工具传入
     * @param versionCode 版本号
     * @param versionName 版本名
     * @param checkSum    checkSum
     * @param moduleSize  模块大小
     */
    @Override
    public void uploadMultiFiles(String moduleName, int type, int versionCode, String versionName, int checkSum, long moduleSize) {
        Logger2.infoArgs(TAG, "uploadMultiFiles, module:", moduleName, ", type:", type, ", versionCode:", versionCode, ", versionName:", versionName);
        // Setting this flag makes later finished-file callbacks go through
        // processMultiFileUploadResult rather than notifyFileUploadResult.
        isTaskRunning = true;
        // The checksum is passed to executeCommand together with the task. The task's own priority
        // comes from the module's getChecksum.
        this.executeCommand(new UploadTask(new UploadModule(moduleName, type, versionCode, versionName, moduleSize)), checkSum);
    }

    /**
     * 资源回收
     */
    @Override
    public void releaseResource() {
        Logger2.info(TAG, "releaseResource");
        // The base class is released first. Then the client is stopped under this object's lock,
        // so the stop and the clearing of the field happen together.
        super.releaseResource();
        synchronized (this) {
            try {
                if (dftpClient != null) {
                    dftpClient.stopClient();
                }
            } catch (InvalidParameterException e) {
                Logger2.error(TAG, "stop DftpClient error, InvalidParameterException");
            } catch (Exception e) {
                Logger2.error(TAG, "stop DftpClient error");
            } finally {
                // The field is cleared in finally, so even a client that fails to stop is dropped.
                dftpClient = null;
            }
        }

        if (pmsSplitTarHelper != null) {
            pmsSplitTarHelper.releaseResource();
        }

        if (callbackThread != null) {
            // quitSafely lets messages already due be handled before the looper ends. The
            // handler's queue is then cleared of anything left.
            callbackThread.quitSafely();
            callbackThread = null;
        }

        if (callbackHandler != null) {
            callbackHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 获取传输类型
     *
     * @return 类型
     */
    @Override
    public int getChannelType() {
        // The channel type is the constant 2.
        return 2;
    }

    @Override
    public void stopTransferThreads() {
        // Despite the method name, this creates and starts the client. A wake lock is acquired
        // first and is released in DftpClientListener.onStopped.
        Logger2.info(TAG, "Start Dftp client.");
        DftpClientFactory clientFactory = new DftpClientFactory(DftpClientConnectivityChannel.getInstance());
        WakeLockHelper.acquire(BackupAppManager.getInstance().getApplication());
        try {
            dftpClient = clientFactory.createClient();
            if (dftpClient != null) {
                DftpStateListener listener = new DftpClientListener();
                // The capacity version from DataCache is handed to the client at start. The
                // listener created here receives every later client event.
                dftpClient.startClientWithStreams(listener, DataCache.getInstance().getCapacityVersion());
            } else {
                Logger2.error(TAG, "startClient client is null");
                // A null client is reported as upload error 0. Exceptions while starting are
                // reported as error 2.
                notifyUploadError(0, "get null DftpClient!");
            }
        } catch (InvalidParameterException e) {
            notifyUploadError(2, "DFTP startClient fail");
            Logger2.error(TAG, "DFTP startClient fail, InvalidParameterException");
        } catch (Exception e) {
            notifyUploadError(2, "DFTP startClient fail");
            Logger2.error(TAG, "DFTP startClient fail");
        }
    }

    /**
     * stop dftp client
     */
    @Override
    public void closeDftpClient() {
        // Stops the client but keeps the reference, unlike releaseResource.
        if (dftpClient != null) {
            Logger2.info(TAG, "stop client.");
            dftpClient.stopClient();
        }
    }

    /**
     * 发送模块传输的当前文件信息
     *
     * @param moduleInfo    模块的信息
     * @param localFilePath 本地路径
     * @param remotePath    发送PC端的路径
     * @param isFinished    是否结束
     */
    public final void sendModuleFileInfo(UploadModule moduleInfo, String localFilePath, String remotePath, boolean isFinished) {
        // The error code is fixed at 2. The counts are read from the module at call time, so the
        // report shows its current success, fail and total numbers.
        UploadParameter uploadParam = new UploadParameter();
        uploadParam.setErrorCode(2);
        uploadParam.setLocalFilePath(localFilePath);
        uploadParam.setRemotePath(remotePath);
        uploadParam.setModuleName(moduleInfo.getModuleName());
        uploadParam.setSuccessCount(moduleInfo.getFileSucceed());
        uploadParam.setFailCount(moduleInfo.getFileFail());
        uploadParam.setTotalCount(moduleInfo.getFileCount());
        uploadParam.setFinished(isFinished);
        uploadParam.setVersionCode(moduleInfo.getVersionCode());
        uploadParam.setVersionName(moduleInfo.getVersionName());
        notifyUploadStatus(uploadParam);
    }

    /**
     * 发送模块传输的当前文件信息,带错误码的
     *
     * @param moduleInfo    模块的信息
     * @param localFilePath 本地路径
     * @param remotePath    发送PC端的路径
     * @param isFinished    是否结束
     * @param errorCode     错误码
     */
    public final void sendModuleFileInfoWithIndex(UploadModule moduleInfo, String localFilePath, String remotePath, boolean isFinished, int errorCode) {
        // Same report as sendModuleFileInfo. The extra errorCode argument is stored as the upload
        // id, while the error code field itself stays 2. Callers pass -20 or -21 here for storage
        // shortfalls.
        UploadParameter uploadParam = new UploadParameter();
        uploadParam.setErrorCode(2);
        uploadParam.setLocalFilePath(localFilePath);
        uploadParam.setRemotePath(remotePath);
        uploadParam.setModuleName(moduleInfo.getModuleName());
        uploadParam.setSuccessCount(moduleInfo.getFileSucceed());
        uploadParam.setFailCount(moduleInfo.getFileFail());
        uploadParam.setTotalCount(moduleInfo.getFileCount());
        uploadParam.setFinished(isFinished);
        uploadParam.setVersionCode(moduleInfo.getVersionCode());
        uploadParam.setVersionName(moduleInfo.getVersionName());
        uploadParam.setUploadId(errorCode);
        notifyUploadStatus(uploadParam);
    }

    /**
     * 文件上传结束回调
     *
     * @param count 回调序号
     * @param name  文件本地路径
     * @param md5   文件md5值
     */
    public final void handleUploadFinished(int count, String name, String md5) {
        Logger2.debugArgs(TAG, "[SplitTar] onUploadOneFileFinished localPath ", name);
        // A finished file that is one of the current app-data slices is also reported to the slice
        // helper, which counts sent slices.
        if (tarSliceSet.contains(name)) {
            if (pmsSplitTarHelper != null) {
                pmsSplitTarHelper.notifyOneSliceSendFinish();
            } else {
                Logger2.error(TAG, "[SplitTar] mPmsSplitTarHelper is null");
            }
        }
        // isTaskRunning is set by uploadMultiFiles, so batch module uploads and single-file
        // uploads are reported through different base-class paths.
        if (isTaskRunning) {
            processMultiFileUploadResult(count, name, md5);
        } else {
            notifyFileUploadResult(count, name, md5);
        }
    }

    /**
     * 文件的传输进度回调
     *
     * @param localPath 文件本地路径
     * @param startTime 传输开始时间
     * @param endTime   传输结束时间
     */
    public final void handleUploadProgress(String localPath, long startTime, long endTime) {
        // Progress for a path that has no uploadDataMap entry is dropped.
        UploadData fileData = uploadDataMap.get(localPath);
        if (fileData == null) {
            Logger2.error(TAG, "onUploadOneFileProgress dftpUploadData is null");
            return;
        }
        // The local path is reused as the remote path in the progress report.
        String remotePath = localPath;
        String moduleName = fileData.getModuleInfo().getModuleName();
        notifyFileProgress(localPath, remotePath, moduleName, startTime, endTime);
    }

    /**
     * 文件开始传输回调
     *
     * @param localPath  文件本地路径
     * @param remotePath 文件PC端路径
     */
    public final void handleUploadStart(String localPath, String remotePath) {
        // Start events need both a map entry and a module. If either is missing, fileTracker is
        // not told that a transfer started.
        UploadData fileData = uploadDataMap.get(localPath);
        if (fileData == null) {
            Logger2.error(TAG, "onUploadOneFileStart dftpUploadData is null");
            return;
        }
        UploadModule moduleInfo = fileData.getModuleInfo();
        if (moduleInfo == null) {
            Logger2.error(TAG, "onUploadOneFileStart curModule is null");
            return;
        }
        fileTracker.onReceiveStart();
        // The name notifyModuleFinished comes from the base class. Here it is called when a single
        // file begins uploading.
        notifyModuleFinished(localPath, remotePath, moduleInfo.getModuleName());
    }

    /**
     * 优化线程逻辑，将某个线程绑定到特定逻辑核
     */
    public void applyCpuAffinity() {
        // Acts only when a client exists and the Wi-Fi 160 flag is set. In that case it calls
        // stopServer on the client.
        if (dftpClient != null && ConnectDataCache.getInstance().isUseWifi160()) {
            Logger2.info(TAG, "setCpuAffinity");
            dftpClient.stopServer();
        }
    }

    /**
     * Same as {@link #applyCpuAffinity()}.
     */
    public void setCpuAffinity() {
        // Kept as a second name for the same call.
        applyCpuAffinity();
    }

    /**
     * DftpClient回调实现类
     */
    public class DftpClientListener implements DftpStateListener {
        /**
         * DftpClient状态回调
         *
         * @param errorCode errorCode
         * @param errMsg    errMsg
         */
        @Override
        public void onStarted(int errorCode, String errMsg) {
            Logger2.infoArgs(TAG, "[DftpState] DftpClient start code = ", errorCode, ", errMessage: ", errMsg);
            // Only code 0 (started) and code -1 (channel creation failed) are acted on. Other
            // codes are only logged.
            switch (errorCode) {
                case 0:
                    // A successful start clears the stopped and running-exception flags and
                    // re-enables error handling. onError then reacts to the next failure.
                    isTransferStopped = false;
                    isDftpRunningException = false;
                    enabled = true;
                    setSocketBlock(false);

                    // A pending reconnect is resolved here as a success, before listeners are told
                    // the client started.
                    if (isWaitingReconnect()) {
                        Logger2.info(TAG, "reconnect success");
                        setWaitingReconnect(false);
                        setReconnectResult(true);
                    }

                    notifyUploadError(1, "dftp client started!");
                    TaskScheduler.getInstance().schedule(stopListener);

                    // 优化线程的逻辑核
                    applyCpuAffinity();
                    break;
                case -1:
                    // 创建通道失败
                    if (isWaitingReconnect()) {
                        Logger2.info(TAG, "reconnect fail");
                        setWaitingReconnect(false);
                        setReconnectResult(false);
                    }

                    stopTransfer();
                    notifyUploadError(0, "dftp client start failed for CREATE_CHANNEL_FAIL!");
                    break;
                default:
                    break;
            }
        }

        /**
         * DftpClient正在发送的进度
         *
         * @param size 发送的进度，单位：字节
         */
        @Override
        public void onProgress(long size) {
            Logger2.infoArgs(TAG, "DftpClient onProgress = ", size);
        }

        /**
         * DftpClient停止发送回调
         *
         * @param errorCode errorCode
         * @param errMsg    errMsg
         */
        @Override
        public void onStopped(int errorCode, String errMsg) {
            Logger2.infoArgs(TAG, "[DftpState] DftpClient onError, msg", errMsg, ", errorCode ", errorCode);
            // The wake lock taken in stopTransferThreads is released on every stop callback,
            // whatever the code.
            WakeLockHelper.release();
            switch (errorCode) {
                // Code 10 is a normal stop and cancels the scheduled stop listener. Code 11 is a
                // failed stop and is reported as a DFTP error with code 2.
                case 10:
                    Logger2.infoArgs(TAG, "stopped notifyStop isDftpRunningException = ", isDftpRunningException);
                    TaskScheduler.getInstance().cancel(stopListener);
                    break;
                case 11:
                    Logger2.info(TAG, "stopped notifyStop fail");
                    notifyDftpError(2, "dftp client stop failed for DFTP_STOP_FAIL!");
                    break;
                default:
                    break;
            }
        }

        /**
         * DftpClient发送单个文件失败等错误
         *
         * @param period    period
         * @param errorCode errorCode
         */
        @Override
        public void onError(int period, int errorCode) {
            Logger2.infoArgs(TAG, "DftpClient onError, period", period, ", errorCode ", errorCode);
            switch (errorCode) {
                // Codes 20 and 21 are handled the same way.
                case 20:
                case 21:
                    Logger2.infoArgs(TAG, "running error = ", errorCode, ";isNormalException = ", enabled, "isSocketClose=", isSocketBlock);

                    // Only the first error after a successful start has an effect. Clearing
                    // enabled makes later 20/21 errors return early until onStarted sets it again.
                    // A blocked socket also suppresses the error.
                    if (!enabled || isSocketBlock()) {
                        break;
                    }
                    enabled = false;
                    isDftpRunningException = true;
                    // Wakes every thread waiting on mapLock so that no sender stays blocked after
                    // the connection fails.
                    synchronized (mapLock) {
                        Logger2.info(TAG, "mapLock release");
                        mapLock.notifyAll();
                    }
                    // Reports the upload state as not running, with code 2.
                    notifyUploadStateChange(false, 2);
                    break;
                default:
                    break;
            }
        }

        /**
         * 单个文件上传结束回调
         *
         * @param index     index
         * @param localPath localPath
         * @param remotePth remotePth
         * @param md5       md5
         */
        @Override
        public void onUploadOneFileFinished(int index, String localPath, String remotePth, String md5) {
            // handleMessage is called directly, so the finished-file work runs synchronously on
            // the thread that delivered this callback. The handler's queue is not used.
            if (callbackHandler != null) {
                UploadFileInfo fileInfo = new UploadFileInfo(index, localPath, remotePth, md5);
                Message msg = Message.obtain();
                // what 2 selects the finished-file branch of CallbackHandler.
                msg.what = 2;
                msg.obj = fileInfo;
                callbackHandler.handleMessage(msg);
            } else {
                Logger2.error(TAG, "onUploadOneFileFinished mDftpCallbackHandler is null");
            }
        }

        /**
         * 单个文件上传进度回调
         *
         * @param localPth  localPth
         * @param remotePth remotePth
         * @param startTime startTime
         * @param size      size
         */
        @Override
        public void onUploadOneFileProgress(String localPth, String remotePth, long startTime, long size) {
            if (callbackHandler != null) {
                TransferRecord transferRecord = new TransferRecord(localPth, remotePth, startTime, size);
                Message msg = Message.obtain();
                // what 1 selects the progress branch. The record carries the size argument in its
                // last field.
                msg.what = 1;
                msg.obj = transferRecord;
                callbackHandler.handleMessage(msg);
            } else {
                Logger2.error(TAG, "onUploadOneFileProgress mDftpCallbackHandler is null");
            }
        }

        @Override
        public void onUploadOneFileStart(String localPath, String remotePath) {
            if (callbackHandler != null) {
                UploadStartEvent uploadStartEvent = new UploadStartEvent(localPath, remotePath);
                Message msg = Message.obtain();
                // what 0 selects the start branch of CallbackHandler. Like the other per-file
                // callbacks, it is handled on the calling thread.
                msg.what = 0;
                msg.obj = uploadStartEvent;
                callbackHandler.handleMessage(msg);
            } else {
                Logger2.error(TAG, "onUploadOneFileStart mDftpCallbackHandler is null");
            }
        }
    }

    /**
     * 批量上传Task
     *
     */
    public final class UploadTask implements PrioritySerialExecutor.PriorityRunnable {
        /**
         * The module being uploaded. Its file, success and fail counts are updated throughout run.
         */
        public UploadModule curModule;

        /**
         * 1 for media modules and CloneLogs, 0 otherwise. It is set per run by updateTransferMode
         * and travels with each file from sendModuleFile.
         */
        public int transferMode = 0;

        /**
         * Reader for the module's file list, opened in run. sendTarFiles and sendBatchBigFiles
         * read file counts and path batches from it.
         */
        public MediaCacheReader moduleArgs;

        // 需要传输的本地文件的路径，目前仅用于传输AppIcon
        public List<String> localFilePaths = null;

        /**
         * 批量上传 Task
         *
         * @param transModule 包含了这次传输模块的所有信息
         */
        public UploadTask(UploadModule transModule) {
            // Only the module is stored here. All other state is filled in by run.
            this.curModule = transModule;
        }

        @Override
        public int getPriority() {
            // The executor orders tasks by the module's checksum value.
            return this.curModule.getChecksum();
        }

        // 收集AppIcon模块需要传输的图标文件
        public final void collectAppIconFiles(Context context) {
            // 存入这个数组的文件都是需要传输的有效文件
            localFilePaths = new ArrayList<>();
            // The list is created before this check, so later calls that add to it are safe even
            // when no modules are cached.
            List<ProgressModule> moduleList = SpaceCache.getInstance().getAllModules();
            if (moduleList == null) {
                Logger2.error(TAG, "TemporaryList is null");
                return;
            }
            for (ProgressModule module : moduleList) {
                // Only modules of type 507 or 526 contribute a <logicName>.png icon, and only if
                // that file exists under files/AppIcon.
                if (module.getType() == 507 || module.getType() == 526) {
                    String iconPathTmp = context.getFilesDir() + File.separator + "AppIcon" + File.separator + module.getLogicName() + ".png";
                    File iconFileTmp = new File(iconPathTmp);
                    if (iconFileTmp.exists()) {
                        Logger2.debugArgs(TAG, "[single]:isSingleFrame = ", DataCache.getInstance().isNewPhoneFeatureEnabled(), ", iconPath = ", iconPathTmp);
                        localFilePaths.add(iconPathTmp);
                    }
                }
            }
            // Every regular file in one fixed subfolder of AppIcon is also added. Subfolders are
            // skipped.
            String iconFolder = context.getFilesDir() + File.separator + "AppIcon" + File.separator + "com.easy.abroad";
            File file = new File(iconFolder);
            if (file.exists()) {
                File[] files = file.listFiles();
                for (File fp : files) {
                    if (fp.isFile()) {
                        localFilePaths.add(fp.getPath());
                    }
                }
            }

            if (localFilePaths.size() == 0) {
                Logger2.error(TAG, "Valid Path is null");
            }
        }

        /**
         * Must run after collectAppIconFiles, which creates localFilePaths. Any exception here is
         * only logged, and the lock image is then not sent.
         */
        public final void addLockScreenFile() {
            try {
                // The lock-screen image is queued only when a reboot is flagged as required.
                if (DataCache.getInstance().isRebootRequired()) {
                    Logger2.info(TAG, "launcher is selected, add send queues");
                    File lockPath = new File(SessionUtils.getLockDir());
                    File filePath = new File(lockPath.getCanonicalPath() + File.separator + "com.huawei.hwonekeylock.png");
                    localFilePaths.add(filePath.getCanonicalPath());
                }
            } catch (IOException e) {
                Logger2.error(TAG, "add one lock IOException");
            } catch (Exception e) {
                Logger2.error(TAG, "add one lock Exception");
            }
        }

        public final void addLauncherShortcuts(Context context) {
            // Shortcuts are collected only when a reboot is required and the new-phone feature is
            // enabled. The collection is wrapped in a begin/end task pair on ModuleTaskManager.
            if (DataCache.getInstance().isRebootRequired() && DataCache.getInstance().isNewPhoneFeatureEnabled()) {
                ModuleTaskManager.getInstance().beginTask("HWlanucher");
                Map<Integer, List<ShortcutInfo>> shortcutsInfos = ShortcutCollector.collectShortcuts(context);
                addShortcutInfos(context, shortcutsInfos);
                ModuleTaskManager.getInstance().endTask("HWlanucher");
                Logger2.info(TAG, "launcher is selected, add send short cut info");
            }
        }

        public final void addShortcutInfos(Context context, Map<Integer, List<ShortcutInfo>> shortcutInfos) {
            // Below Android Q the shortcuts are not processed, and an empty map is skipped as
            // well.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return;
            }
            if (EmptyChecks.isMapEmpty(shortcutInfos)) {
                return;
            }
            LauncherApps appLauncher = context.getSystemService(LauncherApps.class);
            for (Map.Entry<Integer, List<ShortcutInfo>> entry : shortcutInfos.entrySet()) {
                Integer key = entry.getKey();
                List<ShortcutInfo> value = entry.getValue();
                // Key 0 marks the original app's shortcuts. Every other key is handled as a twin
                // copy.
                processLauncherShortcuts(context, value, appLauncher, key == 0);
            }
        }

        public final void processLauncherShortcuts(Context context, List<ShortcutInfo> shortcutList, LauncherApps appLauncher, boolean isOriginApp) {
            if (EmptyChecks.isCollectionEmpty(shortcutList)) {
                return;
            }
            for (ShortcutInfo shortcut : shortcutList) {
                if (shortcut == null) {
                    continue;
                }

                String name;
                // Example: package a.b with id s1 gives a.b#s1, and a twin copy gives
                // a.b#s1#TwinApp. That string is passed through toBase64 to form the icon file
                // name.
                if (isOriginApp) {
                    name = shortcut.getPackage() + "#" + shortcut.getId();
                } else {
                    name = shortcut.getPackage() + "#" + shortcut.getId() + "#TwinApp";
                }
                String iconName = ChineseSpellUtils.toBase64(name);
                Logger2.infoArgs(TAG, "processLauncherShortCut icon name: ", iconName, ", origin name: ", name);
                addShortcutIconFile(context, shortcut, iconName, appLauncher);
                Logger2.infoArgs(TAG, "shortCut app packageName: ", shortcut.getPackage(), ", shortcutId: ",
                    shortcut.getId(), ", shortActivity: ", shortcut.getActivity());
            }
        }

        /**
         * Writes the icon to <shortcut icon dir>/<name>.png and queues that file for sending.
         */
        public final void addShortcutIconFile(Context context, ShortcutInfo shortcutInfo, String name, LauncherApps apps) {
            String destPath = SessionUtils.getShortcutIconDir() + File.separator + name + ".png";
            File destFile = new File(destPath);
            try {
                // An existing file is deleted first so that createNewFile can succeed and the icon
                // is written fresh.
                if (destFile.exists()) {
                    Logger2.info(TAG, "iconFile exists delete");
                    FileUtils2.deleteFile(destFile);
                }
                if (destFile.createNewFile()) {
                    Drawable shortcutDrawable = apps.getShortcutIconDrawable(shortcutInfo, context.getResources().getConfiguration().densityDpi);
                    if (shortcutDrawable != null) {
                        FileUtils2.saveDrawable(shortcutDrawable, destFile);
                    }
                    // The path is added once the file is created, even when no drawable was
                    // returned and nothing was written to it.
                    localFilePaths.add(destFile.getCanonicalPath());
                } else {
                    Logger2.info(TAG, "iconFile create failed!");
                }
            } catch (IOException e) {
                Logger2.error(TAG, "addShortCutIconFile IOException");
            } catch (Exception e) {
                Logger2.error(TAG, "addShortCutIconFile Exception");
            }
        }

        public final void updateModuleProgress(String moduleName) {
            // Marks the current module as short of space, using flag value 1. It also copies the
            // old-phone minimum size recorded under moduleName onto the matching module's logic
            // name.
            List<ProgressModule> modules = SpaceCache.getInstance().getAllModules();
            if (EmptyChecks.isCollectionEmpty(modules)) {
                Logger2.error(TAG, "modules is null");
                return;
            }
            for (ProgressModule module : modules) {
                // Matching uses curModule's name, while the minimum size is looked up by the
                // moduleName argument.
                if (module.getLogicName().equals(curModule.getModuleName())) {
                    SpaceCache.getInstance().addNotEnoughModule(module, 1);
                    SpaceCache.getInstance().addOldPhoneMinSize(module.getLogicName(), SpaceCache.getInstance().getOldPhoneMinSize(moduleName));
                }
            }
        }

        // 媒体模块和CloneLogs使用模式1，其余模块使用模式0
        public final void updateTransferMode(String moduleName) {
            // Media modules that pass BackupObject's check, and CloneLogs, use mode 1. Every other
            // module uses mode 0.
            if (BackupObject.isMediaModuleExceptWechatRecord(moduleName) || "CloneLogs".equals(moduleName)) {
                transferMode = 1;
            } else {
                transferMode = 0;
            }
        }

        /**
         * Returns false after reporting the module as finished with upload id -20 (old phone short
         * of space) or -21 (new phone short of space). run then stops for this module.
         */
        public final boolean checkStorageSpace(UploadModule moduleInfo) {
            String moduleName = moduleInfo.getModuleName();

            // 旧手机缺少存储空间
            if (SpaceCache.getInstance()
                .containsNotEnoughModule(moduleName)) {
                Logger2.warnArgs(TAG, "[Space] old phone storage not enough , ", moduleName);
                sendModuleFileInfoWithIndex(moduleInfo, "", "", true, -20);
                return false;
            }

            // 新手机缺少存储空间
            if (!SpaceCache.getInstance().hasEnoughSpace(moduleInfo.getModuleSize())) {
                Logger2.warnArgs(TAG, "[Space] new phone storage not enough ", moduleName);
                sendModuleFileInfoWithIndex(moduleInfo, "", "", true, -21);
                return false;
            }
            return true;
        }

        public final void sendModuleFile(String localPath) {
            // Sends a module file that may be deleted after sending, using this task's transfer
            // mode.
            sendBigFile(localPath, true, transferMode);
        }

        /**
         * needDel is stored through setTarFile and fileTransferMode through setCount.
         * startFileUpload later reads that count back as the tar number.
         */
        public final void sendBigFile(String localPath, boolean needDel, int fileTransferMode) {
            Logger2.debugArgs(TAG, "[SplitTar] sendBigFile ", FileUtils2.toLogPath(localPath));
            Logger2.debugArgs(TAG, "sendBigFile path ", FileUtils2.toLogPath(localPath));
            // The counter is incremented before the request is built, so files that fail to build
            // are counted too.
            DataCache.getInstance().incrementCounter();
            String moduleName = curModule.getModuleName();
            FileUploadData uploadData = FtpRemotePathUtil.buildRemoteRequest(localPath, moduleName, curModule.getModuleType());
            // A path that cannot be mapped to a remote request counts as one failed file. An empty
            // progress event and a non-final status report are sent for it.
            if (uploadData == null) {
                Logger2.error(TAG, "FtpUploadData is null");
                notifyFileProgress("", "", moduleName, 0, 0);
                curModule.setFileFail(curModule.getFileFail() + 1);
                sendModuleFileInfo(curModule, "", "", false);
                return;
            }
            UploadData processData = new UploadData(uploadData, null, curModule, false);
            processData.setTarFile(needDel);
            processData.setCount(fileTransferMode);
            // When processOneFile returns false, the file counts as failed and the status is
            // reported with its local and remote paths.
            if (!processOneFile(processData)) {
                Logger2.warn(TAG, "sendBigFile, send file fail");
                curModule.setFileFail(curModule.getFileFail() + 1);
                sendModuleFileInfo(curModule, uploadData.getLocalPath(), uploadData.getRemotePath(), false);
            }
        }

        public final void sendAppIconFiles() {
            // Icon, shortcut and lock-screen files are sent in mode 0 and are marked as deletable.
            for (String localPath : localFilePaths) {
                sendBigFile(localPath, true, 0);
            }
        }

        public final void sendTarFiles(Context context, String name) {
            // A module with no small files skips tar packing entirely.
            if (moduleArgs.getSize("small_file") == 0) {
                return;
            }
            Logger2.infoArgs(TAG, "sendTarFiles begin, ", name);
            TarTaskProducer tarTaskProducer = new TarTaskProducer(context, name, curModule.getModuleType());
            tarTaskProducer.start4();
            // Takes packed tar tasks until the producer finishes, or until an abort or a stopped
            // transfer ends the loop. A null task simply retries.
            while (true) {
                if (tarTaskProducer.isFinished()) {
                    break;
                }
                if (BackupObject.isAbort() || isTransferStopped) {
                    Logger2.info(TAG, "cancel send file, stop send tar file");
                    break;
                }
                DftpFileInfo tarFile = tarTaskProducer.takeTask();
                if (tarFile == null) {
                    continue;
                }
                DataCache.getInstance().incrementCounter();
                String srcPath = tarFile.getPath();
                Logger2.infoArgs(TAG, "now update small file, path is ", srcPath, ", size is ", tarFile.getSize());
                srcPath = File.separator + "packaged" + File.separator + name + File.separator + srcPath.substring(srcPath.lastIndexOf(File.separator) + 1);
                FileUploadData uploadData = new FileUploadData(srcPath, srcPath);
                UploadData processData = new UploadData(uploadData, tarFile, curModule, true);
                if (!processOneFile(processData)) {
                    Logger2.warn(TAG, "sendTarFile, send file fail");
                    // One failed tar counts every record it packs as failed, not just one file.
                    curModule.setFileFail(curModule.getFileFail() + (int) tarFile.getRecordCount());
                    sendModuleFileInfo(curModule, srcPath, srcPath, false);
                }
            }
            // The producer is stopped on every exit from the loop, including a cancel.
            tarTaskProducer.stop();
            Logger2.infoArgs(TAG, "sendTarFile end, ", name);
        }

        public final void sendAppDataTarSlice(Context context, String moduleName) {
            Logger2.info(TAG, "[SplitTar], sendAppDataTarSlice begin");
            // A stopped transfer skips slicing, and splitTarFinished stays false.
            if (isTransferStopped) {
                Logger2.info(TAG, "cancel send file, stop send tar slice");
                return;
            }
            // Clearing the set and creating a new helper means only this module's slices are
            // matched in handleUploadFinished and counted in markModuleCompleteIfDone.
            tarSliceSet.clear();
            pmsSplitTarHelper = new PmsSplitTarHelper();
            boolean isBackupClt = DataCache.getInstance().getOldAppDataList().contains(moduleName);
            if (BackupObject.isSupportSecondaryDex() && TopNUtil.isTopNApp(moduleName)) {
                new SecondaryDexCloneUtil().setFilterSecondaryDex(false, moduleName);
            }
            // Slices are produced during this call. Each one goes to SplitTarListener.onSliceData,
            // which records it and sends it straight away.
            int result = pmsSplitTarHelper.backupAppData(context, moduleName, isBackupClt, new SplitTarListener());
            // -2 means no space: the module is reported finished with upload id -20 and marked
            // short of space. -1 means failure: it is reported finished. In both cases
            // splitTarFinished is set here, because the finish callback may not come.
            if (result == -2) {
                Logger2.infoArgs(TAG, "onFail space not enough, module name: ", moduleName);
                splitTarFinished = true;
                sendModuleFileInfoWithIndex(curModule, "", "", true, -20);
                updateModuleProgress(moduleName);
            } else if (result == -1) {
                Logger2.info(TAG, "onFail");
                splitTarFinished = true;
                sendModuleFileInfo(curModule, "", "", true);
            } else {
                Logger2.debugArgs(TAG, "onFail, result = ", result);
            }
            // The helper is released here, but the field still refers to it for slice-finish
            // callbacks that arrive later.
            pmsSplitTarHelper.releaseResource();
            Logger2.info(TAG, "[SplitTar], sendAppDataTarSlice end");
        }

        public final void uploadMediaInfoDb(String moduleName, Context context) {
            // Only a non-null path from getMediaCachePath is sent. It is marked as not deletable.
            String logicName = getMediaCachePath(context, moduleName);
            if (logicName != null) {
                Logger2.infoArgs(TAG, "upload media info db ", moduleName);
                sendBigFile(logicName, false, 0);
            }
        }

        public final void uploadMediaCacheDb(Context context, String moduleName) {
            if (!BackupObject.isMediaModuleExceptWechatRecord(moduleName)) {
                return;
            }
            // The media cache database is sent only for media modules when both sides support K0,
            // and only if the file exists and is non-empty.
            if (!DataCache.getInstance().isBothSupportK0()) {
                return;
            }
            File mediaDb = new File(CacheFileNamer.getCacheDir(context), CacheFileNamer.getCacheFileName(moduleName));
            if (!mediaDb.exists() || mediaDb.length() <= 0) {
                return;
            }
            Logger2.infoArgs(TAG, "upload mediaCache db ", moduleName);
            sendBigFile(mediaDb.getPath(), false, 0);
        }

        /**
         * The info database is sent before the cache database.
         */
        public final void uploadMediaFiles(String moduleName, Context context) {
            uploadMediaInfoDb(moduleName, context);
            uploadMediaCacheDb(context, moduleName);
        }

        /**
         * Reads local paths in blocks of 500 starting at offset 0 while the offset is at most
         * smallIndex. Example: smallIndex 1200 reads the blocks at 0, 500 and 1000. smallIndex 0
         * still reads one block.
         */
        public final void sendBatchBigFiles(String moduleName, long smallIndex) {
            int count = 0;
            while (count <= smallIndex) {
                if (isTransferStopped) {
                    Logger2.error(TAG, "cancel send file, stop send big files");
                    break;
                }
                List<String> batchPath = moduleArgs.getLocalPathBatch(count, 500);
                Logger2.infoArgs(TAG, "get batch local path size: ", batchPath.size(), " for module:", moduleName);
                for (String localPath : batchPath) {
                    sendModuleFile(localPath);
                    // A stop ends the inner loop. The outer loop then sees the flag at its next
                    // check and exits as well.
                    if (isTransferStopped) {
                        Logger2.error(TAG, "stop trans isStopTransfer " + isTransferStopped);
                        break;
                    }
                }
                count += 500;
            }
        }

        @Override
        public void run() {
            String moduleName = curModule.getModuleName();
            Logger2.infoArgs(TAG, "UploadFilesCommand start = moduleName ", moduleName);
            // Per-module state is reset before anything else: the done flag, the slice flag, a
            // fresh one-count latch and the file tracker. Waits and completion checks for this
            // module then start from zero.
            isModuleUploadDone = false;
            splitTarFinished = false;
            setModuleUploadFinishLatch(new CountDownLatch(1));
            fileTracker.reset();
            Application context = BackupAppManager.getInstance().getApplication();
            moduleArgs = new MediaCacheReader(context, moduleName, false);
            // The file count comes from the reader first. For AppIcon it is replaced below by the
            // number of icon files actually collected.
            int totalCount = (int) moduleArgs.getTotalCount();
            curModule.setFileCount(totalCount);
            updateTransferMode(moduleName);
            // A module short of space returns before files are registered or sent.
            if (!checkStorageSpace(curModule)) {
                return;
            }
            if ("AppIcon".equals(moduleName)) {
                // Order matters: collectAppIconFiles creates localFilePaths, which the shortcut
                // and lock-screen steps add to.
                collectAppIconFiles(context);
                addLauncherShortcuts(context);
                addLockScreenFile();
                totalCount = localFilePaths.size();
                curModule.setFileCount(totalCount);
            }
            // handleInvalidUpload can end the module early, given the name, version and final file
            // count.
            if (handleInvalidUpload(moduleName, curModule.getVersionCode(), curModule.getVersionName(), context, totalCount)) {
                return;
            }
            notifyModuleUploadStarted(moduleName, curModule.getFileCount());
            // WalletCard does not send files. It is handled entirely inside sendWalletCard, and
            // run returns.
            if (sendWalletCard(moduleName, context)) {
                return;
            }
            // The module stays registered from here until the latch wait below completes.
            TransferTaskRegistry.getInstance().registerModule(curModule);
            long smallFileindex = getSmallFileThreshold(context, moduleArgs, moduleName);
            Logger2.infoArgs(TAG, "Small File Index:", smallFileindex, " for module:", moduleName, ", total count ", totalCount);

            // The steps run in this order: media databases, packed small-file tars, AppIcon files
            // (only with the new-phone feature), large files in batches, and app-data slices for
            // selected modules of type 507 or 526.
            uploadMediaFiles(moduleName, context);
            if (BackupObject.isSupportSmallFileModule(moduleName) || BackupUtils.supportsSmallFileTransfer(context, moduleName)) {
                sendTarFiles(context, moduleName);
            }
            if ("AppIcon".equals(moduleName) && DataCache.getInstance().isNewPhoneFeatureEnabled()) {
                sendAppIconFiles();
            }
            sendBatchBigFiles(moduleName, smallFileindex);
            if ((curModule.getModuleType() == 507
                || curModule.getModuleType() == 526) && DataCache.getInstance()
                .isSelectedModule(moduleName)) {
                sendAppDataTarSlice(context, moduleName);
            }
            // The reader is closed before waiting, since all paths have already been read.
            moduleArgs.close();
            // The task thread waits here until the module's finish latch is released, and only
            // then unregisters the module.
            waitUploadModuleFinish();
            TransferTaskRegistry.getInstance().unregisterModule(moduleName);
            Logger2.infoArgs(TAG, "UploadFilesCommand end = moduleName ", moduleName);
        }

        // app数据切片回调
        public class SplitTarListener implements PmsSplitTarHelper.SplitTarCallback {
            public SplitTarListener() {
            }

            // 每个切片文件处理完后回调
            @Override
            public void onSliceData(String localPath) {
                Logger2.infoArgs(TAG, "[SplitTar] onOneSliceTarSuccess ", localPath);
                // The path is recorded before sending, so a quick finish callback for this slice
                // already finds it in tarSliceSet.
                tarSliceSet.add(localPath);
                sendModuleFile(localPath);
            }

            // 切片结束回调
            @Override
            public void onBackupFinished() {
                Logger2.info(TAG, "[SplitTar] onFinish");
                // Lets markModuleCompleteIfDone count the slices toward completion.
                splitTarFinished = true;
            }
        }

        // 钱包卡模块单独处理，返回true表示已处理
        public final boolean sendWalletCard(String moduleName, Context context) {
            // Any module other than WalletCard returns false, and run continues normally.
            if (!"WalletCard".equals(moduleName)) {
                return false;
            }
            // When the flag is set, the new phone is asked over the protocol agent to connect to a
            // network, and the task waits for the module latch.
            if (DataCache.getInstance().isNotificationEnabled()) {
                Logger2.info(TAG, "wallet card send...");
                String requestParam = WalletCardUtil.buildRequestParam(context,
                    DataCache.getInstance().getHmosMessage(), "nextClone_HmosClone",
                    "requestNewPhoneNetwork", JsonUtils
                        .getString(DataCache.getInstance().getExtraJson(), "commonMessage"));
                CloneProtOldPhoneAgent.getInstance().procRequestNewPhoneWalletInfo(requestParam);
                Logger2.info(TAG, "request new phone connect network");
                Timer timer = new Timer();
                // The timeout is the estimated migrate time plus 5000 ms. For example, an estimate
                // of 30000 gives 35000.
                int totalTime = DataCache.getInstance().getHmosMessage().getEstimatedMigrateTime()
                    + 5000;
                Logger2.infoArgs(TAG, "transport card migrate estimated time: ", totalTime);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // On timeout the latch is released so that the waiting task can continue.
                        // All files are then announced as transferred, the client is stopped and
                        // Bluetooth is turned on.
                        Logger2.info(TAG, "transport card migrate timeout!");
                        getModuleUploadFinishLatch().countDown();
                        CloneProtOldPhoneAgent.getInstance().sendAllFileTransfed();
                        OldDeviceLogic.stopDftpClient();
                        BleUtils.openBluetooth();
                    }
                }, totalTime);
                waitUploadModuleFinish();
                // Cancelling the timer once the wait returns stops the timeout teardown from
                // running after the latch was released some other way.
                timer.cancel();
            } else {
                Logger2.info(TAG, "wallet card send complete");
                // Without the flag, the module is completed at once. Message 2130 carries a
                // module-completed record for WalletCard, followed by the same teardown as the
                // timeout.
                getModuleUploadFinishLatch().countDown();
                CloneProtDataDefine.OneFileTransfedInfo onewalletTransfedInfo = new CloneProtDataDefine.OneFileTransfedInfo();
                onewalletTransfedInfo.isModuleCompleted = true;
                onewalletTransfedInfo.module = "WalletCard";
                OldDeviceLogic.getInstance()
                    .postMessageWithBundle(2130, 0, 0, onewalletTransfedInfo,
                        new Bundle());
                CloneProtOldPhoneAgent.getInstance().sendAllFileTransfed();
                OldDeviceLogic.stopDftpClient();
                BleUtils.openBluetooth();
            }
            return true;
        }
    }

    /**
     * Always answers false from onStop.
     */
    public final class ClientStopListener implements StopListener {
        @Override
        public boolean onStop(int priority) {
            return false;
        }
    }

    /**
     * Dispatches per-file events by what: 0 for start, 1 for progress, 2 for finished. Each case
     * checks the payload type, and a mismatched object is ignored.
     */
    public class CallbackHandler extends Handler {
        public CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.obj instanceof UploadStartEvent) {
                        UploadStartEvent uploadStartEvent = (UploadStartEvent) msg.obj;
                        handleUploadStart(uploadStartEvent.getLocalPath(), uploadStartEvent.getRemotePath());
                    }
                    break;
                case 1:
                    if (msg.obj instanceof TransferRecord) {
                        TransferRecord record = (TransferRecord) msg.obj;
                        // The record's key is used as the local path, and its end-time value as
                        // the end time.
                        handleUploadProgress(record.getKey(), record.getStartTime(), record.getEndTime());
                    }
                    break;
                case 2:
                    if (msg.obj instanceof UploadFileInfo) {
                        UploadFileInfo fileInfo = (UploadFileInfo) msg.obj;
                        // The count, name and md5 go on to handleUploadFinished, which also
                        // handles slice accounting.
                        handleUploadFinished(fileInfo.getCount(), fileInfo.getName(), fileInfo.getMd5());
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
