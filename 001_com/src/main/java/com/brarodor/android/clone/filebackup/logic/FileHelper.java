/*
 * Keeps a process-wide current path and creates its directory when the path is set.
 */
package com.brarodor.android.clone.filebackup.logic;

import com.brarodor.android.clone.filebackup.utils.BackupLog;

import java.io.File;
import java.io.IOException;

public class FileHelper {
	public static String basePath = "";
	
	private static int countA = 0;
	private static int countB = 0;
	private static int countC = 0;
	@SuppressWarnings("unused")
	private static int countD = 0;
	
	private static String nameA = null;
	private static String nameB = null;
	
	private static String currentPath = null;
	
	private static String nameC = null;

	public static String getCurrentPath() {
		return currentPath;
	}

	/**
	 * A missing directory is created first. On IOException the error is logged and the previous
	 * path stays, so currentPath changes only when the path already exists or creating it
	 * succeeds.
	 */
	public static void setCurrentPath(String path) {
        try {
            File file = new File(path);
            if (!file.exists()){
                FileUtils.createDirectories(new String[]{path});
            }
            currentPath = path;
        } catch (IOException e) {
            BackupLog.logError("FileHelperCMCC", "", e);
        }
	}
}
