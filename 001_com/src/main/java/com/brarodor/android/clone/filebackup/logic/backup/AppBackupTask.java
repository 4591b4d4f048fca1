/*
 * Backs up and restores one package's data directory, named by fileInfo.name, by sending text
 * commands over the session inherited from BackupSocketClient, with a tar file in the current path
 * as the container. Backup walks the remote tree with opendir/readdir, reads each file's mode and
 * contents in chunks, and writes directory entries, file entries and an empty version marker into
 * the tar. Restore first checks that the marker's version is not newer than the installed
 * versionCode. It then replays the entries as remote mkdir, open/write/close and permission and
 * owner commands. Either direction must call startSession and initPaths before any remote path is
 * built, and both share the reply and int buffers, progress counters and static byte buffers.
 */
package com.brarodor.android.clone.filebackup.logic.backup;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.brarodor.android.clone.filebackup.logic.FileHelper;
import com.brarodor.android.clone.filebackup.logic.FileUtils;
import com.brarodor.android.clone.filebackup.store.StoreHandler;
import com.brarodor.android.clone.filebackup.utils.BackupLog;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class AppBackupTask extends BackupSocketClient {
    /**
     * Suffix of the empty entry whose name carries the versionCode, such as "pkg/42#Version#";
     * restore skips these entries when writing files.
     */
    private static final String F_VERSION = "#Version#";
    /**
     * 1048576 bytes: file data up to this size is held in chunkBuffer, anything larger spills to a
     * temp file.
     */
    private static final int BASIC_MAX_SIZE = 1048576;

    private TarArchiveOutputStream tarOutput;
    private String tarPath;
    /**
     * Length of dataRootPath, cut from remote paths so that tar entry names start with the package
     * name.
     */
    private int rootPrefixLength;
    /**
     * Running index given only to regular files; directories get -1 instead.
     */
    private int fileIndexCounter = 0;

    /**
     * During backup this is the entry count from collectEntries; during restore it is the tar
     * file's byte length, used as the progress total.
     */
    private int totalSize = 0;
    private int progressDone = 0;
    /**
     * Bytes written since the last restore progress callback, moved into progressDone once they
     * exceed 1% of totalSize.
     */
    private int pendingProgress = 0;
    /**
     * Static, so every instance reuses this one buffer for each file read in copyRemoteFile.
     */
    private static byte[] chunkBuffer = new byte[BASIC_MAX_SIZE];
    /**
     * Holds what getOwner returned for the package directory; it is passed to setUidAndGid for
     * each restored entry.
     */
    private int[] fileModes = new int[2];
    private String tempDir;
    /**
     * Kept because the restore helpers take no handler parameter but still send callbacks.
     */
    private Handler.Callback callback;
    private Object callbackArg;
    /**
     * Static 8 KiB buffer: extractTarEntries fills it and writeChunk copies the first dataLen
     * bytes out of it.
     */
    private static byte[] transferBuffer = new byte[1024 * 8];

    @Override
    protected final int runBackup(final Context context, final StoreHandler storeHandler, final Handler.Callback handler, final Object arg) {
        // A failed session returns 2 before any path is set; otherwise disconnect runs after
        // backupFiles whatever it reports.
        if (!startSession()) {
            return 2;
        }
        initPaths(context);
        final int result = this.backupFiles(context, storeHandler, handler, arg);
        this.disconnect();
        return result;
    }

    @Override
    protected final int runModuleTask(final Context context, final StoreHandler storeHandler, final Handler.Callback handler, final Object arg) {
        this.tempDir = FileHelper.getCurrentPath();
        // The tar is looked up under the same name backup wrote, <package>.tar in the current
        // path.
        this.tarPath = new StringBuilder(this.tempDir).append(File.separator).append(this.fileInfo.name).append(".tar").toString();
        // The version check runs first and short-circuits, so data is not cleared when the backup
        // is newer than the installed app; either failure reports code 9 and returns 5.
        if (!this.isVersionUpToDate(context) || !this.clearAppData(context)) {
            this.sendCallback(9, 0, 0, handler, arg);
            return 5;
        }
        this.callback = handler;
        this.callbackArg = arg;
        return this.restorePackage(context, storeHandler, handler, arg);
    }

    /**
     * Returns 1 in every case; per-file failures show only as callback code 2 and a lower
     * recordTotal.
     */
    private int backupFiles(final Context context, final StoreHandler storeHandler, final Handler.Callback handler, final Object arg) {
        this.libDir = this.dataRootPath + this.fileInfo.name;
        this.tempDir = FileHelper.getCurrentPath();
        final ArrayList<ContentValues> allFiles = new ArrayList<>();
        // The tar is opened and the version header written before any listing; if either fails,
        // code 2 is sent and the stream is closed.
        if (this.createTarOutput() && this.writeVersionHeader(context)) {
            this.totalSize = this.collectEntries(allFiles, this.libDir);
            // The count includes directories; zero means the directory could not be opened or no
            // entry passed isBackupEntry, leaving only the header entries in the tar.
            if (this.totalSize <= 0) {
                this.closeTarStream();
            } else {
                // Deletes any leftover entry named after the package in the temp directory before
                // file copying starts.
                this.waitForRemoveCompleted();
                int recordTotal = 0;
                final int listNum = allFiles.size();
                // copy files to tar
                for (ContentValues values : allFiles) {
                    // file_index is -1 for directories, which backupFile writes as directory
                    // entries.
                    final int fileIndex = values.getAsInteger("file_index");
                    final String filePath = values.getAsString("file_path");
                    if (this.backupFile(filePath, fileIndex, arg)) {
                        // progressDone counts entries, success or failure, so it ends equal to
                        // listNum.
                        this.sendCallback(0, ++this.progressDone, listNum, handler, arg);
                        ++recordTotal;
                    } else {
                        BackupLog.warn("BackupInstallApp", "openAndBackupFile fail! filePath : " + filePath);
                        this.sendCallback(2, ++this.progressDone, listNum, handler, arg);
                    }
                }
                // Only successful entries are counted here.
                this.fileInfo.recordTotal = recordTotal;
                this.closeTarStream();
            }
        } else {
            this.sendCallback(2, 0, this.totalSize, handler, arg);
            this.closeTarStream();
        }
        return 1;
    }

    private boolean createTarOutput() {
        final String tarName = this.fileInfo.name + ".tar";
        final File file = new File(this.tempDir, tarName);
        try {
            this.tarOutput = new TarArchiveOutputStream(new FileOutputStream(file));
            // GNU long-name mode lets entry names exceed the 100-character tar header field
            // instead of failing.
            this.tarOutput.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);
            return true;
        } catch (FileNotFoundException ex) {
            BackupLog.error("BackupInstallApp", "creat tar file failed!", ex);
            return false;
        }
    }

    /**
     * The package directory entry is added before getPackageInfo, so an uninstalled package still
     * leaves that entry in the tar while the method returns false.
     */
    private boolean writeVersionHeader(final Context context) {
        boolean written = false;
        final PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;
        byte[] emptyBuffer = new byte[0];
        try {
            this.addDirectoryEntry(this.fileInfo.name, 489);
            final PackageInfo packageInfo = packageManager.getPackageInfo(this.fileInfo.name, 0);
            versionCode = packageInfo.versionCode;
            // With versionCode 42 and '/' as separator this yields "pkg/42#Version#", an entry of
            // length 0.
            String versionName = (new StringBuilder(String.valueOf(this.fileInfo.name)))
                    .append(File.separator).append(versionCode).append(AppBackupTask.F_VERSION).toString();
            this.addByteEntry(emptyBuffer, versionName, 0, 489);
            written = true;
        } catch (PackageManager.NameNotFoundException ex2) {
            BackupLog.error("BackupInstallApp", "", ex2);
        } catch (IOException ex) {
            BackupLog.error("BackupInstallApp", "", ex);
        }
        return written;
    }

    /**
     * True when the tar's version is at most the installed one; for example backup 43 over
     * installed 42 fails. A missing package gives 0, and a tar without a marker also gives 0, so 0
     * <= 0 passes.
     */
    private boolean isVersionUpToDate(final Context context) {

        final PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;
        try {
            final PackageInfo packageInfo = packageManager.getPackageInfo(this.fileInfo.name, 0);
            versionCode = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException ex) {
            BackupLog.error("BackupInstallApp", "", ex);
        }
        if (this.readBackupVersion() <= versionCode) {
            return true;
        }
        return false;
    }

    private void waitForRemoveCompleted() {
        FileUtils.deleteFile(new File(FileUtils.getTempDir(), this.fileInfo.name));
    }

    private boolean backupFile(final String completePath, final int fileIndex, final Object arg) {
        // With dataRootPath "/r/" and completePath "/r/pkg/files/a", the entry name becomes
        // "pkg/files/a".
        String filePath = completePath.substring(this.rootPrefixLength);
        int mode = this.getFileMode(completePath);
        if (fileIndex == -1) {
            try {
                this.addDirectoryEntry(filePath, mode);
                return true;
            } catch (IOException ex) {
                BackupLog.error("BackupInstallApp", null, ex);
                return false;
            }
        }
        // open file
        long handle = this.getHandle("open " + completePath + " 0 0");
        if (handle != -1L) {
            byte[] openBuffer;
            try {
                // Integer.SIZE / Byte.SIZE * 256 * 8 = 4 * 256 * 8 = 8192 bytes requested per
                // read; the same command bytes are resent for every chunk.
                openBuffer = String.format("read %s %s", handle, Integer.SIZE / Byte.SIZE * 256 * 8).getBytes("UTF-8");
            } catch (UnsupportedEncodingException ex) {
                openBuffer = null;
                BackupLog.error("BackupInstallApp", "writeCommand err : ", ex);
            }
            return copyRemoteFile(false, filePath, handle, openBuffer, mode);
        }
        return false;
    }

    /**
     * The mode is read from reply bytes 4 to 7; the first four bytes are not examined.
     */
    private int getFileMode(String path) {
        this.sendCommand("getmod " + path, this.replyBuffer);
        System.arraycopy(this.replyBuffer, 4, this.intBuffer2, 0, 4);
        return this.readInt32(this.intBuffer2);
    }

    /**
     * Each reply carries a 4-byte length and then that many data bytes from offset 4; reading
     * repeats while the length is positive. Data accumulates in chunkBuffer until the next chunk
     * would pass 1048576 bytes, e.g. 128 full 8192-byte chunks fill it exactly and the 129th
     * triggers the spill.
     */
    private boolean copyRemoteFile(final boolean b, final String completePath, final long n, final byte[] sendBuffer, final int mode) {
        boolean success = b;
        File tempFile = null;
        FileOutputStream fos = null;
        int chunkOffset = 0;
        int transferLen = -1;
        boolean tooLarge = false;
        try {
            do {
                // a short reply ends the transfer as a failure
                if (this.sendPayload(sendBuffer, this.replyBuffer) >= 4) {
                    System.arraycopy(this.replyBuffer, 0, this.intBuffer, 0, 4);
                    transferLen = this.readInt32(this.intBuffer);
                    if (!tooLarge) {
                        if (chunkOffset + transferLen <= AppBackupTask.BASIC_MAX_SIZE) {
                            System.arraycopy(this.replyBuffer, 4, AppBackupTask.chunkBuffer, chunkOffset, transferLen);
                            chunkOffset += transferLen;
                            continue;
                        }
                        // the data no longer fits in memory, so it goes on in a temp file
                        tooLarge = true;
                        // Every oversized file reuses the same "temp" name, so only one spill file
                        // exists at a time.
                        tempFile = new File(FileUtils.getTempDir(), "temp");
                        if (!FileUtils.createFile(tempFile)) {
                            return false;
                        }
                        fos = new FileOutputStream(tempFile);
                        fos.write(AppBackupTask.chunkBuffer, 0, chunkOffset);
                        fos.write(this.replyBuffer, 4, transferLen);
                    } else {
                        fos.write(this.replyBuffer, 4, transferLen);
                    }
                } else {
                    throw new IOException("short reply");
                }
            } while (transferLen > 0);
            // Reached only when the loop ends through a non-positive length rather than an
            // exception.
            success = true;
        } catch (Exception ex2) {
            BackupLog.error("BackupInstallApp", null, ex2);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex5) {
                    BackupLog.error("BackupInstallApp", null, ex5);
                }
            }
            // Closing in finally releases the remote handle even when reading failed.
            this.sendCommand("close " + n, this.replyBuffer);
        }
        // tooLarge selects the entry's source: the spill file, or the first chunkOffset bytes of
        // chunkBuffer.
        if (tooLarge) {
            try {
                this.addFileEntry(tempFile, completePath, mode);
            } catch (IOException ex4) {
                BackupLog.error("BackupInstallApp", null, ex4);
                success = false;
            }
        } else {
            try {
                this.addByteEntry(AppBackupTask.chunkBuffer, completePath, chunkOffset, mode);
            } catch (IOException ex3) {
                BackupLog.error("BackupInstallApp", null, ex3);
                success = false;
            }
        }
        return success;
    }

    /**
     * The opendir handle only confirms the directory can be opened; it is closed in finally even
     * if getOwner throws.
     */
    private boolean readDirectoryModes(final String dirPath) {
        final long readHandle = this.getHandle("opendir " + dirPath);
        if (readHandle == -1L) {
            return false;
        }
        try {
            this.fileModes = this.getOwner(dirPath);
        } finally {
            this.sendCommand("closedir " + String.valueOf(readHandle), this.replyBuffer);
        }
        return true;
    }

    /**
     * Lists one remote directory, appends a ContentValues with file_index and file_path for each
     * entry accepted by isBackupEntry, then recurses into subdirectories. Returns the number of
     * entries added, directories included.
     */
    private int collectEntries(final ArrayList list, final String dirPath) {
        final long readHandle = this.getHandle("opendir " + dirPath);
        if (readHandle == -1L) {
            return 0;
        }
        ArrayList subDirs = new ArrayList();
        int itemCount = 0;
        try {
            final byte[] sendBytes = this.toUtf8Bytes("readdir " + readHandle);
            if (sendBytes == null) {
                // Returning here still runs the finally block, so the directory handle is closed.
                return itemCount;
            }
            // sb holds "dir/" and length marks where each entry name is appended.
            final StringBuilder sb = new StringBuilder(512).append(dirPath).append(File.separator);
            final int length = sb.length();
            // status 0 means more entries follow; a short reply ends the listing
            int status = -1;
            do {
                int readLen = this.sendPayload(sendBytes, this.replyBuffer);
                String fileName = null;
                // A full record needs 264 bytes: a 4-byte status, a 256-byte name and a 4-byte
                // type.
                if (readLen >= 256 + 4 + Integer.SIZE / Byte.SIZE) {
                    System.arraycopy(this.replyBuffer, 0, this.intBuffer, 0, 4);
                    status = this.readInt32(this.intBuffer);
                    // -1 carries no entry; 0 means more follow, and any other status processes
                    // this entry and then ends the loop.
                    if (status == -1) {
                        break;
                    }
                    System.arraycopy(this.replyBuffer, 4, this.pathBuffer, 0, 256);
                    try {
                        // The name is decoded only up to cStringLength, not the whole 256-byte
                        // field.
                        fileName = new String(this.pathBuffer, 0, this.cStringLength(this.pathBuffer), "UTF-8");
                    } catch (UnsupportedEncodingException ex) {
                        fileName = "";
                        BackupLog.error("BackupInstallApp", null, ex);
                    }
                    System.arraycopy(this.replyBuffer, 4 + 256, this.tmpIntBuffer, 0, 4);
                    int n = this.readInt32(this.tmpIntBuffer);
                    if (this.isBackupEntry(dirPath, fileName, n)) {
                        final String fullPath = sb.append(fileName).toString();
                        final ContentValues initialValues = new ContentValues(2);
                        // Type 4 is handled as a directory: it is both listed and queued for
                        // recursion.
                        if (n == 4) {
                            initialValues.put("file_index", -1);
                            subDirs.add(fullPath);
                        } else {
                            initialValues.put("file_index", this.fileIndexCounter++);
                        }
                        ++itemCount;
                        initialValues.put("file_path", fullPath);
                        list.add(initialValues);
                        // Trims sb back to the "dir/" prefix, e.g. "d/x" back to "d/", for the
                        // next name.
                        sb.delete(length, fullPath.length());
                    }
                } else {
                    break;
                }
            } while (status == 0);
        } catch (Exception ex2) {
            BackupLog.error("BackupInstallApp", "", ex2);
        } finally {
            this.sendCommand("closedir " + String.valueOf(readHandle), this.replyBuffer);
        }
        // Recursion starts only after closedir, so one directory handle is open at a time, and
        // each directory's entry is already listed before its contents, which puts it earlier in
        // the tar for restore.
        if (subDirs.size() != 0) {
            int size = subDirs.size();
            for (int i = 0; i < size; ++i) {
                final String subDir = (String) subDirs.get(i);
                itemCount += this.collectEntries(list, subDir);
            }
        }
        return itemCount;
    }

    /**
     * Returns 5 whatever happens; if the package directory cannot be opened, nothing is extracted.
     */
    private int restorePackage(final Context context, final StoreHandler storeHandler, final Handler.Callback handler, final Object arg) {
        if (startSession()) {
            this.initPaths(context);
            final String libPath = this.dataRootPath + this.fileInfo.name;
            if (!this.readDirectoryModes(libPath)) {
                this.disconnect();
            } else {
                this.extractTarEntries();
                this.restoreSecurityContext(context, libPath);
                this.disconnect();
            }
        }
        return 5;
    }

    /**
     * Streams the tar and recreates each accepted entry under dataRootPath, counting written bytes
     * for progress, and ends with one code 3 callback at full total.
     */
    private void extractTarEntries() {
        final File file = new File(this.tarPath);
        TarArchiveInputStream tarStream = null;
        try {
            try {
                tarStream = new TarArchiveInputStream(new FileInputStream(file));
                TarArchiveEntry entry = tarStream.getNextEntry();
                if (entry == null) {
                    return;
                }
                // every entry is restored with the mode of the first entry
                final int modeValue = entry.getMode();
                // The tar length includes headers and padding, so byte progress stays below it
                // until the final callback reports totalSize of totalSize.
                this.setTotalSize((int) file.length());
                for (; entry != null; entry = tarStream.getNextEntry()) {
                    final String fileName = entry.getName();
                    // Names outside "<package>/" or containing a ".." segment are logged and
                    // skipped.
                    if (!this.isPackageEntry(fileName)) {
                        BackupLog.warn("BackupInstallApp", "skip tar entry : " + fileName);
                        continue;
                    }
                    if (entry.isDirectory()) {
                        this.prepareRemoteFile(fileName, modeValue);
                    } else if (!fileName.endsWith(AppBackupTask.F_VERSION)) {
                        long handle = this.openRemoteFile(fileName);
                        // A negative handle skips the entry; getNextEntry moves past its unread
                        // data.
                        if (handle >= 0L) {
                            boolean writeFlag = false;
                            while (true) {
                                // read returns -1 at the end of the current entry's data, not of
                                // the archive.
                                int dataLen = tarStream.read(AppBackupTask.transferBuffer);
                                if (dataLen == -1) {
                                    writeFlag = true;
                                    break;
                                } else {
                                    if (!this.writeChunk(handle, dataLen)) {
                                        break;
                                    }
                                }
                            }
                            this.closeRemoteHandle(handle);
                            // A fully written file gets its permission and owner; a failed write
                            // removes the partial remote file.
                            if (writeFlag) {
                                this.restoreFile(fileName, modeValue);
                            } else {
                                this.removeRemoteFile(fileName);
                            }
                        }
                    }
                }
                this.sendCallback(3, this.totalSize, this.totalSize, this.callback, this.callbackArg);
            } catch (final FileNotFoundException ex4) {
                BackupLog.error("BackupInstallApp", null, ex4);
            } catch (final IOException ex3) {
                BackupLog.error("BackupInstallApp", null, ex3);
            }
        } finally {
            if (tarStream != null) {
                try {
                    tarStream.close();
                } catch (IOException ex) {
                    BackupLog.error("BackupInstallApp", null, ex);
                }
            }
        }
    }

    private void setTotalSize(final int totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * For example "pkg/a/b" passes, while "other/a" and "pkg/../x" fail; segments are split on
     * both '/' and '\'.
     */
    private boolean isPackageEntry(final String name) {
        if (name == null || !name.startsWith(this.fileInfo.name + "/")) {
            return false;
        }
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return false;
            }
        }
        return true;
    }

    private void closeRemoteHandle(final long handle) {
        this.sendCommand("close " + handle, this.replyBuffer);
    }

    /**
     * setUidAndGid runs only if setPermission succeeded; either failure sends code 5 with the
     * current progress.
     */
    private boolean restoreFile(final String fileName, final int mode) {
        final String fullPath = this.dataRootPath + fileName;
        if (this.setPermission(fullPath, mode) && this.setUidAndGid(fullPath, this.fileModes)) {
            return true;
        }
        this.sendCallback(5, this.progressDone, this.totalSize, this.callback, this.callbackArg);
        return false;
    }

    /**
     * Sends "write <handle> <len> " followed by the raw bytes; success needs a non-empty reply
     * whose first 4 bytes are not -1.
     */
    private boolean writeChunk(long handle, int dataLen) {
        boolean written = false;
        byte[] data = new byte[dataLen];
        System.arraycopy(AppBackupTask.transferBuffer, 0, data, 0, dataLen);
        byte[] header;
        int replyLen;
        try {
            header = String.format("write %s %s ", new Object[]{Long.valueOf(handle), Integer.valueOf(dataLen)}).getBytes("UTF-8");
            replyLen = this.sendPayload(concatBytes(header, data), this.replyBuffer);
        } catch (UnsupportedEncodingException ex) {
            BackupLog.error("BackupInstallApp", "", ex);
            replyLen = -1;
        }

        if (replyLen > 0) {
            System.arraycopy(this.replyBuffer, 0, this.intBuffer, 0, 4);
            if (this.readInt32(this.intBuffer) != -1) {
                this.pendingProgress += dataLen;
                // With totalSize 1,000,000 the threshold is 10,000, so with 8192-byte chunks a
                // callback fires after every second chunk (16,384 bytes).
                if (this.pendingProgress > this.totalSize / 100) {
                    this.progressDone += this.pendingProgress;
                    this.pendingProgress = 0;
                    this.sendCallback(3, this.progressDone, this.totalSize, this.callback, this.callbackArg);
                }

                written = true;
            }
        }

        return written;
    }

    /**
     * Runs mkdir, owner and permission in that order, stopping at the first failure; the caller
     * ignores the result.
     */
    private boolean prepareRemoteFile(final String fileName, final int mode) {
        final String fullPath = this.dataRootPath + fileName;

        return this.makeDirectory(fullPath, mode) != -1 && this.setUidAndGid(fullPath, this.fileModes)
                && this.setPermission(fullPath, mode);
    }

    private long openRemoteFile(final String fileName) {
        // The open flags 577 and mode 0775 are sent as text in the command.
        return this.getHandle(new StringBuilder().append("open ").append(this.dataRootPath).append(fileName).append(" 577 0775").toString());
    }

    private void removeRemoteFile(final String fileName) {
        this.sendCommand(new StringBuilder().append("remove ").append(this.dataRootPath).append(fileName).toString(), this.replyBuffer);
    }

    private void addDirectoryEntry(final String name, final int mode) throws IOException {
        if (this.tarOutput != null) {
            // The trailing '/' makes commons-compress treat the entry as a directory.
            TarArchiveEntry entry = new TarArchiveEntry(name + "/");
            entry.setMode(mode);
            this.tarOutput.putArchiveEntry(entry);
            this.tarOutput.closeArchiveEntry();
        }

    }

    /**
     * A missing file is skipped silently; the size comes from the file's length, which must match
     * the bytes streamed before closeArchiveEntry.
     */
    private void addFileEntry(File file, String name, int mode) throws IOException {
        if (this.tarOutput != null && file != null && file.exists()) {
            TarArchiveEntry entry = new TarArchiveEntry(name);
            entry.setMode(mode);
            entry.setSize(file.length());
            this.tarOutput.putArchiveEntry(entry);
            BufferedInputStream input = null;
            try {
                input = new BufferedInputStream(new FileInputStream(file));
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = input.read(buffer, 0, 1024);
                    if (read == -1) {
                        break;
                    }

                    this.tarOutput.write(buffer, 0, read);
                }
            } catch (IOException ex) {
                BackupLog.error("BackupInstallApp", null, ex);
                throw ex;
            } finally {
                if (input != null) {
                    input.close();
                }
            }

            this.tarOutput.closeArchiveEntry();
        }
    }

    /**
     * The declared size must equal the bytes written or closeArchiveEntry throws; the version
     * marker uses length 0 with an empty array.
     */
    private void addByteEntry(byte[] data, String name, int length, int mode) throws IOException {
        if (this.tarOutput != null) {
            TarArchiveEntry entry = new TarArchiveEntry(name);
            entry.setMode(mode);
            entry.setSize(length);
            this.tarOutput.putArchiveEntry(entry);
            this.tarOutput.write(data, 0, length);
            this.tarOutput.closeArchiveEntry();
        }

    }

    /**
     * Closing the tar stream also finishes the archive; it is skipped when the stream was never
     * created.
     */
    private void closeTarStream() {
        if (this.tarOutput != null) {
            try {
                this.tarOutput.flush();
                this.tarOutput.close();
            } catch (IOException ex) {
                BackupLog.error("BackupInstallApp", null, ex);
            }
        }
    }

    /**
     * Returns the number encoded in the first entry ending with the version suffix, or 0 when the
     * tar is missing, unreadable or has no marker.
     */
    private int readBackupVersion() {
        final File file = new File(this.tempDir, this.fileInfo.name + ".tar");
        TarArchiveInputStream tarInput = null;
        int version = 0;

        try {
            tarInput = new TarArchiveInputStream(new FileInputStream(file));

            for (TarArchiveEntry entryRead = tarInput.getNextEntry(); entryRead != null; entryRead = tarInput.getNextEntry()) {
                final String entryName = entryRead.getName();
                final int endIndex = AppBackupTask.F_VERSION.length();
                if (entryName.endsWith(AppBackupTask.F_VERSION)) {
                    // "pkg/42#Version#" takes the text after the last separator up to the suffix,
                    // "42", giving 42.
                    version = Integer.valueOf(entryName.substring(entryName.lastIndexOf(File.separator) + 1, entryName.length() - endIndex));
                    break;
                }
            }
        } catch (FileNotFoundException ex3) {
            BackupLog.error("BackupInstallApp", null, ex3);
        } catch (IOException ex2) {
            BackupLog.error("BackupInstallApp", null, ex2);
        } catch (NullPointerException ex) {
            BackupLog.error("BackupInstallApp", null, ex);
        } finally {
            if (tarInput != null) {
                try {
                    tarInput.close();
                } catch (IOException ex) {
                    BackupLog.error("BackupInstallApp", null, ex);
                }
            }
        }
        return version;
    }

    /**
     * Derives dataRootPath as the grandparent of the cache directory plus a separator; e.g. cache
     * "/x/y/own/cache" gives "/x/y/".
     */
    private void initPaths(final Context context) {
        final StringBuilder stringBuilder = new StringBuilder();
        final File parentFile = context.getCacheDir().getParentFile();
        if (parentFile != null) {
            stringBuilder.append(parentFile.getParent()).append(File.separator);
            this.dataRootPath = stringBuilder.toString();
        }
        // The builder is appended to step by step, so libDir is dataRootPath+package, sourcePath
        // adds "/lib", and basePath adds a final separator.
        this.libDir = stringBuilder.append(this.fileInfo.name).toString();
        this.sourcePath = stringBuilder.append(File.separator).append("lib").toString();
        this.basePath = stringBuilder.append(File.separator).toString();
        this.rootPrefixLength = this.dataRootPath.length();
    }

    /**
     * From API level 23 a restoreconpkgdir command is sent for the package directory; older levels
     * send nothing.
     */
    private final void restoreSecurityContext(final Context context, final String packageDir) {
        if (Build.VERSION.SDK_INT >= 23) {
            this.sendCommand(String.format("restoreconpkgdir %s", packageDir), this.replyBuffer);
        }
    }
}
