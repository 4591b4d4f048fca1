/*
 * Walks a directory tree depth-first from rootPath and adds the path of every entry, files and
 * directories alike, to one shared set. Each time the set reaches 200 entries it is passed to the
 * listener and then cleared, and start() flushes whatever is left after the walk. Because the same
 * set is cleared after each call, a listener that keeps the paths must copy them.
 */
package app.backup.module;

import com.huawei.android.backup.service.logic.BackupObject;

import app.log.Logger2;
import app.util3.FileUtils2;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class FileBatchHandler {

    public final String rootPath;
    public final Set<String> paths = new HashSet<>();
    public final BatchListener listener;

    public FileBatchHandler(String rootPath, BatchListener listener) {
        this.rootPath = rootPath;
        this.listener = listener;
    }

    public void start() {
        scanDir(new File(rootPath));
        if (!paths.isEmpty()) {//存入剩余部分
            listener.onBatch(paths);
            paths.clear();
        }
    }

    public final void scanDir(File rootPath) {
        File[] files = rootPath.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        for (File file : files) {
            // Abort is checked before each entry, and every recursion level returns at its next
            // check, but start() still flushes the paths gathered so far.
            if (BackupObject.isAbort()) {
                Logger2.warn("FileBatchHandler", "abort");
                return;
            }
            paths.add(FileUtils2.getFilePath(file));
            if (paths.size() >= 200) {// 每200条数据存存一次
                listener.onBatch(paths);
                paths.clear();
            }
            if (file.isDirectory()) {// 递归遍历子目录
                scanDir(file);
            }
        }
    }

    public interface BatchListener {
        void onBatch(Set<String> paths);
    }

}
