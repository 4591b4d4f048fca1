/*
 * Tracks one incoming file from path resolution to the last byte. makeParentDirs prepares the
 * folders, create or openFile prepares the file (openFile truncates it), write appends and counts
 * bytes, and close releases the file. rollbackDirs and deleteFile remove what was made.
 * getRemainingSize compares the byte count with the length set from the POST.
 */
package app.alrario;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * A file the DFTP server receives: the sender's path placed under the server's root folder, the
 * length announced by the POST, and how much of it is still to be written. Callers lock the
 * object around their work on it (the writer for the whole file), so its methods take no lock of
 * their own.
 */
public class DftpServerFile {
    private final String commandId;
    private final File file;
    private final List<File> createdDirs = new ArrayList<>();
    private RandomAccessFile output;
    private FileChannel channel;
    private volatile long fileTotalLength;
    private volatile long written;

    public DftpServerFile(String commandId, String path, String rootDir) {
        this.commandId = commandId;
        // Without a root the sender's path is used as given; with a root it is resolved under it,
        // so a/b.txt under /r becomes /r/a/b.txt.
        this.file = rootDir == null ? new File(path) : new File(rootDir, path);
    }

    public String getPath() {
        return file.getPath();
    }

    public void setFileTotalLength(long length) {
        fileTotalLength = length;
    }

    public long getFileTotalLength() {
        return fileTotalLength;
    }

    public long getRemainingSize() {
        // Example: 1000 bytes announced and 600 written leave 400.
        return fileTotalLength - written;
    }

    public boolean exists() {
        return file.exists();
    }

    /**
     * True once no file is left at the path.
     */
    public boolean deleteFile() {
        // A file that is already absent also counts as deleted.
        return file.delete() || !file.exists();
    }

    /**
     * Creates the missing folders above the file and remembers them for rollbackDirs.
     */
    public boolean makeParentDirs() {
        File parent = file.getAbsoluteFile().getParentFile();
        List<File> missing = new ArrayList<>();
        for (File dir = parent; dir != null && !dir.exists(); dir = dir.getParentFile()) {
            // Collected while walking up and inserted at the front, so for /r/a/b/f with only /r
            // present the list is /r/a then /r/a/b, and each parent is made before its child.
            missing.add(0, dir);
        }
        for (File dir : missing) {
            // A folder that already exists by the time mkdir runs is accepted rather than failing
            // the call.
            if (!dir.mkdir() && !dir.isDirectory()) {
                return false;
            }
            createdDirs.add(dir);
        }
        return parent == null || parent.isDirectory();
    }

    /**
     * Removes the folders makeParentDirs created, deepest first, as far as they are empty.
     */
    public void rollbackDirs() {
        for (int i = createdDirs.size() - 1; i >= 0; i--) {
            if (!createdDirs.get(i).delete()) {
                // Stops at the first folder that cannot be deleted, since its parents still hold
                // it and could not be deleted either.
                break;
            }
        }
        createdDirs.clear();
    }

    /**
     * Creates the file empty, for a POST of length 0.
     */
    public boolean create() {
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public boolean openFile() {
        try {
            output = new RandomAccessFile(file, "rw");
            // Truncates an existing file, so a resent file is written from scratch and the count
            // starts again at 0.
            output.setLength(0);
            channel = output.getChannel();
            written = 0;
            return true;
        } catch (IOException e) {
            close();
            return false;
        }
    }

    /**
     * Appends the buffer's remaining bytes; false when the file is not open or the write fails.
     */
    public boolean write(ByteBuffer buffer) {
        if (channel == null) {
            return false;
        }
        try {
            // channel.write may take only part of the buffer, so the loop repeats until the buffer
            // is empty.
            while (buffer.hasRemaining()) {
                written += channel.write(buffer);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void close() {
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                // nothing more to release
            }
        }
        output = null;
        channel = null;
    }

    @Override
    public String toString() {
        return commandId + ":" + file.getPath();
    }
}
