/*
 * Static helpers for MediaStore queries: they build SQL selection strings, send folder listing to
 * query helpers by category code, and scan image or video rows into a MediaFileUpdater. Category
 * codes come in pairs (503/512, 504/513, 505/514, 506/515) that map to the same content URI. The
 * document selections are built once in the static initializer from the MIME lists, archive
 * extensions and a shared-folder rule; createSelectionByCategory copies them and appends path
 * exclusions from KeyMixer and MediaPathUtil. A volatile flag, set by startQuery/stopQuery and
 * their aliases, lets another thread signal that queries should stop.
 */
package app.media2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.huawei.android.backup.service.utils.BackupUtils;

import app.log.Logger2;
import app.media3.DocumentQueryManager;
import app.media3.MediaQueryManager;
import app.media3.PhotoQueryHelper;
import app.mediacache.MediaItemInfo;
import app.model.ModuleItem;
import app.model.ModuleNode;
import fileutil.FileTimeUtil;
import app.util3.IoUtils;
import app.util3.MediaFileUpdater;
import app.util3.StoragePaths;
import app.util3.StorageUtils;

import java.io.File;
import java.util.List;

/**
 * Media file manager utility class
 */
public final class MediaFileManager {
    private static final String TAG = "MediaFileManager";

    /**
     * Each entry becomes one "(mime_type='x') OR " term in both document selections built by the
     * static initializer.
     */
    public static final String[] DOCUMENT_MIME_TYPES = new String[]{
        "application/pdf",
        "application/msword",
        "application/vnd.ms-excel",
        "text/comma-separated-values",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.template",
        "application/vnd.ms-powerpoint",
        "application/vnd.openxmlformats-officedocument.presentationml.template",
        "application/vnd.openxmlformats-officedocument.presentationml.slideshow",
        "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "application/x-dot",
        "text/rtf",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.template",
        "application/rtf", "application/mspowerpoint", "application/epub+zip",
        "application/x-mobipocket-ebook", "application/vnd.amazon.ebook",
        "application/octet-stream"
    };

    /**
     * Appended only to documentSelectionWithText, used when KeyMixer.isTextIncluded is true.
     */
    public static final String[] TEXT_MIME_TYPES = new String[]{
        "text/plain",
        "text/html"
    };

    private static final String MEDIA_TYPE = "media_type";

    private static final String MIME_TYPE = "mime_type";

    private static final String DATA_FIELD = "_data";

    private static final String FLAG_AND = " AND ";

    private static final String FLAG_OR = " OR ";

    /**
     * Together with FLAG_END this forms " AND (_data NOT LIKE '<root><dir>/%')" in
     * createNotLikeSelection.
     */
    private static final String FLAG_NOT = " AND (_data NOT LIKE '";

    private static final String FLAG_END = "/%')";

    private static final String HUAWEI_SHARE_STR = "Huawei Share";

    private static final String PATH_LIKE_PREFIX = " like '%";

    private static final String PATH_LIKE_SUFFIX = "%'";

    /**
     * Shared builders filled by the static initializer; createSelectionByCategory copies them
     * before appending, so they keep their first content.
     */
    public static StringBuilder documentSelection;

    public static StringBuilder documentSelectionWithText;

    /**
     * Volatile so a write from one thread is seen by threads reading it through isQueryStopped.
     */
    public static volatile boolean queryStopped = false;

    /**
     * Create path like selection for query
     *
     * @param context
     *     Application context
     * @param isNeedSdCard
     *     Whether to include SD card paths
     * @return Selection string for query
     */
    public static String createPathLikeSelection(Context context, boolean isNeedSdCard) {
        // Example: paths ["/a", "/b"] give "_data like '%/a%' or _data like '%/b%'"; an empty list
        // gives "".
        List<String> paths = StoragePaths.getScanPaths(context, isNeedSdCard);
        StringBuilder selection = new StringBuilder();
        int pathsSize = paths.size();
        for (int i = 0; i < pathsSize; i++) {
            selection.append(DATA_FIELD).append(PATH_LIKE_PREFIX)
                .append(paths.get(i)).append(PATH_LIKE_SUFFIX);
            if (i != pathsSize - 1) {
                selection.append(" or ");
            }
        }
        return selection.toString();
    }

