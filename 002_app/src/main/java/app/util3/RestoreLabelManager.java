/*
 * Gets and sets per-file security-level labels during restore. Static helpers read or write a
 * label through the file-protection policy manager, gated by an OS version check and
 * isPathAllowed. Instances look labels up in a temporary SQLite table and memoize them in a shared
 * LRU cache. queryLabel opens the database, reads one row, then calls updateCache to prefetch
 * following rows before its finally block closes the database.
 */
package app.util3;

import android.annotation.NonNull;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;

import app.log.Logger2;

import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.fileprotect.HwSfpPolicyManager;

import java.util.HashMap;

public class RestoreLabelManager
{

    /**
     * Shared by every instance and keyed by file path; LruCache counts each entry as one unit by
     * default, so it holds at most 1000 paths.
     */
    public static LruCache<String, String> labelCache = new LruCache<>(1000);

    /**
     * getInstance keeps a single instance, keyed by the package name it was last asked for.
     */
    public static String lastKey;
    public static RestoreLabelManager instance = null;

    public SQLiteDatabase database;
    public String dbPath;
    public String tableName;
    /**
     * Once true, queryLabel answers only from labelCache; it is set after a lookup finds no row or
     * after an SQLException.
     */
    public boolean queryDisabled;

    public RestoreLabelManager(@NonNull String packageName, @NonNull String tempDbPath)
    {
        queryDisabled = false;
        dbPath = tempDbPath;
        HashMap hashMap = BackupConstant.getUriMap();
        Uri uri;
        if (hashMap != null) {
            // The table name comes from the authority of the URI mapped to this package: authority
            // a.b.c gives abcnormal_file. With no map, no entry or no authority, tableName stays
            // null and queryLabel returns empty after opening the database.
            uri = UriBuilder.parseUri((String) hashMap.get(packageName));
        } else {
            uri = UriBuilder.parseUri(null);
        }
        if (uri != null && uri.getAuthority() != null) {
            tableName = uri.getAuthority().replace(".", "") + "normal_file";
            queryDisabled = false;
        }
    }

    public static RestoreLabelManager getInstance(String packageName, String tempDbPath)
    {
        if (lastKey != null && instance != null)
        {
            // A call with the same package as the previous one returns the existing instance even
            // if tempDbPath differs; any other package replaces it.
            if (lastKey.equals(packageName))
                return instance;
        }
        lastKey = packageName;
        instance = new RestoreLabelManager(packageName, tempDbPath);
        return instance;
    }

    public static String getLabel2(Context paramContext, String paramString)
    {
        // Returns empty unless the OS check passes, the path is non-null and allowed, and the
        // manager returns a non-empty label; caught exceptions are logged and also give empty.
        if ((VersionUtils.isEmuiAbove9(paramContext)) && (paramString != null))
        {
            if (!isPathAllowed(paramString))
                return "";
            try
            {
                String label = HwSfpPolicyManager.getDefault().getLabel(paramContext, paramString, "SecurityLevel");
                if ((label != null) && (!label.isEmpty()))
                {
                    return label;
                }
            }
            catch (IllegalArgumentException illegalArgumentException)
            {
                Logger2.errorWith("RestoreLabelManager", "set label IllegalArgumentException Exception.", illegalArgumentException.getMessage());
            }
            catch (Exception unused)
            {
                Logger2.error("RestoreLabelManager", "set label NoSuchMethodException Exception.");
            }
        }
        return "";
    }

    public static boolean isPathAllowed(String path)
    {
        if (TextUtils.isEmpty(path))
            return false;
        // Paths under this fixed app-data prefix are accepted at every OS level; any other
        // non-empty path is accepted only when VersionUtils.isApiROrAbove() is false.
        if (path.startsWith("/storage/emulated/0/Android/data/com.brarodor.android.clone")){
            return true;
        }
        return !VersionUtils.isApiROrAbove();
    }

    public static void applyDefaultLabel(Context context, SQLiteDatabase sqLiteDatabase)
    {
        if (context != null && sqLiteDatabase != null)
        {
            if (!VersionUtils.isEmuiAbove9(context)) {
                return;
            }
            String str = sqLiteDatabase.getPath();
            // Labels the database file itself at level S2.
            setLabel2(context, str, "S2");
        }
    }

