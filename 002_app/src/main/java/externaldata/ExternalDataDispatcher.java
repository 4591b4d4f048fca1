/*
 * Chooses the ExternalDataHandler for a clone task from BackupObject's Android SDK flag. The two
 * cross-generation flags get the converting handlers, and any other flag falls back to this
 * phone's own SDK level.
 */
package externaldata;

import android.os.Build;

import app.backup.external.BaseExternalDataBackup;
import app.backup.external.NormalExternalDataBackup;
import app.backup.external.Q2RExternalDataBackup;
import app.backup.external.R2QExternalDataBackup;
import app.clone.ExternalDataHandler;
import app.clone.ExternalDataTask;

import com.huawei.android.backup.service.logic.BackupObject;

/**
 * Picks how an app's external data moves, by the two phones' Android generations: below R the
 * folders are plain files; from R on they sit in the app's sandbox, and a move between the two
 * generations converts the layout.
 */
public final class ExternalDataDispatcher {
    /** AndroidSdkFlag: the old phone is on R or later and the new one below R */
    private static final int R_TO_Q = 2;

    /** AndroidSdkFlag: the old phone is below R and the new one on R or later */
    private static final int Q_TO_R = 3;

    private ExternalDataDispatcher() {
    }

    public static ExternalDataHandler select(ExternalDataTask task) {
        int flag = BackupObject.getAndroidSdkFlag();
        // The cross-generation flags are checked first, so a move between the two generations
        // never reaches the SDK check.
        if (flag == R_TO_Q) {
            return new R2QExternalDataBackup();
        }
        if (flag == Q_TO_R) {
            return new Q2RExternalDataBackup();
        }
        // For any other flag, only this phone's SDK level decides: R and up gets
        // BaseExternalDataBackup, and anything older gets NormalExternalDataBackup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new BaseExternalDataBackup();
        }
        return new NormalExternalDataBackup();
    }
}
