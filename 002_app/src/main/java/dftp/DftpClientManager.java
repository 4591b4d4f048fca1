/*
 * Uploads backup modules to a remote peer through a DFTP client and turns the client's callbacks
 * into the manager's notifications. The client is created and started by stopTransferThreads,
 * which registers ClientCallback. ClientCallback then tracks the run state in the inherited flags:
 * isTransferStopped, enabled, isDftpRunningException and the reconnect state. uploadMultiFiles
 * queues an UploadFilesTask on the priority executor. That task uploads an optional media database
 * file, then batches of regular files, then packaged small files, checking isTransferStopped
 * between files. Finally it waits for the module to finish and unregisters it.
 */
package dftp;

import android.app.Application;
import android.content.Context;

import com.huawei.android.backup.service.logic.BackupObject;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.List;

import app.backup.tasks.BackupCacheManager;
import app.backup.tasks.DftpFileInfo;
import app.backup.util.PrioritySerialExecutor;
import app.clone2.DataCache;
import app.device3.UploadParameter;
import dftp.DftpClientFactory;
import app.log.Logger2;
import app.media2.MediaCacheReader;
import app.resources.BackupAppManager;
import app.sample.StopListener;
import app.sample.TaskScheduler;
import app.transfer.TransferTaskRegistry;
import app.util2.FtpRemotePathUtil;
import app.util3.FileUtils2;
import alrario.DftpClient;
import alrario.UploadListener;
import upload.dftp.FileUploadData;
import upload.dftp.UploadData;
import upload.dftp.UploadModule;

public class DftpClientManager extends AbstractDftpClientManager {
    public DftpClient client;

    public ClientCallback clientCallback = new ClientCallback();

    public StopListener stopCallback = new StopCallback();

    @Override
    public boolean isRunning() {
        return client != null && client.isRunning();
    }

    @Override
    public int getChannelType() {
        return 1;
    }

    /**
     * single file upload
     */
    @Override
    public void startFileUpload(String name, String path, int dataType) {
        if (client != null) {
            client.sendFile(name, path, dataType);
        } else {
            // With no client, the single-file upload is reported straight away as a result with
            // code 2, an empty remote path, and the given name.
            notifyModuleResult(2, name, "");
        }
    }

    @Override
    public void startMultiFileUpload(List<String> fileNameList, String moduleName) {
        //do nothing
    }

    @Override
    public void releaseResource() {
        Logger2.info("DftpClientManager", "releaseResource");
        // The base teardown runs first; the client is then asked to stop, and its field is nulled
        // in finally even if the stop throws.
        super.releaseResource();
        synchronized (this) {
            try {
                if (client != null) {
                    client.postStop();
                }
            } catch (InvalidParameterException err) {
                Logger2.error("DftpClientManager", "stop DftpClient error, InvalidParameterException");
            } catch (Exception err) {
                Logger2.error("DftpClientManager", "stop DftpClient error");
            } finally {
                client = null;
            }
        }
    }