    /**
     * Create selection string by category
     *
     * @param category
     *     File category type
     * @param context
     *     Application context
     * @return Selection string for query
     */
    public static String createSelectionByCategory(int category, Context context) {
        // Stays null for categories other than documents (506/515) and audio with exclusion
        // (504/513); a null selection sends the method straight to buildFileSelection.
        StringBuilder selection = null;
        if (category == 506 || category == 515) {
            if (KeyMixer.isTextIncluded(context)) {
                Logger2.info(TAG, "createSelectionByCategory use with text");
                // A fresh copy is taken so the exclusions appended below never change the shared
                // static builder.
                selection = new StringBuilder(documentSelectionWithText.toString());
            } else {
                Logger2.info(TAG, "createSelectionByCategory use without text");
                selection = new StringBuilder(documentSelection.toString());
            }
            // Each excluded folder gets FLAG_END, so the clause matches everything below that
            // folder.
            String excludedPath1 = KeyMixer.getPrimaryExcludedDir() + FLAG_END;
            String excludedPath2 = KeyMixer.getSecondaryExcludedDir() + FLAG_END;
            StringBuilder notLikeSelection1 = createNotLikeSelection(context, excludedPath1);
            StringBuilder notLikeSelection2 = createNotLikeSelection(context, excludedPath2);
            // A null clause (no primary storage root) is simply skipped, leaving the MIME
            // selection without that exclusion.
            if (notLikeSelection1 != null) {
                selection.append(notLikeSelection1.toString());
            }
            if (notLikeSelection2 != null) {
                selection.append(notLikeSelection2.toString());
            }
        }

        // Audio categories never enter the document branch above, so this replaces a null
        // selection with a single NOT LIKE clause under the chosen root.
        if ((category == 504 || category == 513)
            && BackupUtils.shouldExcludeAudioDir(context)) {
            boolean isDldAudio = KeyMixer.useSecondaryRoot();
            String[] paths = StorageUtils.getStorageRoots(context);
            // paths[0] gates the clause even when paths[1] is the root being appended.
            if (paths[0] != null) {
                selection = new StringBuilder("_data NOT LIKE '");
                if (isDldAudio) {
                    selection.append(paths[1]);
                } else {
                    selection.append(paths[0]);
                }
                selection.append(KeyMixer.getPrimaryExcludedDir());
                selection.append("/%'");
            }
        }

        String fileSelection = "";
        if (selection == null) {
            // May return null, since buildFileSelection returns null without a context or primary
            // root.
            return MediaPathUtil.buildFileSelection(context, category);
        } else {
            fileSelection = MediaPathUtil.buildFileSelection(context, category);
            if (!TextUtils.isEmpty(fileSelection)) {
                selection.append(FLAG_AND);
                selection.append(fileSelection);
            }
            fileSelection = selection.toString();
        }
        return fileSelection;
    }

    /**
     * Returns null when there is no primary storage root. Example: root "/r" and excludedPath
     * "X/%')" give " AND (_data NOT LIKE '/rX/%')"; the root comes from paths[1] instead when
     * KeyMixer.useSecondaryRoot is true.
     */
    public static StringBuilder createNotLikeSelection(Context context, String excludedPath) {
        boolean isDldAudio = KeyMixer.useSecondaryRoot();
        String[] paths = StorageUtils.getStorageRoots(context);
        StringBuilder selection = null;
        if (paths[0] != null) {
            selection = new StringBuilder(FLAG_NOT);
            if (isDldAudio) {
                selection.append(paths[1]);
            } else {
                selection.append(paths[0]);
            }
            selection.append(excludedPath);
        }
        return selection;
    }

    /**
     * Query folders by module type
     *
     * @param context
     *     Application context
     * @param dataType
     *     Data type identifier
     * @param moduleName
     *     Module name
     * @return List of module nodes
     */
    public static List<ModuleNode> queryFolders(Context context, int dataType, String moduleName) {
        List<ModuleNode> secondLevelModules = null;
        // Document categories use DocumentQueryManager; every other code goes to
        // MediaQueryManager.
        if (dataType == 506 || dataType == 515) {
            DocumentQueryManager documentQuery = new DocumentQueryManager(context, dataType, moduleName);
            secondLevelModules = documentQuery.queryDocuments();
        } else {
            MediaQueryManager mgr = new MediaQueryManager(context, dataType, moduleName);
            secondLevelModules = mgr.queryMediaList();
        }
        return secondLevelModules;
    }

