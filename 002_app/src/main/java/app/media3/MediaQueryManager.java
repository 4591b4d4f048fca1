/*
 * Queries the media content provider for one module and groups the returned files into album nodes
 * keyed by their parent directory. The constructor runs initQuery to set up the cache reader,
 * attribute store, storage paths, URI, selection and column list. queryMediaList runs the query,
 * and buildAlbums binds the column indexes and walks the cursor. For each existing file it counts
 * the file into its album, adds a MediaItem to the cache reader and writes dates, location and
 * label to the store, and closeQuery runs last to commit and flush.
 */
package app.media3;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import app.log.Logger2;

import app.media2.MediaCacheReader;
import app.media2.MediaFileManager;
import app.media2.MediaSwitch;

import app.model.MediaItem;
import app.model.ModuleNode;

import app.util3.FileUtils2;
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

public class MediaQueryManager extends BaseQueryHelper {
    public static final String[] defaultProjection = {"_data"};
    /**
     * Chosen by getColumnsFor: six columns for modules 505 and 514, and only _data for any other
     * module.
     */
    public String[] columns;
    public int dataIndex;
    /**
     * These five indexes are assigned by bindColumnIndexes only for modules 505 and 514; dataIndex
     * is assigned for every module.
     */
    public int datetakenIndex;
    public int dateModifiedIndex;
    public int durationIndex;
    public int latitudeIndex;
    public String[] projection;
    public MediaCacheReader settings;
    public String selection;
    public Uri uri;
    public int longitudeIndex;

    public MediaQueryManager(Context context, int moduleId, String name) {
        super(context, moduleId, name);
        // initQuery must run first, because it creates the settings object that the next line
        // writes to.
        initQuery();
        this.settings.putValue("root_path", getStorageRoot());
    }

    /**
     * Files in the same folder share one node, keyed by FileUtils2.getDirectoryKey of the parent;
     * the list keeps albums in first-seen order, which follows the _data desc sort. Missing files
     * are logged and skipped, and the loop ends early once a stop is requested.
     */
    public final ArrayList<ModuleNode> buildAlbums(Cursor cursor) {
        Logger2.infoValues("MediaQueryManager", this.name, " cursor count is ", Integer.valueOf(cursor.getCount()));
        cursor.moveToFirst();
        bindColumnIndexes(cursor);
        HashMap map = new HashMap();
        ArrayList<ModuleNode> arrayList = new ArrayList<>();
        do {
            String path = cursor.getString(this.dataIndex);
            long duration = cursor.getLong(this.durationIndex);
            File file = new File(path);
            if (FileTimeUtil.isMissing(file)) {
                Logger2.warn("MediaQueryManager", "file not found");
            } else {
                String name = file.getParentFile().getName();
                String bucketId = FileUtils2.getDirectoryKey(file.getParentFile());
                ModuleNode moduleNodeCreateAlbum = map.containsKey(bucketId) ? (ModuleNode) map.get(bucketId) : null;
                // Example: two rows in one folder followed by a row in another give two nodes, the
                // first with a visited count of 2 and the sum of both file lengths.
                if (moduleNodeCreateAlbum == null) {
                    moduleNodeCreateAlbum = createAlbum(path, name, bucketId);
                    arrayList.add(moduleNodeCreateAlbum);
                    map.put(bucketId, moduleNodeCreateAlbum);
                }
                if (moduleNodeCreateAlbum != null) {
                    moduleNodeCreateAlbum.incrementVisitedCount();
                    moduleNodeCreateAlbum.addSize(file.length());
                }
                MediaItem mediaItemBuildFileInfo = buildFileInfo(cursor, bucketId, file, duration);
                // The restore label is looked up once and reused for both the cache item and the
                // stored attributes.
                String label2 = RestoreLabelManager.getLabel2(this.context, path);
                mediaItemBuildFileInfo.setRestoreLabel(label2);
                this.settings.addItem(mediaItemBuildFileInfo);
                saveMediaAttributes(cursor, file, path, label2);
            }
        } while (cursor.moveToNext() && !isStopRequested());
        return arrayList;
    }

    /**
     * Only module 505 gets a location type computed by MediaSwitch from the path and the storage
     * paths in projection; every other module uses 4. The local moduleId becomes the node's second
     * argument and the field moduleId its third.
     */
    public final ModuleNode createAlbum(String path, String displayName, String bucketId) {
        int moduleId;
        if (this.moduleId == 505) {
            moduleId = MediaSwitch.getLocationType(this.moduleId, path, this.projection);
        } else {
            moduleId = 4;
        }
        ModuleNode moduleNode = new ModuleNode(this.name, moduleId, this.moduleId);
        moduleNode.setDisplayName(displayName);
        moduleNode.setBucketId(bucketId);
        moduleNode.setModuleName(path);
        return moduleNode;
    }

