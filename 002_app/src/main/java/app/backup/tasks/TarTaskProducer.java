/*
 * Groups the module's "small_file" records, read page by page from a MediaCacheReader, into
 * batches of paths and puts each batch as a DftpFileInfo on a bounded queue for a consumer to
 * poll. start4 runs produceTasks on a ProducerThread, and stop sets a shared flag that the loops
 * check between records and interrupts a put that is blocked on a full queue. A batch closes when
 * it reaches the size or count limit or, for some modules, where paths leave the
 * /storage/emulated/0 tree. isFinished turns true only after production has ended and the queue
 * has drained.
 */
package app.backup.tasks;

import android.content.Context;

import com.huawei.android.backup.service.logic.BackupObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.log.Logger2;
import app.media2.MediaCacheReader;
import app.util3.EmptyChecks;

public class TarTaskProducer {
    private static final String LOGTAG = "TarTaskProducer";
    private static final int PAGE_SIZE = 500;

    /**
     * 100 * 1024 * 1024 = 104857600 bytes; the check runs after a file is added, so the file that
     * reaches the limit can carry the batch past it.
     */
    private static final long MAX_TAR_SIZE = 100 * 1024 * 1024;
    private static final int MAX_TAR_COUNT = 400;

    public int moduleId;
    public String moduleName;

    public MediaCacheReader reader;

    /**
     * Set when produceTasks returns, whether it ran to the end, was stopped or failed a put; the
     * reader is closed right after.
     */
    public AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * Numbers tasks from 1 upwards; each enqueueTask call takes the next value for its descriptor.
     */
    public AtomicInteger taskIdCounter = new AtomicInteger(0);

    /**
     * Capacity 100: once full, enqueueTask waits in put until takeTask removes an entry or the
     * thread is interrupted.
     */
    public LinkedBlockingQueue<DftpFileInfo> taskQueue = new LinkedBlockingQueue<>(100);
    public ProducerThread producerThread = null;

    public AtomicBoolean stopped = new AtomicBoolean(false);

    public TarTaskProducer(Context context, String moduleName, int moduleId) {
        this.moduleName = moduleName;
        this.moduleId = moduleId;
        reader = new MediaCacheReader(context, moduleName, false);
    }

    public static void runProducer(TarTaskProducer input) {
        input.produceTasks();
    }

    public final void produceTasks() {
        int fileCount = (int) reader.getCount("small_file");
        Logger2.info(LOGTAG, "moduleName ", moduleName, ", small_file totalCount is ", fileCount);
        int startIndex = 0;
        int limit = PAGE_SIZE;

        List<RecordEntry> fileList;
        List<String> tmpPatchList = new ArrayList<>();
        long totalSize = 0;
        long totalCount = 0;
        boolean canContinueRun = true;
        // startIndex moves by the full page size even when a page returns fewer rows, so 1200
        // files are queried at 0, 500 and 1000.
        while (startIndex < fileCount && canContinueRun && !stopped.get()) {
            fileList = reader.queryPage(startIndex, limit, "small_file");
            startIndex += limit;

            int size = fileList.size();
            for (int i = 0; i < size && canContinueRun && !stopped.get(); i++) {
                RecordEntry entry = fileList.get(i);
                String filePath = entry.getFilePath();
                long fileSize = entry.getSize();
                // A batch carried over from the previous page is queued before the first new path
                // when that path leaves the /storage/emulated/0 tree, because isSplitPoint cannot
                // look past the end of a page.
                if (i == 0 && !tmpPatchList.isEmpty()
                        && isPageSplitPoint(tmpPatchList.get(tmpPatchList.size() - 1), filePath)) {
                    canContinueRun = enqueueTask(tmpPatchList, totalSize);
                    tmpPatchList = new ArrayList<>();
                    totalSize = 0;
                    totalCount = 0;
                    if (!canContinueRun) {
                        break;
                    }
                }
                tmpPatchList.add(filePath);
                ++totalCount;
                totalSize += fileSize;
                // Example: the 400th path makes totalCount 400 and queues the batch even when its
                // bytes are far below the size limit.
                if (isBatchFull(totalSize, totalCount) || (isSplitPoint(fileList, i))) {
                    canContinueRun = enqueueTask(tmpPatchList, totalSize);
                    tmpPatchList = new ArrayList<>();
                    totalSize = 0;
                    totalCount = 0;
                }
            }
        }

        // Queues the leftover partial batch, but not after a failed put or a stop request.
        if (!EmptyChecks.isCollectionEmpty(tmpPatchList)
                && canContinueRun && !stopped.get()) {
            enqueueTask(tmpPatchList, totalSize);
        }

        finished.set(true);
        reader.close();
    }