    /**
     * Query folder list
     *
     * @param context
     *     Application context
     * @param dataType
     *     Data type identifier
     * @param moduleName
     *     Module name
     * @return List of module nodes
     */
    public static List<ModuleNode> queryFolderList(Context context, int dataType, String moduleName) {
        List<ModuleNode> secondLevelModules = null;
        // Photo codes list buckets through PhotoQueryHelper; the other six media codes go through
        // queryFolders; any other code returns null, which logModuleCounts logs as such.
        switch (dataType) {
            case 503:
            case 512:
                secondLevelModules = new PhotoQueryHelper(context, dataType, moduleName, true).queryBuckets();
                logModuleCounts(moduleName, secondLevelModules);
                break;
            case 504:
            case 505:
            case 506:
            case 513:
            case 514:
            case 515:
                secondLevelModules = queryFolders(context, dataType, moduleName);
                logModuleCounts(moduleName, secondLevelModules);
                break;
            default:
                logModuleCounts(moduleName, secondLevelModules);
                break;
        }
        return secondLevelModules;
    }

    /**
     * Get content URI by category
     *
     * @param mCategory
     *     Category type
     * @return Content URI
     */
    @SuppressLint("NewApi")
    public static Uri getContentUriByCategory(int mCategory) {
        // Both codes of a pair map to the same external-volume URI; an unknown code returns null.
        switch (mCategory) {
            case 503:
                return MediaStore.Images.Media.getContentUri("external");
            case 504:
                return MediaStore.Audio.Media.getContentUri("external");
            case 505:
                return MediaStore.Video.Media.getContentUri("external");
            case 506:
                return MediaStore.Files.getContentUri("external");
            case 512:
                return MediaStore.Images.Media.getContentUri("external");
            case 513:
                return MediaStore.Audio.Media.getContentUri("external");
            case 514:
                return MediaStore.Video.Media.getContentUri("external");
            case 515:
                return MediaStore.Files.getContentUri("external");
            default:
                return null;
        }
    }

    /**
     * Scan buckets by type
     *
     * @param context
     *     Application context
     * @param moduleName
     *     Module name
     * @param category
     *     Category type
     * @param isNeedSdCard
     *     Whether to include SD card
     */
    public static void scanBucketsByType(Context context, String moduleName, int category,
        boolean isNeedSdCard) {
        // Returns before creating the updater, so finish is never called for a null context.
        if (context == null) {
            return;
        }
        MediaFileUpdater mediaUpdater = new MediaFileUpdater(context, moduleName);
        Uri uri = null;
        Cursor cursor = null;
        // Only 503 queries images; every other code, 512 included, queries the video table.
        if (category == 503) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        String mSelectionAll = createPathLikeSelection(context, isNeedSdCard);
        String data = "_data";
        String dateModified = "date_modified";
        String latitude = "latitude";
        String longitude = "longitude";
        String dateTaken = "datetaken";
        String[] projection = new String[]{data, dateModified, latitude, longitude, dateTaken};
        try {
            cursor = context.getContentResolver().query(uri, projection, mSelectionAll, null, null);
            // Rows are read only when the cursor has at least one row and one column.
            if (cursor != null && cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
                Logger2.infoConcat(TAG, moduleName, " cursor count is ", cursor.getCount());
                cursor.moveToFirst();
                int filePathIndex = cursor.getColumnIndexOrThrow(DATA_FIELD);

                // In a do-while, continue jumps to the while test, so a skipped row still advances
                // the cursor.
                do {
                    String filePath = cursor.getString(filePathIndex);
                    File file = new File(filePath);
                    // Rows whose file is missing, not a regular file or zero bytes long are
                    // skipped without being recorded.
                    if (!file.isFile() || !file.exists() || file.length() <= 0L) {
                        continue;
                    }
                    if (category == 503) {
                        addImageItem(mediaUpdater, cursor, file, filePath);
                    } else {
                        // addVideoItem records rows only for 505 and 514; other non-503 codes scan
                        // the video table but store nothing.
                        addVideoItem(mediaUpdater, cursor, category, file, filePath);
                    }
                } while (cursor != null && cursor.moveToNext());
            }
        } catch (SQLiteException ex) {
            Logger2.error(TAG, "SQLiteException getImagebucket ERROR!");
        } catch (IllegalArgumentException ex) {
            Logger2.error(TAG, "IllegalArgumentException Runtime getImageBuckets ERROR!");
        } catch (IllegalStateException ex) {
            Logger2.error(TAG, "IllegalStateException getImageBuckets ERROR.");
        } catch (SecurityException ex) {
            Logger2.error(TAG, "SecurityException getImageBuckets ERROR!");
        } catch (Exception ex) {
            Logger2.error(TAG, "other ERROR!");
        } finally {
            // Runs on success and on every caught failure, so the cursor is closed and finish is
            // called once per scan.
            IoUtils.closeQuietly(cursor);
            mediaUpdater.finish();
        }
    }

