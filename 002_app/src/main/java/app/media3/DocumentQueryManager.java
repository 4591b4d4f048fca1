/*
 * Lists document files from the media content provider and groups them into one node per document
 * type, processing each file on a five-thread pool. queryDocuments walks the cursor on the calling
 * thread and passes each path to submitFile, whose task runs processFile. processFile updates the
 * shared SparseArray, the cache reader and the attribute store under one static lock. A latch
 * sized to the row count makes the caller wait for the tasks before closeQuery commits and
 * flushes, and the nodes are then returned in type order.
 */
package app.media3;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.SparseArray;

import app.log.Logger2;

import app.media2.MediaCacheReader;
import app.media2.MediaFileManager;

import app.model.MediaItem;
import app.model.ModuleNode;

import app.util3.DocTypeUtils;
import app.util3.IoUtils;
import app.util3.MediaFileUpdater;
import app.util3.RestoreLabelManager;

import app.mediacache.MediaItemInfo;

import fileutil.FileTimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DocumentQueryManager extends BaseQueryHelper {
    /**
     * Static, so one lock covers every instance; SparseArray is not thread-safe, and all writes to
     * it, to settings and to store2 from pool threads happen while holding this lock.
     */
    public static final Object lock = new Object();
    public static final String[] projection = {"_data"};
    public MediaCacheReader settings;
    public String selection;
    public MediaFileUpdater store2;
    public Uri uri;

    public DocumentQueryManager(Context context, int moduleId, String name) {
        super(context, moduleId, name);
        this.store2 = new MediaFileUpdater(context, name);
        this.settings = new MediaCacheReader(context, name, true);
        this.uri = MediaFileManager.getContentUriByCategory(moduleId);
        this.selection = MediaFileManager.createSelectionByCategory(moduleId, context);
        this.settings.putValue("root_path", getStorageRoot());
    }

    /**
     * Called from the finally block of queryDocuments, so the cache is committed and the store
     * flushed even after a failed or empty query.
     */
    public final void closeQuery(Cursor cursor) {
        IoUtils.closeQuietly(cursor);
        this.settings.commit();
        this.store2.flush();
    }

    /**
     * Missing files and files whose type is zero or negative are dropped before anything is
     * recorded; type 506 is stored as 5066, which keeps it inside the 5061 to 5066 range that
     * queryDocuments collects.
     */
    public final void processFile(SparseArray<ModuleNode> sparseArray, String path) {
        File file = new File(path);
        if (FileTimeUtil.isMissing(file)) {
            Logger2.warn("DocQueryManager", "file not found");
            return;
        }
        int docType = DocTypeUtils.getDocType(file);
        if (docType <= 0) {
            return;
        }
        if (docType == 506) {
            docType = 5066;
        }
        MediaItem mediaItem = new MediaItem(docType);
        mediaItem.bindFile(this.name, file);
        mediaItem.setGroupId(String.valueOf(docType));
        String label2 = RestoreLabelManager.getLabel2(this.context, path);
        mediaItem.setRestoreLabel(label2);
        // The item and its label are built outside the lock; only the shared-state updates below
        // run inside it, so creating and counting a type's node cannot race between pool threads.
        synchronized (lock) {
            ModuleNode moduleNode = sparseArray.get(docType);
            if (moduleNode == null) {
                moduleNode = new ModuleNode(this.name, 4, docType);
                moduleNode.setModuleName(path);
                moduleNode.setBucketId(String.valueOf(docType));
                sparseArray.put(docType, moduleNode);
            }
            moduleNode.incrementVisitedCount();
            moduleNode.addSize(file.length());
            this.settings.addItem(mediaItem);
            MediaItemInfo mediaItemInfo = new MediaItemInfo();
            long modifiedTime = FileTimeUtil.getModifiedTime(file, 0L);
            Logger2.debug("DocQueryManager", "date modified time: ", Long.valueOf(modifiedTime));
            mediaItemInfo.setDateModified(modifiedTime);
            mediaItemInfo.setLatitude(0.0d);
            mediaItemInfo.setLongitude(0.0d);
            mediaItemInfo.setLabel(label2);
            mediaItemInfo.setDateTaken(0L);
            this.store2.putInfo(path, mediaItemInfo);
        }
    }

    public final void submitFile(final SparseArray<ModuleNode> sparseArray, final String path, ExecutorService executorService, final CountDownLatch countDownLatch) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DocumentQueryManager.this.processFile(sparseArray, path);
                } finally {
                    // Counted down only after processFile returns or throws, so a completed await
                    // means every submitted file has been handled.
                    countDownLatch.countDown();
                }
            }
        });
    }

    public List<ModuleNode> queryDocuments() {
        Logger2.info("DocQueryManager", "Get document data.");
        long jCurrentTimeMillis = System.currentTimeMillis();
        Cursor cursorQuery = null;
        SparseArray<ModuleNode> sparseArray = null;
        try {
            cursorQuery = this.context.getContentResolver().query(this.uri, projection, this.selection, null, "_data desc , _size desc");
            if (isEmpty(cursorQuery)) {
                return Collections.emptyList();
            }
            Logger2.infoValues("DocQueryManager", this.name, " cursor count is ", Integer.valueOf(cursorQuery.getCount()));
            cursorQuery.moveToFirst();
            sparseArray = new SparseArray<>();
            ExecutorService executorServiceNewFixedThreadPool = Executors.newFixedThreadPool(5);
            // Sized to every row, not only to the rows actually submitted; the catch-up loop after
            // submission makes up the difference.
            CountDownLatch countDownLatch = new CountDownLatch(cursorQuery.getCount());
            int columnIndexOrThrow = cursorQuery.getColumnIndexOrThrow("_data");
            int submitted = 0;
            do {
                // The path string is read here on the calling thread, so pool tasks never touch
                // the cursor while it keeps moving.
                submitFile(sparseArray, cursorQuery.getString(columnIndexOrThrow), executorServiceNewFixedThreadPool, countDownLatch);
                submitted++;
            } while (cursorQuery.moveToNext() && !isStopRequested());
            // Rows skipped after a stop request never count down, so release their slots here
            for (int remaining = submitted; remaining < cursorQuery.getCount(); remaining++) {
                countDownLatch.countDown();
            }
            // Example: with 100 rows and a stop after 40 submissions, the catch-up loop counts
            // down 60 and the 40 tasks count down the rest, so this returns once those tasks have
            // finished.
            countDownLatch.await();
            // Every counted task has finished by now, so shutdownNow only releases the idle
            // threads.
            executorServiceNewFixedThreadPool.shutdownNow();
            Logger2.infoValues("DocQueryManager", "used time: ", Long.valueOf(System.currentTimeMillis() - jCurrentTimeMillis), ", isStop ", Boolean.valueOf(isStopRequested()));
        } catch (SQLiteException | IllegalArgumentException | SecurityException unused) {
            Logger2.error("DocQueryManager", "Runtime getDoc Data ERROR!");
        } catch (Exception unused2) {
            Logger2.error("DocQueryManager", "queryMediaData Exception.");
        } finally {
            closeQuery(cursorQuery);
        }
        // Null only when the query or cursor setup threw before the array was created.
        if (sparseArray == null) {
            return Collections.emptyList();
        }
        ArrayList<ModuleNode> arrayList = new ArrayList<>(sparseArray.size());
        // Results come out in ascending type order from 5061 to 5066; any other type that reached
        // the array is counted there but not returned.
        for (int i = 5061; i <= 5066; i++) {
            ModuleNode moduleNode = sparseArray.get(i);
            if (moduleNode != null) {
                arrayList.add(moduleNode);
            }
        }
        return arrayList;
    }
}
