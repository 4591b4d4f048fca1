/*
 * Moves WhatsApp and WhatsApp Business data between the top-level storage folder and the app's
 * Android/media folder for each affected user. adjustIfSupported picks the user ids, adjustForSdk
 * picks the direction from BackupObject's SDK flag, the restore and backup helpers build both
 * paths, and adjustDirectory renames or merges. For user 0 and com.whatsapp the paths are
 * /storage/emulated/0/WhatsApp/ and /storage/emulated/0/Android/media/com.whatsapp/WhatsApp/. A
 * supported package without a folder entry only logs an error.
 */
package backup.whatsapp;

import android.text.TextUtils;

import com.huawei.android.backup.service.logic.BackupObject;

import app.clone.ExternalDataTask;
import app.log.Logger2;
import app.user.UserIdUtils;
import app.util3.FileRenameUtils;
import app.util3.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class WhatsAppExternalUtils {
    /**
     * Relative folder for each supported package, with a leading and a trailing slash so it can be
     * appended directly after the user id.
     */
    public static final HashMap<String, String> relativeDirs = new HashMap<>(2);
    public static final List<String> supportedPackages = new ArrayList(Arrays.asList("com.whatsapp", "com.whatsapp.w4b"));

    static {
        relativeDirs.put("com.whatsapp", "/WhatsApp/");
        relativeDirs.put("com.whatsapp.w4b", "/WhatsApp Business/");
    }

    // Renames the source when the destination is new, otherwise merges it into the existing destination
    public static void adjustDirectory(File file, File file2) {
        if (!file2.exists()) {
            // A failed mkdirs stops here and nothing is moved.
            if (!file2.mkdirs()) {
                Logger2.error("WhatsAppExternalUtils", "destFile mkdirs failed.");
                return;
            }
            Logger2.infoArgs("WhatsAppExternalUtils", "adjustWhatsAppExternalData rename result: ", Boolean.valueOf(FileRenameUtils.renameFile(file, file2)));
            return;
        }
        copyRecursively(file, file2);
        Logger2.info("WhatsAppExternalUtils", "adjustWhatsAppExternalData copy end");
    }

    /**
     * Flag 2 moves data out of the media folder and flag 3 moves it in; any other flag leaves the
     * files untouched.
     */
    public static void adjustForSdk(ExternalDataTask externalDataTask, int i) {
        int androidSdkFlag = BackupObject.getAndroidSdkFlag();
        if (androidSdkFlag == 2) {
            restoreFromMediaDir(externalDataTask, i);
        } else if (androidSdkFlag == 3) {
            backupToMediaDir(externalDataTask, i);
        }
    }

    public static void adjustIfSupported(ExternalDataTask externalDataTask) {
        // Null tasks and packages other than the two supported ones are ignored.
        if (externalDataTask != null && supportedPackages.contains(externalDataTask.getPackageName())) {
            if (externalDataTask.isMultiUser()) {
                // Multi-user tasks are adjusted once per parsed user id; otherwise only user 0 is
                // adjusted.
                for (int i : UserIdUtils.parseUserIds(externalDataTask.getUserIdInfo())) {
                    adjustForSdk(externalDataTask, i);
                }
                return;
            }
            adjustForSdk(externalDataTask, 0);
        }
    }

    public static void backupToMediaDir(ExternalDataTask externalDataTask, int i) {
        String relativeDir = relativeDirs.get(externalDataTask.getPackageName());
        if (TextUtils.isEmpty(relativeDir)) {
            Logger2.error("WhatsAppExternalUtils", "relativeDir is empty.");
            return;
        }
        File file = new File("/storage/emulated/" + i + relativeDir);
        if (!file.exists()) {
            Logger2.info("WhatsAppExternalUtils", "Source file is not existed.");
        } else {
            adjustDirectory(file, new File("/storage/emulated/" + i + "/Android/media/" + externalDataTask.getPackageName() + relativeDir));
        }
    }

    /**
     * Depth-first merge that moves files one at a time: a file is deleted from the source only
     * after copyFile succeeds, and source directories stay in place. mkdir creates a single level,
     * which is enough because the recursion creates each parent before its children. An empty or
     * unlistable directory stops once its destination exists.
     */
    public static void copyRecursively(File file, File file2) {
        if (file.isDirectory()) {
            if (!file2.exists() && !file2.mkdir()) {
                return;
            }
            String[] listFiles = file.list();
            if (listFiles == null || listFiles.length == 0) {
                return;
            }
            for (String str : listFiles) {
                copyRecursively(new File(file, str), new File(file2, str));
            }
            return;
        }
        if (FileUtils.copyFile(file, file2)) {
            file.delete();
        }
    }

    public static boolean isSupportedPackage(String str) {
        return supportedPackages.contains(str);
    }

    public static void restoreFromMediaDir(ExternalDataTask externalDataTask, int i) {
        String relativeDir = relativeDirs.get(externalDataTask.getPackageName());
        if (TextUtils.isEmpty(relativeDir)) {
            Logger2.error("WhatsAppExternalUtils", "relativeDir is empty.");
            return;
        }
        File file = new File("/storage/emulated/" + i + "/Android/media/" + externalDataTask.getPackageName() + relativeDir);
        if (!file.exists()) {
            Logger2.info("WhatsAppExternalUtils", "Source file is not existed.");
        } else {
            adjustDirectory(file, new File("/storage/emulated/" + i + relativeDir));
        }
    }
}