    public final void bindColumnIndexes(Cursor cursor) {
        this.dataIndex = cursor.getColumnIndexOrThrow("_data");
        if (isExtendedModule(this.moduleId)) {
            this.datetakenIndex = cursor.getColumnIndexOrThrow("datetaken");
            this.dateModifiedIndex = cursor.getColumnIndexOrThrow("date_modified");
            this.latitudeIndex = cursor.getColumnIndexOrThrow("latitude");
            this.longitudeIndex = cursor.getColumnIndexOrThrow("longitude");
            this.durationIndex = cursor.getColumnIndexOrThrow("duration");
        }
    }

    private void closeQuery(Cursor cursor) {
        IoUtils.closeQuietly(cursor);
        this.settings.commit();
        this.store.flush();
    }

    /**
     * For other modules, returns the shared static defaultProjection array itself rather than a
     * new one.
     */
    public static String[] getColumnsFor(int i) {
        if (isExtendedModule(i)) {
            return new String[]{"_data", "date_modified", "duration", "latitude", "longitude", "datetaken"};
        }
        return defaultProjection;
    }

    public static boolean isExtendedModule(int i) {
        return i == 505 || i == 514;
    }

    /**
     * projection here holds the storage paths from StorageUtils that createAlbum uses, not the
     * query columns, which go into columns.
     */
    public final void initQuery() {
        this.store = new MediaFileUpdater(this.context, this.name);
        this.settings = new MediaCacheReader(this.context, this.name, true);
        this.projection = StorageUtils.getStoragePaths(this.context);
        this.uri = MediaFileManager.getContentUriByCategory(this.moduleId);
        this.selection = MediaFileManager.createSelectionByCategory(this.moduleId, this.context);
        this.columns = getColumnsFor(this.moduleId);
    }

    public final MediaItem buildFileInfo(Cursor cursor, String bucketId, File file, long duration) {
        MediaItem mediaItem = new MediaItem(this.moduleId);
        mediaItem.bindMediaFile(this.name, file, duration);
        mediaItem.setTakenTime(cursor.getLong(this.datetakenIndex));
        mediaItem.setGroupId(bucketId);
        return mediaItem;
    }

    /**
     * dateTaken goes through FileTimeUtil.normalizeTime; the modified time comes from the file,
     * with the cursor's date_modified passed alongside it.
     */
    public final void saveMediaAttributes(Cursor cursor, File file, String path, String label) {
        long dateTaken = FileTimeUtil.normalizeTime(cursor.getLong(this.datetakenIndex));
        long dateModified = FileTimeUtil.getModifiedTime(file, cursor.getLong(this.dateModifiedIndex));
        MediaItemInfo mediaItemInfo = new MediaItemInfo();
        mediaItemInfo.setDateModified(dateModified);
        mediaItemInfo.setLatitude(cursor.getDouble(this.latitudeIndex));
        mediaItemInfo.setLongitude(cursor.getDouble(this.longitudeIndex));
        mediaItemInfo.setLabel(label);
        mediaItemInfo.setDateTaken(dateTaken);
        this.store.putInfo(path, mediaItemInfo);
    }

    /**
     * Returns an empty list when the cursor has no rows, the album list on success, and null when
     * the query or buildAlbums throws, since listEmptyList is still unset then. closeQuery runs in
     * every case, including the early return.
     */
    public List<ModuleNode> queryMediaList() {
        Cursor cursor = null;
        List<ModuleNode> listEmptyList = null;
        try {
            cursor = this.context.getContentResolver().query(this.uri, this.columns, this.selection, null, "_data desc , _size desc");
            if (isEmpty(cursor)) {
                return Collections.emptyList();
            }
            listEmptyList = buildAlbums(cursor);
            Logger2.infoValues("MediaQueryManager", "print count file: ", this.settings.getFileCount(), ", isStop ", Boolean.valueOf(isStopRequested()));
            return listEmptyList;
        } catch (SQLiteException | IllegalArgumentException | SecurityException unused) {
            Logger2.error("MediaQueryManager", "Runtime getMedia Data ERROR!");
            return listEmptyList;
        } catch (Exception unused2) {
            Logger2.error("MediaQueryManager", "queryMediaData Exception.");
            return listEmptyList;
        } finally {
            closeQuery(cursor);
        }
    }
}