    /**
     * Splits a batch where the file list leaves the "/storage/emulated/0" tree,
     * for the modules that distinguish paths inside and outside it.
     */
    public final boolean isSplitPoint(List<RecordEntry> fileList, int index) {
        if ("wechat_record".equals(moduleName)
                || BackupObject.isRecordModule(moduleName)
                || moduleId == 507 || moduleId == 526) {
            // The last entry of a page has no successor to compare with; a split at a page end is
            // detected in produceTasks when the next page is read.
            if (index >= fileList.size() - 1) {
                return false;
            }
            String path = fileList.get(index).getFilePath();
            // Only a move from inside the tree to outside splits; an outside path followed by an
            // inside one stays in the same batch.
            if (path.startsWith("/storage/emulated/0")) {
                path = fileList.get(index + 1).getFilePath();
                return !path.startsWith("/storage/emulated/0");
            }
            return false;
        }
        return false;
    }

    /**
     * Same rule as isSplitPoint, applied to the last path of the carried batch and the first path
     * of the new page.
     */
    private boolean isPageSplitPoint(String lastPath, String nextPath) {
        if ("wechat_record".equals(moduleName)
                || BackupObject.isRecordModule(moduleName)
                || moduleId == 507 || moduleId == 526) {
            return lastPath.startsWith("/storage/emulated/0")
                    && !nextPath.startsWith("/storage/emulated/0");
        }
        return false;
    }

    public final boolean enqueueTask(List<String> files, long totalSize) {
        boolean useDefaultPath = false;
        boolean packParents = false;

        // The first path alone sets the flag for the whole batch: wechat_record and modules 507
        // and 526 get packParents, other record modules get useDefaultPath, each only when that
        // path lies outside /storage/emulated/0.
        if ("wechat_record".equals(moduleName)
                || moduleId == 507 || moduleId == 526) {
            packParents = !files.get(0).startsWith("/storage/emulated/0");
        } else if (BackupObject.isRecordModule(moduleName)) {
            useDefaultPath = !files.get(0).startsWith("/storage/emulated/0");
        } else {
            Logger2.debug(LOGTAG, "do not process it.");
        }

        // AesCipherHelper.encode turns the descriptor with the next task id into the key; the
        // DftpFileInfo carries that key with the file count, the byte total and the path list.
        String key = AesCipherHelper.encode(new TarTaskDescriptor(
                taskIdCounter.incrementAndGet(), moduleName, files, packParents, useDefaultPath));
        DftpFileInfo tarTask = new DftpFileInfo(key, files.size(), totalSize, files);
        try {
            // An interrupt from stop ends the wait here, and the false return makes produceTasks
            // end its loops.
            taskQueue.put(tarTask);
            return true;
        } catch (InterruptedException e) {
            Logger2.error(LOGTAG, "tarTask queue put fail, InterruptedException");
            return false;
        }
    }

    public final boolean isBatchFull(long totalSize, long totalCount) {
        return (totalSize >= MAX_TAR_SIZE) || (totalCount >= MAX_TAR_COUNT);
    }

    /**
     * Non-blocking: returns null when the queue is empty, which alone does not mean production is
     * over; isFinished tells that.
     */
    public DftpFileInfo takeTask() {
        return taskQueue.poll();
    }

    public boolean isFinished() {
        return finished.get() && taskQueue.isEmpty();
    }

    public void stop() {
        stopped.set(true);
        // The flag alone halts the loops at the next record check; the interrupt is needed to free
        // a put that waits on a full queue.
        if (this.producerThread != null && !finished.get()) {
            this.producerThread.interrupt();
        }
    }

    /**
     * Each call creates and starts a new thread and replaces the reference that stop interrupts.
     */
    public void start4() {
        this.producerThread = new ProducerThread();
        this.producerThread.start();
    }

    public class ProducerThread extends Thread {
        public ProducerThread() {
            super.setName("ProducerThread");
        }

        @Override
        public void run() {
            runProducer(TarTaskProducer.this);
        }
    }
}