    public static int setLabel2(Context context, String path, String level)
    {
        // Every rejected or failed call returns 1; otherwise the manager's own result is passed
        // back.
        if (context == null || path == null || level == null) {
            return 1;
        }

        if (!VersionUtils.isEmuiAbove9(context)) {
            return 1;
        }

        if (!isPathAllowed(path)) {
            return 1;
        }

        try {
            // Only levels beginning with S reach the manager: S2 proceeds, while an empty string
            // or A1 returns 1.
            if (level.isEmpty() || !level.startsWith("S")) {
                return 1;
            }

            int result = HwSfpPolicyManager.getDefault().setLabel(context, path, "SecurityLevel", level, 0);
            return result;
        } catch(IllegalArgumentException illegalArgumentException){
            Logger2.errorWith("RestoreLabelManager", "set label IllegalArgumentException Exception.", illegalArgumentException.getMessage());
        } catch(Exception unused){
            Logger2.error("RestoreLabelManager", "set label NoSuchMethodException Exception.");
        }

        return 1;
    }

    public String queryLabel(String filePath)
    {
        Cursor cursor = null;

        if (filePath == null) {
            return "";
        }

        if (!isPathAllowed(filePath)) {
            return "";
        }

        // A cache hit is served before the queryDisabled check, so prefetched paths still resolve
        // after database lookups are turned off.
        if (labelCache.get(filePath) != null) {
            return (String) labelCache.get(filePath);
        }

        if (queryDisabled) {
            return "";
        }

        Logger2.debug("RestoreLabelManager", "queryMediaPointInfoByCache begin ......");
        try {
            // Flag 1 is SQLiteDatabase.OPEN_READONLY; the database is reopened on every cache miss
            // and closed again in the finally block.
            database = SQLiteDatabase.openDatabase(dbPath, null, 1);
            if (database == null || tableName == null) {
                return "";
            }

            String selection = "filePath = ?";

            cursor = database.query(tableName, null, selection, new String[] {filePath}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                // A path with no row turns off database lookups for this whole instance, not only
                // for that path.
                queryDisabled = true;
                Logger2.warn("RestoreLabelManager", "cursor is empty");
                return "";
            }

            // Only the first matching row is read.
            int columnIndex = cursor.getColumnIndex("label");
            String label = cursor.getString(columnIndex);
            labelCache.put(filePath, label);

            int idIndex = cursor.getColumnIndex("_id");
            // The row's _id becomes the prefetch offset; updateCache must run here, while database
            // is still open, because the finally block closes it right after.
            if (idIndex != -1) {
                int id = cursor.getInt(idIndex);
                Logger2.infoWith("RestoreLabelManager", "file id is ", id);
                updateCache(id);
            }

            return label;

        } catch (SQLException unused) {
            Logger2.error("RestoreLabelManager", "SQLite database corrupt error!");
            // Only an SQLException disables later lookups; other failures leave queryDisabled as
            // it was.
            queryDisabled = true;
            return "";
        } catch (IllegalArgumentException unused) {
            Logger2.error("RestoreLabelManager", "queryBucketDataInternal IllegalArgument!");
            return "";
        } catch (Exception unused) {
            Logger2.error("RestoreLabelManager", "queryBucketDataInternal Exception!");
            return "";
        } finally {
            IoUtils.closeQuietly(cursor);
            IoUtils.closeQuietly(database);
        }
    }

    /**
     * Uses SQLite's LIMIT offset, count form: for id 57 the query skips 57 rows and reads up to
     * 200 following ones, with no ORDER BY, so rows come in the table's own scan order. Each row
     * is put into labelCache under its filePath.
     */
    public final synchronized void updateCache(int i) {
        Logger2.info("RestoreLabelManager", "updateCache begin ...");
        // Prefetch up to 200 rows starting at offset i
        String limitStr = i + ", " + "200";

        try (Cursor cursor = database.query(tableName, null, null, null, null, null, null, limitStr)) {
            int labelIndex = cursor.getColumnIndex("label");
            int filePathIndex = cursor.getColumnIndex("filePath");
            // An empty window logs and returns early, which skips the final size log.
            if (!cursor.moveToFirst()) {
                Logger2.warn("RestoreLabelManager", "cursor is empty");
                return;
            }

            do {
                String filePath = cursor.getString(filePathIndex);
                String label = cursor.getString(labelIndex);
                labelCache.put(filePath, label);
            } while (cursor.moveToNext());
        } catch (IllegalArgumentException unused) {
            Logger2.error("RestoreLabelManager", "queryBucketDataInternal IllegalArgument!");
        } catch (Exception unused) {
            Logger2.error("RestoreLabelManager", "queryBucketDataInternal Exception!");
        }
        // Logs the cache size after prefetching, which includes entries from earlier calls and
        // other instances.
        Logger2.infoWith("RestoreLabelManager", "updateCache end ..., ", labelCache.size());
    }
}
