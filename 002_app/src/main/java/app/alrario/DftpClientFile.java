/*
 * Wraps one outgoing file. openFile gives a channel at the start of the file, updateFileLength
 * fixes the length to send from that open channel, and read pulls successive parts until -1. The
 * caller counts sent bytes with addTotalWritten and tracks resends with the retry count. The
 * stateful methods lock the object, so the counters and the open channel change one call at a
 * time.
 */
package app.alrario;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * A local file the DFTP client sends: where it is read from, the path it is given on the
 * receiving side, and how far the upload has got. The file mode doubles as the number of resends
 * allowed.
 */
public class DftpClientFile {
    private final String path;
    private final String fileName;
    private final int fileMode;
    private final long fileSize;
    private FileInputStream input;
    private FileChannel channel;
    private long fileTotalLength;
    private long totalWritten;
    private int retryCount;

    public DftpClientFile(String path, String fileName, int fileMode) {
        // The size is taken once, here; File.length gives 0 for a missing file.
        this(path, fileName, fileMode, new File(path).length());
    }

    public DftpClientFile(String path, String fileName, int fileMode, long fileSize) {
        this.path = path;
        this.fileName = fileName;
        this.fileMode = fileMode;
        this.fileSize = fileSize;
    }

    /**
     * Opens the file for reading from its start; false when it cannot be read.
     */
    public synchronized boolean openFile() {
        // Closing first means that a second open starts again at byte 0 instead of leaking the old
        // stream.
        close();
        try {
            input = new FileInputStream(path);
            channel = input.getChannel();
            return true;
        } catch (IOException e) {
            close();
            return false;
        }
    }

    /**
     * Takes the length of the open file as the length to send and starts the count of sent bytes
     * again; false when no file is open or its size cannot be read.
     */
    public synchronized boolean updateFileLength() {
        if (channel == null) {
            return false;
        }
        try {
            // Can differ from fileSize when the file changed after construction: a 1000-byte file
            // grown to 1200 gives 1200 here while getFileSize still says 1000.
            fileTotalLength = channel.size();
            totalWritten = 0;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the next part of the file into the buffer; -1 once the whole file has been read.
     */
    public synchronized int read(ByteBuffer buffer) throws IOException {
        if (channel == null) {
            throw new IOException("file not open: " + path);
        }
        // Reads at most the buffer's remaining space, so a 1000-byte file read through a 512-byte
        // buffer gives 512, then 488, then -1.
        return channel.read(buffer);
    }

    public synchronized void close() {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                // nothing more to release
            }
        }
        // Cleared even when close fails, so a later read reports the file as not open.
        input = null;
        channel = null;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileMode() {
        return fileMode;
    }

    public long getFileSize() {
        return fileSize;
    }

    public synchronized long getFileTotalLength() {
        return fileTotalLength;
    }

    public synchronized void addTotalWritten(long length) {
        totalWritten += length;
    }

    public synchronized long getTotalWritten() {
        return totalWritten;
    }

    public synchronized int getRetryCount() {
        return retryCount;
    }

    public synchronized void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