    public class ClientCallback implements UploadListener {
        @Override
        public void onResponse(int resultCode, String errMessage) {
            Logger2.infoParts("DftpClientManager", "DftpClient start code = ", resultCode, ", errMessage: ", errMessage);
            // Code 0 is a successful start, and -1 a failed channel creation; any other code is
            // only logged.
            switch (resultCode) {
                case 0:
                    isTransferStopped = false;
                    isDftpRunningException = false;
                    enabled = true;
                    // A fresh start clears the stop and error flags and the socket-block mark, so
                    // the onError branch can fire again for this connection.
                    setSocketBlock(false);
                    // A start that happens while a reconnect is pending completes that reconnect
                    // as a success.
                    if (isWaitingReconnect()) {
                        Logger2.info("DftpClientManager", "reconnect success");
                        setWaitingReconnect(false);
                        setReconnectResult(true);
                    }
                    notifyUploadError(1, "dftp client started!");
                    // Registers the stop callback with the scheduler, so later rate-limit values
                    // reach this client; the stop path with code 10 removes it again.
                    TaskScheduler.getInstance().addListener(stopCallback);
                    break;
                case -1:
                    if (isWaitingReconnect()) {
                        Logger2.info("DftpClientManager", "reconnect fail");
                        setWaitingReconnect(false);
                        setReconnectResult(false);
                    }
                    // A failed start sets isTransferStopped, which the upload loops check to
                    // cancel further files.
                    isTransferStopped = true;
                    notifyUploadError(0,
                        "dftp client start failed for CREATE_CHANNEL_FAIL!");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTimeout(int resultCode, String errMessage) {
            switch (resultCode) {
                case 10:
                    Logger2.infoParts("DftpClientManager", "stopped notifyStop isDftpRunningException = ",
                            isDftpRunningException);
                    TaskScheduler.getInstance().removeListener(stopCallback);
                    break;
                case 11:
                    Logger2.info("DftpClientManager", "stopped notifyStop fail");
                    notifyDftpError(2,
                        "dftp client stop failed for DFTP_STOP_FAIL!");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(int resultCode, String errMessage) {
            switch (resultCode) {
                case 20:
                case 21:
                    Logger2.infoParts("DftpClientManager", "running error = ", resultCode, 
                            ";isNormalException = ", enabled, "isSocketClose=", isSocketBlock);
                    // Only the first running error is acted on: clearing enabled makes later codes
                    // 20 and 21 be ignored until a successful start sets enabled again. A blocked
                    // socket also suppresses the handling.
                    if (enabled && !isSocketBlock()) {
                        enabled = false;
                        isDftpRunningException = true;
                        // Wakes every thread waiting on mapLock, so uploads that are blocked
                        // waiting for a file result can see the failure.
                        synchronized (mapLock) {
                            Logger2.info("DftpClientManager", "mapLock release");
                            mapLock.notifyAll();
                        }
                        notifyUploadStateChange(false, 2);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onUploadOneFileStart(final String localFilePath, final String remotePath) {
            // Callbacks find the upload record by local path in uploadDataMap; an unknown path is
            // logged and ignored.
            UploadData dftpUploadData = uploadDataMap.get(localFilePath);
            if (dftpUploadData == null) {
                Logger2.error("DftpClientManager", "onUploadOneFileStart dftpUploadData is null");
                return;
            }
            UploadModule curModule = dftpUploadData.getModuleInfo();
            if (curModule == null) {
                Logger2.error("DftpClientManager", "onUploadOneFileStart curModule is null");
                return;
            }
            fileTracker.onReceiveStart();
            notifyModuleFinished(localFilePath, remotePath, curModule.getModuleName());
        }

        @Override
        public void onUploadOneFileProgress(String localFilePath, String remotePath, long uploadProgress,
            long uploadedDataLen) {
            UploadData dftpUploadData = uploadDataMap.get(localFilePath);
            if (dftpUploadData == null) {
                Logger2.error("DftpClientManager", "onUploadOneFileProgress dftpUploadData is null");
                return;
            }
            UploadModule curModule = dftpUploadData.getModuleInfo();
            notifyFileProgress(localFilePath, localFilePath, curModule.getModuleName(), uploadProgress, uploadedDataLen);
        }

        @Override
        public void onUploadOneFileFinished(int resultCode, String localFilePath, String remotePath, String errMessage) {
            // While a module task is running, results go to the multi-file bookkeeping; otherwise
            // they are treated as a single-file upload result.
            if (isTaskRunning) {
                processMultiFileUploadResult(resultCode, remotePath, errMessage);
            } else {
                notifyFileUploadResult(resultCode, remotePath, errMessage);
            }
        }

        @Override
        public void onDeleteFinished(int resultCode, String fileName, String remotePath) {
            // do nothing
        }

        @Override
        public void onStatus(int status) {
            Application application = BackupAppManager.getInstance().getApplication();
            BackupCacheManager.getInstance(application).updateStatus(status);
        }
    }

    @Override
    public void stopTransferThreads() {
        Logger2.info("DftpClientManager", "Start Dftp client.");
        // In spite of its name, this method builds a client over the client connectivity channel
        // and starts it with clientCallback.
        DftpClientFactory clientFactory = new DftpClientFactory(DftpClientConnectivityChannel.getInstance());
        try {
            client = clientFactory.createClient();
            if (client != null) {
                client.postStart(clientCallback);
            } else {
                Logger2.error("DftpClientManager", "startClient client is null");
                notifyUploadError(
                        0,
                        "get null DftpClient!"
                );
            }
        } catch (InvalidParameterException e) {
            notifyUploadError(2,
                    "DFTP startClient fail = " + e.getMessage());
            Logger2.error("DftpClientManager", "DFTP startClient fail, InvalidParameterException");
        } catch (Exception e) {
            notifyUploadError(2,
                    "DFTP startClient fail.");
            Logger2.error("DftpClientManager", "DFTP startClient fail");
        }
    }

    @Override
    public void closeDftpClient() {
        if (client != null) {
            Logger2.info("DftpClientManager", "stop client.");
            client.postStop();
        }
    }

    @Override
    public void uploadMultiFiles(String moduleName, int moduleType, int versionCode, String moduleVersion,
            int priority, long size) {
        Logger2.infoParts("DftpClientManager", "uploadMultiFiles, module:", moduleName,
                ", type:", moduleType, ", versionCode:", versionCode, ", versionName:", moduleVersion);
        UploadFilesTask task = new UploadFilesTask(
            new UploadModule(moduleName, moduleType, versionCode, moduleVersion, size));
        // isTaskRunning is set before the task is queued, so file results that arrive for this
        // module go to the multi-file path.
        isTaskRunning = true;
        executeCommand(task, priority);
    }

    public final class StopCallback implements StopListener {
        public StopCallback() {
        }

        @Override
        public boolean onSizeLimit(final int sizeLimit) {
            if (client != null) {
                // Passes the scheduler's limit on to the client as its rate limit; the method
                // always returns false.
                client.setRateLimit(sizeLimit);
            }
            return false;
        }
    }

    public final class UploadFilesTask implements PrioritySerialExecutor.PriorityRunnable {
        public MediaCacheReader fileScanner;

        public UploadModule moduleUploadData;

        public UploadFilesTask(UploadModule moduleUploadData) {
            this.moduleUploadData = moduleUploadData;
        }

        @Override
        public int getPriority() {
            // Tasks are ordered on the priority executor by the module's checksum value.
            return moduleUploadData.getChecksum();
        }

        @Override
        public void run() {
            String moduleName = moduleUploadData.getModuleName();
            isModuleUploadDone = false;
            Logger2.infoParts("DftpClientManager", "UploadFilesCommand start = moduleName " , moduleName);
            fileTracker.reset();
            Application application = BackupAppManager.getInstance().getApplication();
            fileScanner = new MediaCacheReader(application, moduleName, false);
            // The file count from the scanner is narrowed to an int, and it becomes the module's
            // total for every progress report.
            int totalOfModuleApps = (int) fileScanner.getCount();
            moduleUploadData.setFileCount(totalOfModuleApps);
            notifyModuleUploadStarted(moduleName, moduleUploadData.getFileCount());
            // If handleInvalidUpload returns true, the module is dropped after the start notice,
            // and it is never registered with the transfer registry.
            if (handleInvalidUpload(moduleName, moduleUploadData.getVersionCode(),
                    moduleUploadData.getVersionName(), application, totalOfModuleApps)) {
                return;
            }

            TransferTaskRegistry.getInstance().register(moduleUploadData);
            long batchSize = 500;
            // The small-file index sets the upper bound of the batch loop below.
            long smallFileIndex = getSmallFileThreshold(application, fileScanner, moduleName);
            Logger2.infoParts("DftpClientManager", "Small File Index:", smallFileIndex, " for module:", moduleName);
            List<String> batchPathList;
            String mediaCachePath = getMediaCachePath(application, moduleName);
            if (mediaCachePath != null) {
                Logger2.info("DftpClientManager", "current upload file is a media db");
                // The media database file is counted as one of the module's big files, so that
                // count is lowered by one before the file is sent separately.
                moduleUploadData.setBigFileCount(moduleUploadData.getBigFileCount() - 1);
                processFileUpload(moduleName, moduleUploadData.getModuleType(), moduleUploadData.getVersionCode(),
                        moduleUploadData.getVersionName(), totalOfModuleApps, mediaCachePath);
            }
            // Steps i by 500 up to and including smallFileIndex; for example, an index of 1200
            // gives batches that start at 0, 500 and 1000.
            for (int i = 0; i <= smallFileIndex; i += batchSize) {
                if (isTransferStopped) {
                    Logger2.error("DftpClientManager", "cancel send file, stop send big files tag1");
                    break;
                }

                batchPathList = fileScanner.getPaths(i, batchSize);
                Logger2.infoParts("DftpClientManager", "get batch local path size: ",
                        batchPathList.size(), " for module:", moduleName);

                // isTransferStopped is checked both before and after each file, so a stop raised
                // during an upload ends the batch at once. The outer loop then breaks on its own
                // check.
                for (String item : batchPathList) {
                    if (isTransferStopped) {
                        Logger2.error("DftpClientManager", "cancel send file, stop send big files tag2");
                        break;
                    }
                    processFileUpload(moduleName, moduleUploadData.getModuleType(), moduleUploadData.getVersionCode(),
                            moduleUploadData.getVersionName(), totalOfModuleApps, item);

                    if (isTransferStopped) {
                        // if isStopTransfer is true, skip the rest files to upload
                        Logger2.debugParts("DftpClientManager", "stop trans isStopTransfer ", isTransferStopped);
                        break;
                    }
                }
            }
            // Packaged small files are sent only for modules that BackupObject marks as supporting
            // them, and then with areBigFilesUploaded true, so the loop waits for pending
            // packages.
            if (BackupObject.isSupportSmallFileModule(moduleName)) {
                processTarPackages(moduleName, moduleUploadData.getVersionCode(),
                    moduleUploadData.getVersionName(), application, totalOfModuleApps, true);
            }
            fileScanner.close();
            // Waits for the module's upload to finish before the module is unregistered from the
            // registry.
            waitModuleUploadLoop();
            TransferTaskRegistry.getInstance().unregister(moduleName);
            Logger2.infoParts("DftpClientManager", "UploadFilesCommand end = moduleName ", moduleName);
        }

        public final void processFileUpload(String moduleName, int moduleType, int moduleVersion, String versionName,
                int totalOfModuleApps, String localFilePath) {
            // The counter is incremented for every file attempted, whether or not a request could
            // be built for it.
            DataCache.getInstance().incrementCounter();
            FileUploadData ftpUploadData = FtpRemotePathUtil.buildRemoteRequest(localFilePath, moduleName, moduleType);
            // A null request counts as one failed file and is reported with empty paths and code
            // 2, but the module continues.
            if (ftpUploadData == null) {
                Logger2.error("DftpClientManager", "FtpUploadData is null");
                notifyFileProgress("", "", moduleName, 0L, 0L);
                moduleUploadData.setFileFail(moduleUploadData.getFileFail() + 1);
                UploadParameter param = new UploadParameter();
                param.setErrorCode(2);
                param.setLocalFilePath("");
                param.setRemotePath("");
                param.setModuleName(moduleName);
                param.setSuccessCount(moduleUploadData.getFileSucceed());
                param.setFailCount(moduleUploadData.getFileFail());
                param.setTotalCount(totalOfModuleApps);
                param.setFinished(false);
                param.setVersionCode(moduleVersion);
                param.setVersionName(versionName);
                notifyUploadStatus(param);
                return;
            }
            UploadData uploadData = new UploadData(ftpUploadData, null, moduleUploadData, false);
            // A failed send adds one to the fail count and reports both paths with code 2; a
            // successful send updates nothing here.
            boolean successResult = processOneFile(uploadData);
            if (!successResult) {
                Logger2.warn("DftpClientManager", "send file fail tag 2");
                moduleUploadData.setFileFail(moduleUploadData.getFileFail() + 1);
                UploadParameter param = new UploadParameter();
                param.setErrorCode(2);
                param.setLocalFilePath(ftpUploadData.getLocalPath());
                param.setRemotePath(ftpUploadData.getRemotePath());
                param.setModuleName(moduleName);
                param.setSuccessCount(moduleUploadData.getFileSucceed());
                param.setFailCount(moduleUploadData.getFileFail());
                param.setTotalCount(totalOfModuleApps);
                param.setFinished(false);
                param.setVersionCode(moduleVersion);
                param.setVersionName(versionName);
                notifyUploadStatus(param);
            }
        }

        public final void processTarPackages(String moduleName, int moduleVersion, String versionName, Context context,
                int totalOfModuleApps, boolean areBigFilesUploaded) {
            DftpFileInfo smallFileInfo;
            String smallFilePath;
            // Polls the cache for the next small-file package until the backup is aborted or
            // transfers stop. The marker EOF ends the loop, and need_wait either sleeps 100 ms or
            // returns, depending on areBigFilesUploaded.
            while (!BackupObject.isAbort() && !isTransferStopped) {
                smallFileInfo = BackupCacheManager.getInstance(context).getNextSmallFile(context, moduleName);
                smallFilePath = smallFileInfo.getPath();
                if ("EOF".equals(smallFilePath)) {
                    Logger2.info("DftpClientManager", "upload small file finished");
                    return;
                } else if ("need_wait".equals(smallFilePath)) {
                    if (areBigFilesUploaded) {
                        Logger2.info("DftpClientManager",
                                "upload small file ,big file has finished, need_wait,waiting...0.1s");
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException err) {
                            Logger2.error("DftpClientManager", "upload small file InterruptedException");
                        }
                    } else {
                        Logger2.info("DftpClientManager", "upload tar(small) file unfinished, go to upload big file");
                        return;
                    }
                } else {
                    Logger2.infoParts("DftpClientManager", "now update small file, path is ", FileUtils2.toLogPath(smallFilePath));
                    // The remote path keeps only the file name; for example, /a/b/p1.tar in module
                    // m becomes /packaged/m/p1.tar.
                    String remotePath = File.separator + "packaged" + File.separator +
                            moduleName +
                            File.separator +
                            smallFilePath.substring(smallFilePath.lastIndexOf(File.separator) + 1);
                    DataCache.getInstance().incrementCounter();
                    FileUploadData ftpUploadData = new FileUploadData(remotePath, smallFilePath);
                    UploadData uploadData = new UploadData(ftpUploadData, smallFileInfo, moduleUploadData, false);
                    // Checked again just before sending, so a stop raised while the path was being
                    // built skips the upload.
                    if (isTransferStopped) {
                        return;
                    }
                    boolean successResult = processOneFile(uploadData);
                    if (!successResult) {
                        Logger2.warn("DftpClientManager", "send file fail 1");
                        // A failed package counts every file it contains as failed, not just one.
                        moduleUploadData.setFileFail(moduleUploadData.getFileFail() + (int) smallFileInfo.getFileCount());
                        UploadParameter param = new UploadParameter(2, smallFilePath,
                                remotePath, moduleName, moduleUploadData.getFileSucceed(),
                                moduleUploadData.getFileFail(), totalOfModuleApps, false, moduleVersion, versionName);
                        notifyUploadStatus(param);
                        if (isTransferStopped) {
                            // if isStopTransfer is true, skip the rest files to upload
                            Logger2.debugParts("DftpClientManager", "stop trans isStopTransfer ", isTransferStopped);
                            return;
                        }
                    }
                }
            }
            Logger2.info("DftpClientManager", "cancel send file, stop waiting media tar finish.");
        }
    }
}
