/*
 * Queries external images and groups them into album nodes by their MediaStore bucket_id, keeping
 * per-album counts and sizes. initQuery fixes the URI, the eight columns and a sort by bucket
 * name, then by id. queryBuckets runs the query, and buildAlbums binds every column index and
 * walks the rows. For each row that points to a non-empty regular file, it counts the file into
 * its bucket's node, adds a MediaItem to the cache reader and writes dates, location and label to
 * store3. closeQuery commits and flushes at the end of both queryBuckets and countBuckets.
 */
package app.media3;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;

import app.log.Logger2;

import app.media2.MediaCacheReader;
import app.media2.MediaFileManager;
import app.media2.MediaSwitch;

import app.model.MediaItem;
import app.model.ModuleNode;

import app.util3.IoUtils;
import app.util3.MediaFileUpdater;
import app.util3.RestoreLabelManager;
import app.util3.StorageUtils;

import app.mediacache.MediaItemInfo;

import fileutil.FileTimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PhotoQueryHelper extends BaseQueryHelper {
    public int bucketIdIndex;
    public int bucketNameIndex;
    public String[] columns;
    public int dataIndex;
    public int datetakenIndex;
    public int dateModifiedIndex;
    public int latitudeIndex;
    public int longitudeIndex;
    /**
     * Storage root paths passed to MediaSwitch.getLocationType, not query columns.
     */
    public String[] projection;
    public int sizeIndex;
    public MediaCacheReader settings;
    public String selection;
    public MediaFileUpdater store3;
    public String sortOrder;
    public Uri uri;

    /**
     * useCache goes straight to the MediaCacheReader built in initQuery.
     */
    public PhotoQueryHelper(Context context, int moduleId, String name, boolean useCache) {
        super(context, moduleId, name);
        initQuery(useCache);
        this.settings.putValue("root_path", getStorageRoot());
    }

    /**
     * Unlike MediaQueryManager, every module here gets its location type from MediaSwitch.
     */
    private ModuleNode createAlbum(String path, String displayName, String bucketId) {
        int locationType = MediaSwitch.getLocationType(this.moduleId, path, this.projection);
        ModuleNode moduleNode = new ModuleNode(this.name, locationType, this.moduleId);
        moduleNode.setDisplayName(displayName);
        moduleNode.setModuleName(path);
        moduleNode.setBucketId(bucketId);
        return moduleNode;
    }

    /**
     * All eight columns must be in the projection; a missing one throws IllegalArgumentException,
     * which queryBuckets catches and logs.
     */
    private void bindColumnIndexes(Cursor cursor) {
        this.dataIndex = cursor.getColumnIndexOrThrow("_data");
        this.bucketIdIndex = cursor.getColumnIndexOrThrow("bucket_id");
        this.bucketNameIndex = cursor.getColumnIndexOrThrow("bucket_display_name");
        this.datetakenIndex = cursor.getColumnIndexOrThrow("datetaken");
        this.dateModifiedIndex = cursor.getColumnIndexOrThrow("date_modified");
        this.latitudeIndex = cursor.getColumnIndexOrThrow("latitude");
        this.longitudeIndex = cursor.getColumnIndexOrThrow("longitude");
        this.sizeIndex = cursor.getColumnIndexOrThrow("_size");
    }

    private void closeQuery(Cursor cursor) {
        IoUtils.closeQuietly(cursor);
        this.settings.commit();
        this.store3.flush();
    }

    /**
     * Album size comes from the _size column, not from file.length(). A row is skipped when its
     * path is not an existing regular file or its size is zero or negative, so a row with _size 0
     * is logged as not found even if the file exists.
     */
    private ArrayList<ModuleNode> buildAlbums(Cursor cursor) {
        Logger2.infoValues("PhotoQueryHelper", this.name, " cursor count is ", Integer.valueOf(cursor.getCount()));
        cursor.moveToFirst();
        bindColumnIndexes(cursor);
        HashMap map = new HashMap();
        ArrayList<ModuleNode> arrayList = new ArrayList<>();
        do {
            String bucketId = cursor.getString(this.bucketIdIndex);
            String path = cursor.getString(this.dataIndex);
            File file = new File(path);
            String bucketName = cursor.getString(this.bucketNameIndex);
            long size = cursor.getLong(this.sizeIndex);
            if (file.isFile() && file.exists() && size > 0) {
                ModuleNode moduleNodeCreateAlbum = null;
                // The first row of a bucket creates and registers its node, and later rows fetch
                // it from the map. Example: bucket ids A, A, B give two nodes, A with a visited
                // count of 2 and the sum of both sizes.
                if (!map.containsKey(bucketId)) {
                    moduleNodeCreateAlbum = createAlbum(path, bucketName, bucketId);
                    arrayList.add(moduleNodeCreateAlbum);
                    map.put(bucketId, moduleNodeCreateAlbum);
                }
                if (moduleNodeCreateAlbum == null) {
                    moduleNodeCreateAlbum = (ModuleNode) map.get(bucketId);
                }
                if (moduleNodeCreateAlbum != null) {
                    moduleNodeCreateAlbum.incrementVisitedCount();
                    moduleNodeCreateAlbum.addSize(size);
                }
                MediaItem mediaItemBuildFileInfo = buildFileInfo(cursor, bucketId, file, path, size);
                // Looked up once per file and shared by the cache item and the stored attributes.
                String label2 = RestoreLabelManager.getLabel2(this.context, path);
                mediaItemBuildFileInfo.setRestoreLabel(label2);
                this.settings.addItem(mediaItemBuildFileInfo);
                saveMediaAttributes(this.store3, cursor, file, path, label2);
            } else {
                Logger2.warn("PhotoQueryHelper", "file not found");
            }
        } while (cursor.moveToNext() && !isStopRequested());
        return arrayList;
    }

    /**
     * The URI is always external images whatever the moduleId, while the selection still comes
     * from the module's category.
     */
    public final void initQuery(boolean useCache) {
        this.store3 = new MediaFileUpdater(this.context, this.name);
        this.settings = new MediaCacheReader(this.context, this.name, useCache);
        this.projection = StorageUtils.getStoragePaths(this.context);
        this.uri = MediaStore.Images.Media.getContentUri("external");
        this.selection = MediaFileManager.createSelectionByCategory(this.moduleId, this.context);
        this.columns = new String[]{"_data", "bucket_id", "bucket_display_name", "date_modified", "latitude", "longitude", "datetaken", "_size"};
        // Under this sort, albums are added to the result in the order their first row appears,
        // which is by bucket name, then by id.
        this.sortOrder = "bucket_display_name asc ,bucket_id asc";
    }

    /**
     * Binds the item with bindImage using the path, the file name and the cursor size, then groups
     * it under the bucket id.
     */
    public final MediaItem buildFileInfo(Cursor cursor, String bucketId, File file, String path, long size) {
        MediaItem mediaItem = new MediaItem(this.moduleId);
        mediaItem.bindImage(this.name, path, file.getName(), size);
        mediaItem.setTakenTime(cursor.getLong(this.datetakenIndex));
        mediaItem.setGroupId(bucketId);
        return mediaItem;
    }

    /**
     * The target store is a parameter; buildAlbums passes store3. It writes a normalized date
     * taken, a modified time derived from the file, and the cursor's latitude and longitude.
     */
    public final void saveMediaAttributes(MediaFileUpdater mediaFileUpdater, Cursor cursor, File file, String path, String label) {
        long dateTaken = FileTimeUtil.normalizeTime(cursor.getLong(this.datetakenIndex));
        long dateModified = FileTimeUtil.getModifiedTime(file, cursor.getLong(this.dateModifiedIndex));
        MediaItemInfo mediaItemInfo = new MediaItemInfo();
        mediaItemInfo.setDateModified(dateModified);
        mediaItemInfo.setLatitude(cursor.getDouble(this.latitudeIndex));
        mediaItemInfo.setLongitude(cursor.getDouble(this.longitudeIndex));
        mediaItemInfo.setLabel(label);
        mediaItemInfo.setDateTaken(dateTaken);
        mediaFileUpdater.putInfo(path, mediaItemInfo);
    }

    /**
     * Returns an empty list for no rows, null if the query or buildAlbums threw, and the albums
     * otherwise. On the early empty return, closeQuery still runs from finally, but the end and
     * cost log lines are skipped.
     */
    public List<ModuleNode> queryBuckets() {
        Logger2.info("PhotoQueryHelper", "getImageBuckets start");
        long jCurrentTimeMillis = System.currentTimeMillis();
        List<ModuleNode> listBuildAlbums = null;
        Cursor cursor = null;
        try {
            cursor = this.context.getContentResolver().query(this.uri, this.columns, this.selection, null, this.sortOrder);
            if (isEmpty(cursor)) {
                return Collections.emptyList();
            }
            listBuildAlbums = buildAlbums(cursor);
        } catch (SQLiteException unused) {
            Logger2.error("PhotoQueryHelper", "Runtime getImagebucket ERROR!");
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            Logger2.error("PhotoQueryHelper", "getImageBuckets ERROR!" + e.getMessage());
        } catch (Exception unused2) {
            Logger2.error("PhotoQueryHelper", "queryBucketDataInternal Exception!");
        } finally {
            closeQuery(cursor);
        }
        Logger2.info("PhotoQueryHelper", "getImageBuckets end");
        long jCurrentTimeMillis2 = System.currentTimeMillis();
        Logger2.infoValues("PhotoQueryHelper", "getMediaModuleCount ", this.name, " , cost ", Long.valueOf(jCurrentTimeMillis2 - jCurrentTimeMillis), ", isStop ", Boolean.valueOf(isStopRequested()));
        return listBuildAlbums;
    }

    /**
     * Counts matching image rows, not distinct buckets, and returns 0 on an empty or failed query.
     * Its finally still calls closeQuery, so settings is committed and store3 flushed even though
     * nothing was added.
     */
    public int countBuckets() {
        Cursor cursor = null;
        try {
            cursor = this.context.getContentResolver().query(this.uri, this.columns, this.selection, null, this.sortOrder);
            if (!isEmpty(cursor)) {
                return cursor.getCount();
            }
            return 0;
        } catch (SQLiteException unused) {
            Logger2.error("PhotoQueryHelper", "Runtime getImagebucket ERROR!");
            return 0;
        } catch (IllegalArgumentException | IllegalStateException | SecurityException unused2) {
            Logger2.error("PhotoQueryHelper", "getImageBuckets ERROR!");
            return 0;
        } catch (Exception unused3) {
            Logger2.error("PhotoQueryHelper", "queryBucketDataInternal Exception!");
            return 0;
        } finally {
            closeQuery(cursor);
        }
    }
}
