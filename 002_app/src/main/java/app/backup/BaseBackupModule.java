/*
 * Backs a module's data up into a BackupSession and restores it from one, talking to the module's
 * app through ContentResolver.call on the uri mapped to the module name. getModuleImpList asks the
 * provider for its record uris and wraps each in a ModuleImp. onBackup gathers those ModuleImps'
 * files and attachments, copies them into folders beside the session path, lists the files in a
 * copy-file table, and then writes a "module_info" row. onRestore restores each ModuleImp's
 * records and attachments, then hands the listed files to ModuleRestorer. The fields session and
 * moduleName are shared state: getModuleImpList, onBackup, onRestore and the four-argument
 * backupFiles set them, and the executor overrides and several helpers read them.
 */
package app.backup;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.base.common.backup.BackupExecutor;

import app.backup.base.ModuleRestorer;
import app.backup.common.CommonModule;
import app.backup.common.CommonModule.ModuleCallback;
import app.backup.common.CommonModule.ModuleImp;
import app.backup.module.TaskParams;
import app.log.Logger2;
import app.store.BackupSession;
import app.util3.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A backup module of the clone: it backs its data up into a {@link BackupSession} and restores it
 * from one. This base serves the common modules, whose data an app hands out through its own
 * provider (see {@link CommonModule}); other modules override the backup and restore steps.
 *
 * <p>Backup returns 1 when the module was written and 2 when it was not; restore returns 4 when
 * done and 5 on failure.
 */
public class BaseBackupModule extends BackupObject {
    private static final String TAG = "BaseBackupModule";

    /** Table of a store that lists the files backed up along with a module. */
    private static final String COPY_FILE_TABLE_SUFFIX = "_copy_file_list_info";

    /** sub-items (settings keys and the like) of the last backup or restore */
    protected int subKeyTotalNum;

    /** the store of the running backup or restore */
    protected BackupSession session;

    /**
     * Names the store folders and the "module_info" row, and is the module that the executor
     * overrides and isSupported act on, so it must be set before them.
     */
    private String moduleName;

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleName() {
        return moduleName;
    }

    /** What a common module restore works on. */
    public static class RestoreInfo {
        public final Context context;

        public final BackupSession session;

        public final String moduleName;

        public final String operation;

        public RestoreInfo(Context context, BackupSession session, String moduleName, String operation) {
            this.context = context;
            this.session = session;
            this.moduleName = moduleName;
            this.operation = operation;
        }
    }

    /** The provider uri that answers for a module, or null. */
    protected String getModuleUri(String module) {
        // Null when the static uri map has no entry; callModule and isSupported then treat the
        // module as having no provider.
        return BackupConstant.getBackupModuleUris().get(module);
    }

    /**
     * Gives null when there is no context or no uri, or when the call throws a RuntimeException,
     * so every caller reads null as "no answer" rather than an error.
     */
    private Bundle callModule(Context context, String module, String method, String arg, Bundle extras) {
        String uri = getModuleUri(module);
        if (context == null || TextUtils.isEmpty(uri)) {
            return null;
        }
        try {
            return context.getContentResolver().call(Uri.parse(uri), method, arg, extras);
        } catch (RuntimeException e) {
            Logger2.warn(TAG, module + " does not answer " + method + ": " + e.getMessage());
            return null;
        }
    }

    /** Tells the module's provider its backup or restore starts; it answers with its abilities. */
    public Bundle notifyModuleStart(Context context, String module, String operation) {
        Bundle extras = new Bundle();
        extras.putString("operation", operation);
        // The module name goes as the call's argument and the operation goes in the extras; a
        // non-null answer is what isSupported takes as the module being present.
        return callModule(context, module, "backup_start", module, extras);
    }

    /** What the module's provider says about its data: uri, file and attachment lists. */
    public Bundle getModuleInfo(Context context, String parameter, String module, String operation) {
        Bundle extras = new Bundle();
        extras.putString("moduleName", module);
        extras.putString("operation", operation);
        return callModule(context, module, "backup_query", parameter, extras);
    }

