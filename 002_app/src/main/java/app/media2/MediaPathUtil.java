/*
 * Builds SQL WHERE fragments that limit MediaStore _data paths to one storage root and drop
 * unwanted sub-paths through NOT LIKE patterns. buildFileSelection chooses the primary or
 * secondary root, adds the other user's storage path for photos and videos when one exists, and
 * then appends the exclusion list chosen by file type. collectFileLengths separately walks a
 * folder tree and maps each file path to its length.
 */
package app.media2;

import android.content.Context;

import app.log.Logger2;
import app.user.UserIdUtils;
import app.util3.FileUtils2;
import app.util3.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaPathUtil {
    /**
     * Each pattern already carries its closing quote, so buildNotLikeClause opens the quote and
     * appends the pattern right after the root.
     */
    public static final List<String> BACKUP_EXCLUDE_PATTERNS = new ArrayList<>(Arrays.asList(
        "/HuaweiBackup%'",
        "/HuaweiSystem/com.huawei.health%'",
        "/log%'",
        "/BetaClub%'"
    ));

    public static final List<String> MEDIA_EXCLUDE_PATTERNS = new ArrayList<>(Arrays.asList(
        "/HuaweiBackup%'",
        "/HuaweiSystem/com.huawei.health%'",
        "/BetaClub%'",
        "/Huawei/BetaClub/%'",
        "/Huawei/CloudClone/pic_favorite.txt'",
        "/Huawei/CloudClone/wifi.txt'",
        "/%log/%'",
        "/%logs/%'",
        "/.%'",
        "/%/cache/%'",
        "/RCS/.RCS_BACKUP/file_folder_map.txt'"
    ));

    /**
     * Example: root "/r" with ["/log%'"] gives " AND (_data NOT LIKE '/r/log%')"; an empty list
     * gives "".
     */
    public static String buildNotLikeClause(String rootPath, List<String> patterns) {
        StringBuilder clause = new StringBuilder();
        for (String pattern : patterns) {
            clause.append(" AND ")
                .append('(')
                .append("_data")
        .append(" NOT LIKE '")
                .append(rootPath)
                .append(pattern)
                .append(')');
        }
        return clause.toString();
    }

    public static String buildExcludeClause(String rootPath, int fileType) {
        // Document codes use the longer media list; every other code uses the backup list.
        if (fileType == 506
                || fileType == 515) {
            return buildNotLikeClause(rootPath, MEDIA_EXCLUDE_PATTERNS);
        } else {
            return buildNotLikeClause(rootPath, BACKUP_EXCLUDE_PATTERNS);
        }
    }

    public static String buildPathPrefixClause(String rootPath) {
    // Example: "/r" gives "(_data LIKE '/r%')".
    return "("
            + "_data"
            + " LIKE '"
            + rootPath
            + "%')";
    }

    /**
     * @param context Context对象
     * @param fileType 备份文件类型id
     * @return 拼接成的选择条件，去除前后路径没有啥用的文件目录。
     */
    public static String buildFileSelection(Context context, int fileType) {
        if (context == null) {
            return null;
        }
        String[] paths = StorageUtils.getStorageRoots(context);

        // Without a primary root the method returns null, even though the secondary root might be
        // the one used.
        if (paths[0] == null) {
            return null;
        }

        String rootPath;
        boolean isDldAudio = KeyMixer.useSecondaryRoot();
        if (isDldAudio) {
            rootPath = paths[1];
        } else {
            rootPath = paths[0];
        }

        int twinUserId = UserIdUtils.getTwinUserId(context);
        // Only for photo and video codes, when the primary root is in use and a twin user exists
        // (id not -1). The exclusions are still prefixed with the primary root, so they do not
        // filter paths under the twin user's storage.
        if (twinUserId != -1
                && (fileType == 503 || fileType == 505)
                && !KeyMixer.useSecondaryRoot()) {
            Logger2.info("MediaFileManagerUtil", "twin user picture and video is support");
            return "(" + buildPathPrefixClause(rootPath)
                    + buildTwinUserClause(twinUserId) + ")"
                    + buildExcludeClause(rootPath, fileType);
        }

        return buildPathPrefixClause(rootPath)
                + buildExcludeClause(rootPath, fileType);
    }

    public static String buildTwinUserClause(int twinUserId) {
        // Example: id 10 gives " OR (_data LIKE '/storage/emulated/10%')".
        return " OR ("
                + "_data"
                + " LIKE '" + "/storage/emulated/" + twinUserId + "%')";
    }

    /**
     * 获取目录下所有文件的长度
     *
     * @param folder 目录
     * @return 文件辅助信息
     */
    public static Map<String, Long> collectFileLengths(File folder) {
        // Returns an empty map for null or missing input; subdirectories are walked recursively
        // and only regular files become keys.
        Map<String, Long> results = new HashMap<>(16);
        if (folder == null) {
            return results;
        }
        if (!folder.exists()) {
            return results;
        }
        File[] list = folder.listFiles();
        if (list != null && list.length > 0) {
            for (final File file : list) {
                if (!file.exists()) {
                    continue;
                }
                if (file.isDirectory()) {
                    Map<String, Long> dirResult = MediaPathUtil.collectFileLengths(file);
                    if (dirResult.size() > 0) {
                        results.putAll(dirResult);
                    }
                } else {
                    // 只获取文件的长度
                    results.put(FileUtils2.getFilePath(file), file.length());
                }
            }
        }
        // listFiles is null for a regular file or an unreadable folder, so passing a file returns
        // a one-entry map with its own length, while an empty folder returns an empty map.
        if (list == null && folder.exists()) {
            results.put(FileUtils2.getFilePath(folder), folder.length());
        }
        return results;
    }

}
