/*
 * collect walks a folder tree depth first into an insertion-ordered set of file paths.
 * buildEntries takes such a set and, for every usable file below a source root, makes a
 * MediaFileEntry whose parent is the same relative folder below a target root.
 */
package app.media2;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the files of received folders and maps them onto their restore targets.
 */
public final class FileListUtils {
    private FileListUtils() {
    }

    /** Paths of all files (not folders) below a folder; a plain file gives itself. */
    public static Set<String> collect(File root) {
        // A LinkedHashSet keeps the walk order and drops a path that is reached twice.
        Set<String> paths = new LinkedHashSet<>();
        collect(root, paths);
        return paths;
    }

    private static void collect(File file, Set<String> paths) {
        // A null or missing root gives an empty set rather than an error.
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isFile()) {
            paths.add(file.getPath());
            return;
        }
        // listFiles returns null for a folder it cannot read, and that subtree is then skipped
        // without notice.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                collect(child, paths);
            }
        }
    }

    /**
     * One entry per file of the set that lies below sourceRoot: its id is the received file, its
     * target the same relative path below targetRoot. Folders, paths outside sourceRoot and ".hwtmp"
     * files (transfers that did not finish) are left out.
     */
    public static List<MediaFileEntry> buildEntries(Set<String> paths, String sourceRoot, String targetRoot) {
        List<MediaFileEntry> entries = new ArrayList<>();
        // The trailing separator keeps root /a/b from matching a path such as /a/bc/x.
        String prefix = sourceRoot.endsWith(File.separator) ? sourceRoot : sourceRoot + File.separator;
        for (String path : paths) {
            // The disk is checked again, so files deleted after the listing are skipped.
            if (!path.startsWith(prefix) || !new File(path).isFile() || path.endsWith(".hwtmp")) {
                continue;
            }
            String relative = path.substring(prefix.length());
            int slash = relative.lastIndexOf(File.separatorChar);
            // For root /r and path /r/DCIM/x.jpg, relative is DCIM/x.jpg, relativeParent is DCIM/
            // and the name is x.jpg; a file directly in the root gives an empty relativeParent, so
            // its parent is targetRoot plus a separator.
            String relativeParent = slash < 0 ? "" : relative.substring(0, slash + 1);
            String name = relative.substring(slash + 1);
            MediaFileEntry entry = new MediaFileEntry(path);
            entry.setParentPath(targetRoot + File.separator + relativeParent);
            entry.setFileName(name);
            entry.setTitle(name);
            entry.setCount(1);
            entries.add(entry);
        }
        return entries;
    }
}
