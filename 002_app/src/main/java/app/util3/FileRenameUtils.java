/*
 * Renames files, and builds file paths whose names are percent-encoded when they contain any of a
 * fixed set of special characters. renameFile chooses between a MediaStore-based rename and
 * File.renameTo according to a static flag set in the class initializer. getSafeFilePath uses
 * hasSpecialChars to decide whether escapeSpecialChars rewrites the name.
 */
package app.util3;

import android.content.Context;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.log.Logger2;
import app.system.MediaStoreRenamer;

public class FileRenameUtils {
    /**
     * Public and non-final, so it can be switched at runtime; each branch of the static block
     * below leaves it false.
     */
    public static boolean mediaStoreRenameSupported = false;
    static {
        try {
            // The reflection lookup only logs whether MediaStore declares renameFile(Context,
            // String, String); its result does not set the flag.
            Class<?> media = Class.forName("android.provider.MediaStore");
            Method renameFileMethod = media.getDeclaredMethod("renameFile", Context.class, String.class, String.class);
            // 即使方法存在也不启用MediaStore.renameFile()
            mediaStoreRenameSupported = false;
        } catch (ClassNotFoundException e) {
            Logger2.infoWithArgs("FileRenameUtils", "MediaStore.renameFile error ", e.getMessage());
            mediaStoreRenameSupported = false;
        } catch (NoSuchMethodException e) {
            Logger2.infoWithArgs("FileRenameUtils", "MediaStore.renameFile error ", e.getMessage());
            mediaStoreRenameSupported = false;
        }
        Logger2.infoWithArgs("FileRenameUtils", "sIsMediaStoreRenameFileSupported init ", mediaStoreRenameSupported);
    }

    /**
     * For example, moving /storage/emulated/0/Android/data/x/a.jpg to
     * /storage/emulated/0/Pictures/a.jpg qualifies. A destination inside Android/data also
     * qualifies, since it starts with the shorter prefix.
     */
    public static boolean isMediaStorePath(String from, String to) {
        if (from.startsWith("/storage/emulated/0/Android/data") && to.startsWith("/storage/emulated/0")) {
            return true;
        }
        return false;
    }

    /**
     * 重命名文件；启用MediaStore时，从Android/data移到外部存储的文件先用MediaStore重命名，失败再用File.renameTo重试。
     */
    public static boolean renameFile(File src, File dest) {
        if (src == null || dest == null) {
            Logger2.error("FileRenameUtils", "renameFile error, src or dest is null ");
            return false;
        }
        boolean result = false;
        // While the flag is false, every rename goes straight to File.renameTo, and its false
        // result is returned on failure.
        if (!mediaStoreRenameSupported) {
            result = src.renameTo(dest);
        } else {
            if (isMediaStorePath(src.getPath(),dest.getPath())) {
                result = MediaStoreRenamer.rename(src, dest);
                // A failed MediaStore rename gets one File.renameTo retry, so the result is true
                // if either way succeeds.
                if (!result) {
                    Logger2.warn("FileRenameUtils", "MediaStore renameFile error, try File renameTo again");
                    result = src.renameTo(dest);
                }
            } else {
                result = src.renameTo(dest);
            }
        }
        return result;
    }

    public static boolean hasSpecialChars(String fileName) {
        // The whole name matches when it contains at least one of * | " : [ ] < > / ? or a
        // backslash; a null name throws NullPointerException.
        return fileName.matches(".*[*|\":\\[\\]<>/?\\\\]+.*");
    }

    public static String escapeSpecialChars(String fileName) {
        // With greedy .* on both sides, the first find matches the entire name, so the whole name
        // is URL-encoded, not just the special characters; for example a:b.txt becomes a%3Ab.txt,
        // and a space would become +. A name with none of these characters yields an empty string,
        // which is why callers test hasSpecialChars first.
        Pattern p = Pattern.compile(".*[*|\":\\[\\]<>/?\\\\]+.*");
        Matcher m = p.matcher(fileName);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            try {
                String group = m.group();
                String replace = URLEncoder.encode(group, "UTF-8");
                // URLEncoder output holds no $ or backslash, which appendReplacement would
                // otherwise treat as group references or escapes.
                m.appendReplacement(sb, replace);
            } catch (UnsupportedEncodingException e) {
                Logger2.error("FileRenameUtils", "escapeExprSpecial error");
            }
        }
        return sb.toString();
    }

    /**
     * For example, a file /sdcard/x/a?b gives /sdcard/x/a%3Fb.
     */
    public static String getSafeFilePath(File file) {
        if (file == null) {
            return "";
        }
        String fileName = file.getName();
        if (hasSpecialChars(fileName)) {
            fileName = escapeSpecialChars(fileName);
        }
        String filePathName = file.getParent() + File.separator
                + fileName;
        return filePathName;
    }

}
