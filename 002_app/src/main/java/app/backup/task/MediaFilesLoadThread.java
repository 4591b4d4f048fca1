/*
 * Runs one media loading job on its own thread and reports completion to a handler. The caller
 * sets the task type, file names and sub type before start. abort sets a volatile flag and tells
 * the shared MediaModuleWorker to stop, and run sets the same flag when it finishes, so a finished
 * thread reads as aborted.
 */
package app.backup.task;

import android.os.Handler;
import android.os.Message;

import app.log.Logger2;

import java.util.Arrays;
import java.util.List;

public class MediaFilesLoadThread extends Thread {
    public volatile boolean aborted = false;

    public MediaModuleWorker mediaManager;

    public Handler handler;

    public int taskType;

    public List<String> fileNames;

    public int subType;

    public MediaFilesLoadThread(Handler handler) {
        super.setName("MediaFilesLoadTask");
        this.handler = handler;
        this.mediaManager = MediaModuleWorker.getInstance();
    }

    public void abort() {
        Logger2.info("MediaFilesLoadTask", "thread abort");
        this.aborted = true;
        this.mediaManager.setAbort();
    }

    public void setTaskType(int type) {
        this.taskType = type;
    }

    public void setFileNames(String[] fileNames) {
        // The list is a fixed-size view over the array, and a null array makes this throw.
        this.fileNames = Arrays.asList(fileNames);
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    @Override
    public void run() {
        // An abort before run starts skips the job entirely and sends no message.
        if (this.aborted) {
            return;
        }
        // Clears any stop left on the shared worker by an earlier abort, so this job can run.
        this.mediaManager.clearAbort();

        switch (this.taskType) {
            case 106:
                this.mediaManager.loadMediaModules(this.fileNames, this.handler);
                // The completion message carries the sub type as arg1 and, as obj, whether an
                // abort was requested during the load.
                this.handler.sendMessage(Message.obtain(null, 1108, this.subType, 0,
                    Boolean.valueOf(this.aborted)));
                break;

            case 113:
                this.mediaManager.loadAllBackupModules(this.subType);
                // Sub types 2 and 3 each send one extra message before the common completion
                // message.
                if (this.subType == 2) {
                    this.handler.sendEmptyMessage(12);
                }

                if (this.subType == 3) {
                    this.handler.sendEmptyMessage(13);
                }

                this.handler.sendEmptyMessage(1108);
                break;

            default:
                break;
        }

        this.aborted = true;
    }
}