    /**
     * Get default storage item
     *
     * @param context
     *     Application context
     * @return Storage item
     */
    public static ModuleItem createDefaultStorageItem(Context context) {
        HexCodec.StorageConfig config = HexCodec.getInstance(context).getStorageConfig();
        // Internal sizes go in as available then total; setExternalSize takes the external total
        // first and the available size second.
        ModuleItem item = new ModuleItem(517);
        item.setAvailableSize(config.getInternalStorage().getAvailableSize());
        item.setTotalSize(config.getInternalStorage().getTotalSize());
        item.setExternalSize(config.getExternalStorage().getTotalSize(),
            config.getExternalStorage().getAvailableSize());
        return item;
    }

    public static void addImageItem(MediaFileUpdater mediaUpdater, Cursor cursor, File file,
        String filePath) {
        // modified
        String dateModified = "date_modified";
        // Column indexes are looked up again for each row; the projection in scanBucketsByType
        // guarantees these four columns.
        int modifiedColumnIndex = cursor.getColumnIndexOrThrow(dateModified);
        String latitude = "latitude";
        int latColumnIndex = cursor.getColumnIndexOrThrow(latitude);
        String longitude = "longitude";
        int lonColumnIndex = cursor.getColumnIndexOrThrow(longitude);
        String dateTaken = "datetaken";
        int takenTimeIndex = cursor.getColumnIndexOrThrow(dateTaken);

        // Taken time is passed through normalizeTakenTime, and modified time is derived from both
        // the file and the date_modified column.
        long takenTime = FileTimeUtil.normalizeTakenTime(cursor.getLong(takenTimeIndex));
        long modifiedTime = FileTimeUtil.getModifiedTime(file, cursor.getLong(modifiedColumnIndex));
        MediaItemInfo item = new MediaItemInfo();
        item.setModifiedTime(modifiedTime);
        item.setLatitude(cursor.getDouble(latColumnIndex));
        item.setLongitude(cursor.getDouble(lonColumnIndex));
        item.setTakenTime(takenTime);
        mediaUpdater.putMediaInfo(filePath, item);
    }

