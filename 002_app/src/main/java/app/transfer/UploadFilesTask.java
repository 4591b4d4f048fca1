/*
 * Runs the upload step for one progress module while holding a static lock shared by every task.
 * Filling the upload list, feeding the cache reader, queuing for tar and reporting progress
 * therefore never interleave between modules. Progress is reported with state 3 only after the
 * reader has started and any tar queuing is done.
 */
package app.transfer;

import android.content.Context;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.common.model.ProgressModule;

import app.backup.tasks.BackupCacheManager;
import app.clonelog.CloneLogFiles;
import app.log.Logger2;
import app.media2.MediaCacheReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Runnable that hands one module's files to the upload cache, queues tar or record modules when
 * data transfer is enabled, and then reports the module's state through OldDeviceLogic.
 */
public class UploadFilesTask implements Runnable {
	private static final String TAG = "AddUploadFiles";

	public ProgressModule module;
	public Context context;
	/**
	 * Being static, this lock serializes all UploadFilesTask instances in the process, not just
	 * one task.
	 */
	public static final Object uploadLock = new Object();

	public UploadFilesTask(ProgressModule progressModule, Context context) {
		this.module = progressModule;
		this.context = context;
	}

	/**
	 * True when the logic name is in the no-compress map or the type is 507. The reader then
	 * receives false as its last constructor argument, and true otherwise.
	 */
	public final boolean isNoCompressModule() {
		return BackupConstant.getNoCompressModuleMap().containsKey(module.getLogicName())
				|| module.getType() == 507;
	}

	public final void fillCloneLogsUploadList() {
		// Replaces the upload list of the CloneLogs module with a fresh copy of the current log
		// files. It runs inside the lock, before the list is read.
		if (module.getLogicName().equals("CloneLogs")) {
			module.setUploadList(new ArrayList<>(CloneLogFiles.getLogFiles()));
		}
	}

	@Override
	public void run() {
		if (module == null) {
			Logger2.warn(TAG, "Module is null ");
			return;
		}

		String logicName = module.getLogicName();
		Logger2.infoJoined(TAG, "startUpLoad logicName=", logicName);
		synchronized (uploadLock) {
			fillCloneLogsUploadList();
			if (!BackupObject.isMediaModule(logicName)) {
				List backupDbList = module.getUploadList();
				MediaCacheReader cacheReader;
				if (isNoCompressModule()) {
					cacheReader = new MediaCacheReader(context, logicName, false);
				} else {
					cacheReader = new MediaCacheReader(context, logicName, true);
				}
				// A null upload list still starts the upload, just with no files added.
				if (backupDbList != null) {
					Logger2.infoJoined(TAG, "startUpLoad backupDbList size: ", backupDbList.size());
					cacheReader.addFiles(backupDbList);
				}
				cacheReader.startUpload();
			}

			// Media modules skip the reader above but can still be queued here, and only while
			// data transfer is enabled.
			if (BackupConstant.getTarModuleList().contains(logicName) || BackupObject.isRecordModule(logicName)) {
				if (app.clone2.DataCache.getInstance().isDataTransferEnabled()) {
					Logger2.infoJoined(TAG, "add ", logicName, " to tar queue.");
					BackupCacheManager.getInstance(context).addToTarQueue(context, logicName);
				}
			}

			// type 526 is reported as 507
			if (module.getType() == 526) {
				OldDeviceLogic.getInstance().notifyUploadProgress(logicName, 507,
						module.getVersionCode(), module.getVersionName(), 3, module.getRealSize());
			} else {
				OldDeviceLogic.getInstance().notifyUploadProgress(logicName, module.getType(),
						module.getVersionCode(), module.getVersionName(), 3, module.getRealSize());
			}
		}
	}
}