    /** The space the module's data takes, as its provider reports it ("ModuleSize"). */
    public Bundle getModuleSpaceInfo(Context context, String module) {
        return callModule(context, module, "backup_space", module, null);
    }

    /** The record uris of the module: those its provider lists, else its own uri. */
    public ArrayList<String> getFullFilePaths(Context context, String module, String operation) {
        // The query parameter comes from a per-module map, so a module without an entry queries
        // with null.
        Bundle info = getModuleInfo(context, BackupConstant.getBackupParameters().get(module), module, operation);
        ArrayList<String> uris = info == null ? null : info.getStringArrayList("uri_list");
        // Falls back when the provider sends no "uri_list" or an empty one: the list then holds
        // the module's own uri, or nothing when that is null too. For example, a provider listing
        // two uris yields two entries, while one that does not answer yields the single mapped
        // uri.
        if (uris == null || uris.isEmpty()) {
            uris = new ArrayList<>();
            String uri = getModuleUri(module);
            if (uri != null) {
                uris.add(uri);
            }
        }
        return uris;
    }

    public List<ModuleImp> getModuleImpList(Context context, BackupSession session, ModuleCallback callback,
        String module, String operation) {
        // These side effects are what later calls rely on: backupFiles(Context, ArrayList,
        // String), getCopyFileList and isRestoreHandled read this session.
        this.session = session;
        setModuleName(module);
        // The provider is queried here and again inside getFullFilePaths; every ModuleImp of the
        // list shares this one info Bundle.
        Bundle info = getModuleInfo(context, BackupConstant.getBackupParameters().get(module), module, operation);
        List<ModuleImp> list = new ArrayList<>();
        for (String uri : getFullFilePaths(context, module, operation)) {
            list.add(new ModuleImp(context, uri, info, callback));
        }
        return list;
    }

    public List<ModuleImp> getRestoreModuleImpList(Handler.Callback callback, Object callbackData, RestoreInfo info) {
        return getModuleImpList(info.context, info.session, new ModuleCallback(callback, callbackData),
            info.moduleName, info.operation);
    }