    public static void addVideoItem(MediaFileUpdater mediaUpdater, Cursor cursor, int category,
        File file, String filePath) {
        long takenTime;
        long modifiedTime;
        // Other codes fall through with nothing stored.
        if (category == 505 || category == 514) {
            // datetaken
            String dateTaken = "datetaken";
            int takenTimeIndex = cursor.getColumnIndexOrThrow(dateTaken);
            // modified
            String dateModified = "date_modified";
            int modifiedColumnIndex = cursor.getColumnIndexOrThrow(dateModified);
            // latitude
            String latitude = "latitude";
            // longitude
            String longitude = "longitude";

            takenTime = FileTimeUtil.normalizeTakenTime(cursor.getLong(takenTimeIndex));
            modifiedTime = FileTimeUtil.getModifiedTime(file, cursor.getLong(modifiedColumnIndex));
            MediaItemInfo item = new MediaItemInfo();
            item.setModifiedTime(modifiedTime);
            item.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow(latitude)));
            item.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow(longitude)));
            item.setTakenTime(takenTime);
            mediaUpdater.putMediaInfo(filePath, item);
        }
    }

    public static void logModuleCounts(String moduleName, List<ModuleNode> secondLevelModules) {
        Logger2.infoConcat(TAG, "printModuleNumInfo begin ", moduleName);
        if (secondLevelModules == null) {
            Logger2.info(TAG, "secondLevelModules is null");
            return;
        }
        // Sums the count of every node for the closing log line, while each folder's own count is
        // logged in the loop.
        int totalModuleNum = 0;
        for (ModuleNode module : secondLevelModules) {
            int moduleNum = module.getCount();
            totalModuleNum += moduleNum;
            Logger2.infoConcat(TAG, "folder name ", module.getName(), ", num ", moduleNum);
        }
        Logger2.infoConcat(TAG, "printModuleNumInfo end ", moduleName, ", totalNum ", totalModuleNum);
    }

    /**
     * Lets media queries run again after an abort.
     */
    public static void clearAbort() {
        // Clears the stop flag exactly as startQuery does.
        startQuery();
    }

    /**
     * The albums or folders of a media module, as the data selection shows them.
     */
    public static List<ModuleNode> loadModules(Context context, int dataType, String moduleName) {
        return queryFolderList(context, dataType, moduleName);
    }

    /**
     * Whether a module's media of one type (503 photos, 505 videos) are loaded; kept per module.
     */
    public static void setLoadFlag(Context context, String moduleName, int dataType, boolean load) {
        // The key joins module name and code, so module "m" with 503 uses "m_503"; apply writes
        // the value asynchronously.
        context.getSharedPreferences("media_load_flag", Context.MODE_PRIVATE).edit()
            .putBoolean(moduleName + "_" + dataType, load).apply();
    }

    /**
     * The WeChat records of the shared storage as one module item: how many there are and their
     * size.
     */
    public static ModuleItem loadWeChatItem(Context context) {
        // Opens the record cache under a fixed key; close runs in finally even if
        // prepareWeChatRecords throws.
        MediaCacheReader cache = new MediaCacheReader(context, "wechat_record", false);
        ModuleItem item = new ModuleItem(507);
        try {
            cache.prepareWeChatRecords(context);
            // The long count is cast to int, so values above Integer.MAX_VALUE wrap.
            item.setTotalNum((int) cache.getCount());
            item.setTotalSize(cache.getTotalSize());
        } finally {
            cache.close();
        }
        return item;
    }

    /**
     * Check if query is stopped
     *
     * @return true if query is stopped
     */
    public static boolean isQueryStopped() {
        return queryStopped;
    }

    /**
     * Start media query process
     */
    public static void startQuery() {
        Logger2.info(TAG, "start query data");
        queryStopped = false;
    }

    /**
     * Aborts a running scan, as {@link #stopQuery()} does.
     */
    public static void setAbort() {
        // Sets the stop flag exactly as stopQuery does.
        stopQuery();
    }

    /**
     * Stop media query process
     */
    public static void stopQuery() {
        Logger2.info(TAG, "stop query data");
        queryStopped = true;
    }

    static {
        // The finished document selection reads "((mime_type='a') OR ... OR (_data LIKE '%.rar')
        // OR (_data LIKE '%.zip') OR ((_data like '%/<share folder>/%') and (media_type != 1) and
        // (media_type != 3) and (_data not in audio paths)))) AND (_size != 0 )". The share-folder
        // term keeps files there that are neither images (media_type 1) nor videos (3) nor audio
        // rows.
        StringBuilder tmpDocumentSelection = new StringBuilder();
        tmpDocumentSelection.append("(");
        for (String mimeType : DOCUMENT_MIME_TYPES) {
            tmpDocumentSelection.append("(");
                    tmpDocumentSelection.append(MIME_TYPE);
                    tmpDocumentSelection.append("='").append(mimeType).append("') OR ");
        }
        documentSelection = new StringBuilder(tmpDocumentSelection);
        // Both builders start from the same MIME terms; only the text builder gets TEXT_MIME_TYPES
        // before the shared tail.
        documentSelectionWithText = new StringBuilder(tmpDocumentSelection);
        for (String mimeType : TEXT_MIME_TYPES) {
            documentSelectionWithText.append("(");
            documentSelectionWithText.append(MIME_TYPE);
            documentSelectionWithText.append("='").append(mimeType).append("') OR ");
        }

        String select1 = "((";
        String select2 = MEDIA_TYPE + " != 1";
        String select3 = MEDIA_TYPE + " != 3";
        String select5 = " like '%/" + HUAWEI_SHARE_STR + "/%')";
        String select4 = DATA_FIELD + " not in (select " + DATA_FIELD + " from audio)";

        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(select1).append(DATA_FIELD).append(select5)
            .append(" and ").append("(").append(select2).append(")")
            .append(" and ").append("(").append(select3).append(")")
            .append(" and ").append("(")
            .append(select4).append(")")
            .append(")");

        StringBuilder docSelection = new StringBuilder();
        docSelection.append("(").append(DATA_FIELD).append(" LIKE '%.rar')");
        docSelection.append(" OR ").append("(").append(DATA_FIELD).append(" LIKE '%.zip')");
        docSelection.append(FLAG_OR);
        // The ")" closes the "(" opened at the start of tmpDocumentSelection, so the size test
        // applies to every alternative.
        docSelection.append(sBuffer).append(")").append(FLAG_AND)
            .append('(').append("_size").append(" != 0").append(" )");

        documentSelection.append(docSelection);
        documentSelectionWithText.append(docSelection);
    }
}
