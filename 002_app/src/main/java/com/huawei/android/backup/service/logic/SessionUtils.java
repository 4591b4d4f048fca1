/*
 * Builds the command strings a package manager backup session accepts, judges its numeric results
 * and places its working files under this app's files folder. CryptoUtils builds its commands here
 * and checks session and task codes with these tests.
 */
package com.huawei.android.backup.service.logic;

import android.content.Context;

import app.context.BackupServiceContext;

import java.io.File;

/**
 * Commands and results of the package manager's backup sessions, through which app data (which
 * only the system may read) is packed into tars and unpacked again, and the folders those sessions
 * work in.
 */
public final class SessionUtils {
    private SessionUtils() {
    }

    /** A task or session call that answered 0 or more succeeded. */
    public static boolean isSuccess(int code) {
        return code >= 0;
    }

    /**
     * For a session id, 0 or more is valid, so 0 is a usable session.
     */
    public static boolean isValidCode(int code) {
        return code >= 0;
    }

    /**
     * Task ids must be strictly positive; 0 counts as a failed start, unlike session ids.
     */
    public static boolean isTaskIdValid(int taskId) {
        return taskId > 0;
    }

    /** "backup <package> <user> <tar path>": packs the app's data of a user into a tar. */
    public static String buildBackupCommand(String packageName, int userId, String tarPath) {
        return "backup " + packageName + " " + userId + " " + tarPath;
    }

    /** "restore <package> <user> <type> <path> [tar]": unpacks data into the app of a user. */
    public static String buildRestoreCommand(String packageName, boolean isTar, String path, int userId, int type) {
        // Fields are joined by single spaces without quoting, so no field may hold a space. For
        // package p, user 0, type 3, path /d and isTar true the result is "restore p 0 3 /d tar".
        return "restore " + packageName + " " + userId + " " + type + " " + path + (isTar ? " tar" : "");
    }

    /** "restore_split <package> <user> <type> <path>": unpacks a tar split into slices. */
    public static String buildSplitRestoreCommand(String packageName, String path, int userId, int type) {
        return "restore_split " + packageName + " " + userId + " " + type + " " + path;
    }

    /** What a finished slice backup reports: "<package>;<user>;<tar path>". */
    public static String buildFinishData(String packageName, int userId, String tarPath) {
        return packageName + ";" + userId + ";" + tarPath;
    }

    private static File workDir(String name) {
        Context context = BackupServiceContext.getContext();
        // Falls back to the JVM temp folder whenever the service context is null.
        File base = context == null ? new File(System.getProperty("java.io.tmpdir")) : context.getFilesDir();
        return new File(base, name);
    }

    /** The temporary tar of a package's slice backup. */
    public static String getTempPath(String packageName) {
        // Only the path is built; the pms_temp folder is not created here, unlike the shortcut
        // icon folder.
        return new File(workDir("pms_temp"), packageName + ".tar").getPath();
    }

    /** Folder of the lock screen images the launcher module sends along. */
    public static String getLockDir() {
        return workDir("lock").getPath();
    }

    /** Folder of the launcher shortcut icons the launcher module sends along. */
    public static String getShortcutIconDir() {
        File dir = workDir("shortcut_icon");
        // The mkdirs result is ignored; it is false both when the folder already exists and when
        // it cannot be made.
        dir.mkdirs();
        return dir.getPath();
    }
}