    public boolean hasBackupData(List<ModuleImp> list) {
        for (ModuleImp imp : list) {
            // Any one ModuleImp with records, files or media attachments is enough, and the loop
            // stops at the first one.
            if (imp.getTotalNum() > 0 || !imp.getFileList().isEmpty() || !imp.getMediaAttachments().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public int getSubKeyTotalNum(List<ModuleImp> list) {
        int total = 0;
        for (ModuleImp imp : list) {
            total += imp.getSubKeyTotalNum();
        }
        return total;
    }

    public int getTotalNum(List<ModuleImp> list) {
        int total = 0;
        for (ModuleImp imp : list) {
            total += imp.getTotalNum();
        }
        return total;
    }

    public void afterBackup(List<ModuleImp> list) {
        for (ModuleImp imp : list) {
            imp.onBackupComplete();
        }
    }

    /** Writes every uri's records into the store and keeps the module's totals. */
    public void updateBackupInfo(BackupSession session, List<ModuleImp> list, boolean isAttachmentEmpty, int totalNum) {
        // Sums what each ModuleImp reports having written, so the row's record_total counts stored
        // records only.
        int stored = 0;
        for (ModuleImp imp : list) {
            stored += imp.backup(session);
        }
        ContentValues values = new ContentValues();
        values.put("name", moduleName);
        values.put("record_total", stored);
        // subKeyTotalNum must already hold this backup's count; onBackup sets it just before
        // calling here.
        values.put("sub_key_total", subKeyTotalNum);
        // The flag is inverted: an empty attachment list stores 0, and any attachment stores 1.
        values.put("has_attachment", isAttachmentEmpty ? 0 : 1);
        session.write("module_info", values);
        if (backupFileModuleInfo != null) {
            // The larger of the stored count and the caller's total is kept. For example, 8 stored
            // of 10 reported gives 10, and 12 stored of 10 gives 12.
            backupFileModuleInfo.setRecordTotal(Math.max(stored, totalNum));
        }
    }

    private File filesFolder(BackupSession session, String kind) {
        // Module "contact" with kind "_files" gives <sessionPath>/contact_files; null when there
        // is no session or it has no path.
        String root = session == null ? null : session.getSessionPath();
        if (root == null) {
            return null;
        }
        return new File(root, moduleName + kind);
    }

    /** Copies files into a folder of the store, under their absolute path. */
    private boolean copyInto(BackupSession session, String kind, List<String> paths) {
        File folder = filesFolder(session, kind);
        if (folder == null) {
            // Without a folder the copy counts as done only when there was nothing to copy.
            return paths == null || paths.isEmpty();
        }
        boolean allCopied = true;
        // Every file is tried even after one fails, and the result reports whether all succeeded.
        for (String path : paths) {
            File source = new File(path);
            // The absolute source path is appended under the folder, so "/sdcard/a.jpg" lands at
            // <folder>/sdcard/a.jpg; a source that is not a regular file counts as a failure.
            if (!source.isFile() || !FileUtils.copyFile(source, new File(folder, path))) {
                Logger2.warn(TAG, "not copied: " + source.getName());
                allCopied = false;
            }
        }
        return allCopied;
    }

    public boolean backupAttachments(Context context, BackupSession session, ArrayList<String> mediaAttachments) {
        // A null list means the module has no attachments, which counts as success.
        return mediaAttachments == null || copyInto(session, "_attachments", mediaAttachments);
    }

    public void backupDbAttachments(Context context, BackupSession session, String module, ArrayList<String> dbAttachments) {
        if (dbAttachments != null) {
            // The copy's result is not returned, so a failed copy here does not stop the caller.
            copyInto(session, "_db_attachments", dbAttachments);
        }
    }

    /**
     * Copies the module's files into the store and lists them in the module's copy-file table.
     */
    public boolean backupFiles(Context context, ArrayList<String> fileList, String module) {
        if (fileList == null || fileList.isEmpty()) {
            return true;
        }
        // Copies into a folder of the session field, so that field must be set first, by
        // getModuleImpList or the four-argument overload.
        if (!copyInto(session, "_files", fileList)) {
            return false;
        }
        ArrayList<String> uris = getFullFilePaths(context, module, "backup");
        // The table is named after the first record uri through CommonModule.tableName, or after
        // the module when there is none. For example, module "calendar" with no uri writes
        // "calendar_copy_file_list_info". getCopyFileList reads it back during restore with the
        // same naming.
        String table = (uris.isEmpty() ? module : CommonModule.tableName(uris.get(0))) + COPY_FILE_TABLE_SUFFIX;
        for (String path : fileList) {
            ContentValues values = new ContentValues();
            values.put("path", path);
            session.write(table, values);
        }
        return true;
    }

    public boolean backupFiles(Context context, BackupSession session, String module, ArrayList<String> fileList) {
        // Sets the shared session, then delegates, for callers that have not gone through
        // getModuleImpList.
        this.session = session;
        return backupFiles(context, fileList, module);
    }

    /**
     * Copies folders of the app's private data ("<package>/databases") into the store.
     */
    public boolean backupAppData(Context context, ArrayList<String> relativeDirs, String module) {
        // Needs the session field; without a store path nothing is copied and the call fails.
        File folder = filesFolder(session, "_app_data");
        if (folder == null) {
            return false;
        }
        for (String relative : relativeDirs) {
            // The parent of this app's data directory holds the apps' data folders, so a relative
            // path such as "<package>/databases" resolves beside it.
            File source = new File(new File(context.getApplicationInfo().dataDir).getParentFile(), relative);
            File[] files = source.listFiles();
            if (files == null) {
                Logger2.error(TAG, "app data not readable: " + relative);
                return false;
            }
            // Only plain files of each folder are copied, not its subfolders, into
            // <folder>/<relative>/<name>. The first unreadable folder or failed copy ends the
            // whole call with false.
            for (File file : files) {
                if (file.isFile() && !FileUtils.copyFile(file, new File(new File(folder, relative), file.getName()))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The files listed in a copy-file table of the store. */
    public ArrayList<String> getCopyFileList(String uri, String suffix) {
        ArrayList<String> paths = new ArrayList<>();
        // With no session yet there is no table to read, so the list is empty.
        if (session == null) {
            return paths;
        }
        ContentValues[] rows = session.readArray(CommonModule.tableName(uri) + suffix);
        if (rows != null) {
            for (ContentValues row : rows) {
                paths.add(row.getAsString("path"));
            }
        }
        return paths;
    }

    /** Nothing is left to restore: no files, and no records in the store. */
    public boolean isRestoreHandled(ArrayList<String> copyFilePathList, ModuleImp imp) {
        boolean noFiles = copyFilePathList == null || copyFilePathList.isEmpty();
        // Both must hold: with files to copy, or with records in the uri's table, restore still
        // has work to do.
        return noFiles && (session == null || session.readTableCount(CommonModule.tableName(imp.getUri())) == 0);
    }

    /** @return true when the records could not be restored */
    public boolean restoreModuleData(Context context, BackupSession session, String module, ModuleImp imp) {
        // Inverts the ModuleImp's result so that true means failure, matching restoreModuleFiles;
        // onRestore can then stop at the first true.
        return !imp.restore(session);
    }

    /** Puts the module's media attachments back; @return true when one could not be. */
    public boolean restoreModuleFiles(Context context, BackupSession session, String module, ModuleImp imp) {
        File folder = filesFolder(session, "_attachments");
        boolean failed = false;
        for (String path : imp.getMediaAttachments()) {
            File copy = new File(folder, path);
            // An attachment with no copy in the store is skipped rather than counted as a failure;
            // only a failed copy back to its original path fails.
            if (copy.isFile() && !FileUtils.copyFile(copy, new File(path))) {
                failed = true;
            }
        }
        return failed;
    }

    /** The folder of the store that holds a module's copied files. */
    public static File getFilesFolder(String storeFile, String module) {
        return new File(new File(storeFile).getParentFile(), module + "_files");
    }

    public boolean isSupported(Context context, String assetsPath) {
        // Requires both a mapped uri and an answer to "backup_start"; moduleName must be set
        // before this check.
        return getModuleUri(moduleName) != null && notifyModuleStart(context, moduleName, "backup") != null;
    }

    /** The module can be cloned when its provider answered about its space, or it takes none. */
    public boolean isSupportClone(String module, long totalSize, Bundle spaceInfo) {
        // The provider's "isSupportClone" defaults to true when its answer lacks the key. Without
        // an answer, only a module of size 0 or less counts, so null with size 0 gives true.
        return spaceInfo != null ? spaceInfo.getBoolean("isSupportClone", true) : totalSize <= 0;
    }

    public Bundle buildItemTotalBundle(int itemNum, long moduleSize, boolean isSupportClone, long realSize) {
        Bundle bundle = new Bundle();
        bundle.putInt("ModuleCount", itemNum);
        bundle.putLong("ModuleSize", moduleSize);
        bundle.putLong("ModuleRealSize", realSize);
        bundle.putBoolean("isSupportClone", isSupportClone);
        return bundle;
    }

    public Bundle onBackupModulesDataItemTotal(Context context, Long dataOffset, int backupSelect, String module) {
        // Uses the session field as it stands, which may still be null before any backup has run.
        List<ModuleImp> list = getModuleImpList(context, session, null, module, "backup");
        int count = getTotalNum(list);
        Bundle space = getModuleSpaceInfo(context, module);
        long size = space == null ? 0L : space.getLong("ModuleSize", 0L);
        boolean isSupportClone = isSupportClone(module, size, space);
        // The module is dropped (null) only when it has no records and cannot be cloned; a
        // clonable module with 0 records is still reported.
        if (count <= 0 && !isSupportClone) {
            return null;
        }
        // The offset is added to the reported size only. For example, size 1000 with offset 200
        // gives ModuleSize 1200 and ModuleRealSize 1000.
        return buildItemTotalBundle(count, size + (dataOffset == null ? 0L : dataOffset), isSupportClone, size);
    }

    public int onBackup(Context context, BackupSession session, Handler.Callback callback, Object callbackData,
        String module) {
        if (session == null) {
            return 2;
        }
        setModuleName(module);
        List<ModuleImp> list = getModuleImpList(context, session, new ModuleCallback(callback, callbackData), module,
            "backup");
        if (list.isEmpty() || !hasBackupData(list)) {
            return 2;
        }
        ArrayList<String> files = new ArrayList<>();
        ArrayList<String> attachments = new ArrayList<>();
        for (ModuleImp imp : list) {
            files.addAll(imp.getFileList());
            attachments.addAll(imp.getMediaAttachments());
        }
        // Attachments are copied before files. A failure in either returns 2 before anything is
        // written to "module_info", so the store holds no row for a half-written module.
        if (!backupAttachments(context, session, attachments) || !backupFiles(context, files, module)) {
            return 2;
        }
        // Set before updateBackupInfo because that method writes this field into the row.
        subKeyTotalNum = getSubKeyTotalNum(list);
        updateBackupInfo(session, list, attachments.isEmpty(), getTotalNum(list));
        // Each ModuleImp is told of completion only after the backup succeeded.
        afterBackup(list);
        return 1;
    }

    public int onRestore(Context context, BackupSession session, Handler.Callback callback, Object callbackData,
        String module) {
        if (session == null) {
            return 5;
        }
        setModuleName(module);
        List<ModuleImp> list = getRestoreModuleImpList(callback, callbackData,
            new RestoreInfo(context, session, module, "restore"));
        // For each ModuleImp, records come before attachments. The first failure returns 5,
        // leaving later ModuleImps untouched; only the ModuleImps that finished get
        // onRestoreComplete.
        for (ModuleImp imp : list) {
            if (restoreModuleData(context, session, module, imp) || restoreModuleFiles(context, session, module, imp)) {
                return 5;
            }
            imp.onRestoreComplete();
        }
        // Copied files are restored last, from the copy-file table named after the first uri,
        // which is the same naming backupFiles used. An empty list skips this and still returns 4.
        if (!list.isEmpty()) {
            ArrayList<String> files = getCopyFileList(list.get(0).getUri(), COPY_FILE_TABLE_SUFFIX);
            TaskParams params = new TaskParams(context, callback, callbackData, module, session.getFileName());
            new ModuleRestorer().restoreFiles(params, files, list.get(0).getRestoreCompleteList());
        }
        return 4;
    }

    @Override
    protected int onBackup(Context context, BackupExecutor executor, Handler.Callback callback, Object data) {
        // Runs on the fields rather than the executor, so they must be set beforehand; a null
        // session gives 2.
        return onBackup(context, session, callback, data, moduleName);
    }

    @Override
    protected int onRestore(Context context, BackupExecutor executor, Handler.Callback callback, Object data) {
        // A null session field gives 5, as in the five-argument overload.
        return onRestore(context, session, callback, data, moduleName);
    }

    @Override
    protected Bundle onBackupModulesDataItemTotal(Context context, long totalSpace) {
        // The total space goes in as the data offset, so it is added to the reported ModuleSize,
        // and the select value is 0.
        return onBackupModulesDataItemTotal(context, totalSpace, 0, moduleName);
    }
}
