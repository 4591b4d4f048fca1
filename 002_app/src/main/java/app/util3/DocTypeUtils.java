/*
 * Maps a file to a numeric document group by the text after the last dot of its name. The lookup
 * is case-insensitive, against a table that the static block fills once when the class loads.
 * Files outside the table, including those with no extension, give 0.
 */
package app.util3;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Document groups by file extension, as the document lists show them: 5061 spreadsheets, 5062
 * word processing, 5063 presentations, 5064 PDF, 5065 archives, 506 other documents. A file with
 * no known document extension gives 0.
 */
public final class DocTypeUtils {
    private static final Map<String, Integer> TYPES = new HashMap<>();

    static {
        put(5061, "xls", "xlsx", "xlsm", "et", "ett", "csv", "ods");
        put(5062, "doc", "docx", "docm", "wps", "wpt", "dot", "dotx", "odt", "rtf");
        put(5063, "ppt", "pptx", "pptm", "pps", "ppsx", "dps", "dpt", "odp");
        put(5064, "pdf");
        put(5065, "zip", "rar", "7z", "tar", "gz", "tgz", "bz2");
        put(506, "txt", "epub", "chm", "htm", "html", "xml", "umd", "ebk", "log");
    }

    private DocTypeUtils() {
    }

    /**
     * Each extension maps to one group; putting the same extension twice would keep the later
     * group.
     */
    private static void put(int type, String... extensions) {
        for (String extension : extensions) {
            TYPES.put(extension, type);
        }
    }

    public static int getDocType(File file) {
        if (file == null) {
            return 0;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // A name with no dot ("README") and a name ending in a dot ("a.") both give 0; a name
        // starting with a dot still counts, so ".pdf" gives 5064.
        if (dot < 0 || dot == name.length() - 1) {
            return 0;
        }
        // Only the last extension counts, and case is folded with a fixed locale: "Backup.TAR.GZ"
        // looks up "gz" and gives 5065.
        Integer type = TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ENGLISH));
        return type == null ? 0 : type;
    }
}
