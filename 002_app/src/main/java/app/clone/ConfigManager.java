/*
 * Backs up and restores one app. onBackup copies the installed package file to
 * <session>/<package>.apk, stores its SHA-256 in backupFilesBundle and has CryptoUtils pack the
 * app data under <session>/<package>; it then copies the external data and writes an app_info row.
 * onRestore installs the stored package files through a PackageInstaller session and blocks until
 * the system reports the result; only then are the packed data and the external data restored.
 * Every path helper reads the shared fields moduleInfo and session, so onBackup, onRestore or
 * openAndRestore must set moduleInfo, and each handle method calls updateSession, before any path
 * is built.
 */
package app.clone;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.backup.BaseBackupModule;
import app.crypto.FileHashUtils;
import app.log.Logger2;
import app.store.BackupSession;
import app.util3.FileUtils;
import app.util3.FileUtils2;

import com.huawei.android.backup.service.logic.CryptoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

/**
 * The module of one installed app: backup puts its package (APK) and its data into the store,
 * restore installs the package and puts the data back, along with the app's external data.
 * Reading and writing another app's data goes through the package manager's backup session
 * (see {@link CryptoUtils}).
 */
public class ConfigManager extends BaseBackupModule {
    private static final String TAG = "BackupInstallAppImp";

    /** what the app backup records: version code and the like */
    protected Bundle backupFilesBundle = new Bundle();

    /** the app's package name */
    protected String moduleInfo;

    /** messages of the package's copy (backup) and install (restore), as the clone screens read them */
    private static final int MSG_APK_BACKUP_START = 20;

    private static final int MSG_APK_BACKUP_END = 21;

    private static final int MSG_APK_INSTALL_START = 24;

    private static final int MSG_APK_INSTALL_END = 25;

    /**
     * Every handle method calls this first, so paths are built from the session passed to that
     * call rather than from an earlier one.
     */
    public void updateSession(BackupSession backupSession) {
        this.session = backupSession;
    }

    /** Where the app's data is kept in the store. */
    public String getDataPath() {
        // Example: session path /s and package com.a give /s/com.a. A missing session or session
        // path gives null, which callers treat as failure.
        return session == null || session.getSessionPath() == null ? null
            : new File(session.getSessionPath(), moduleInfo).getPath();
    }

    /**
     * The copy sits next to the data folder: /s/com.a gives /s/com.a.apk.
     */
    private File getApkCopy() {
        String dataPath = getDataPath();
        return dataPath == null ? null : new File(dataPath + ".apk");
    }

    /**
     * The package files received: those of the app's apk folder where the package came as a
     * bundle (AppRemotePathStrategy), else its one copy.
     */
    private File[] getApkFiles() {
        String dataPath = getDataPath();
        // listFiles returns null when the apk folder is missing, so both that case and an empty
        // folder fall back to the single copy.
        File[] bundle = dataPath == null ? null : new File(dataPath, "apk").listFiles();
        if (bundle != null && bundle.length > 0) {
            return bundle;
        }
        File apk = getApkCopy();
        // Never null: when there is no copy either, an empty array comes back and the install
        // returns 5.
        return apk != null && apk.isFile() ? new File[] {apk} : new File[0];
    }

    public void backupExternalData(Context context, BackupSession backupSession, Handler.Callback callback,
        Object lock) {
        ExternalDataTask task = new ExternalDataTask(context, backupSession, callback, lock, moduleInfo);
        // Not twin, not split and user 0 only, stored in this module's own data folder; whether
        // anything is copied is up to ExternalDataUtil.
        task.configure(false, getDataPath(), false, "0");
        ExternalDataUtil.backupIfSupported(task);
    }

    public void restoreExternalData(Context context, BackupSession backupSession, Handler.Callback callback,
        Object lock) {
        ExternalDataTask task = new ExternalDataTask(context, backupSession, callback, lock, moduleInfo);
        task.configure(false, getDataPath(), false, "0");
        ExternalDataUtil.restoreIfSupported(task);
    }

    /** Records the app backup (package, version and what backupFilesBundle holds) in the store. */
    public void finishBackup(Context context) {
        // Without a session nothing is written and the record total is left alone.
        if (session == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("package_name", moduleInfo);
        for (String key : backupFilesBundle.keySet()) {
            Object value = backupFilesBundle.get(key);
            // Every bundle value is stored as its string form, so the apk_hash put in by
            // handleModuleBackup lands in the row; a null value stays null.
            values.put(key, value == null ? null : String.valueOf(value));
        }
        session.write("app_info", values);
        // The field is inherited and may be unset, hence the null check.
        if (backupFileModuleInfo != null) {
            backupFileModuleInfo.resetRecordTotal();
        }
    }

    /** Empties the app's external data folder before data is restored into it. */
    public boolean cleanOldData(Context context, String packageName) {
        // Uses the given package name, not moduleInfo, under the primary external storage; the
        // result is whatever FileUtils2.clean reports.
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName);
        return FileUtils2.clean(folder.getPath());
    }

    /** The SHA-256 (hex) of a file, by which the new phone checks what it received. */
    public String createCloneSecurityInfo(String path) {
        // A null or empty path gives null, which validateCloneSecurityInfo turns into false.
        return TextUtils.isEmpty(path) ? null : FileHashUtils.getFileHash(path);
    }

    public boolean validateCloneSecurityInfo(String path, String securityInfo) {
        String actual = createCloneSecurityInfo(path);
        // Case is ignored so that upper-case and lower-case hex digits match; a null expected
        // value never matches.
        return actual != null && actual.equalsIgnoreCase(securityInfo);
    }

    /** The received package matches the hash the old phone sent. */
    public boolean validateSecurityV3Info(Context context, String securityInfo) {
        // Only the single .apk copy is hashed, not the files of a bundle folder.
        File apk = getApkCopy();
        return apk != null && validateCloneSecurityInfo(apk.getPath(), securityInfo);
    }

    /**
     * Copies the app's package into the store and has its data packed there.
     *
     * @return 1 when the package was copied, 2 when not
     */
    public int handleModuleBackup(Context context, BackupSession backupSession, Handler.Callback callback, Object obj) {
        updateSession(backupSession);
        File apkCopy = getApkCopy();
        // With no session path there is nowhere to copy to, so 2 comes back before any message is
        // sent.
        if (apkCopy == null) {
            return 2;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(moduleInfo, 0);
            sendMsg(MSG_APK_BACKUP_START, 0, 0, callback, obj);
            // The end message is sent even when the copy failed, so the screens always receive
            // start and end as a pair.
            boolean copied = info.sourceDir != null && FileUtils.copyFile(new File(info.sourceDir), apkCopy);
            sendMsg(MSG_APK_BACKUP_END, 0, 0, callback, obj);
            if (!copied) {
                return 2;
            }
            // The hash goes into the bundle so that finishBackup writes it into the app_info row.
            backupFilesBundle.putString("apk_hash", createCloneSecurityInfo(apkCopy.getPath()));
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error(TAG, "app not installed: " + moduleInfo);
            return 2;
        }
        CryptoUtils cryptoUtils = new CryptoUtils(context);
        cryptoUtils.setPackageName(moduleInfo);
        cryptoUtils.setTarFormat(true);
        // A non-zero packing result is only logged; the return value still counts the package copy
        // as done.
        if (cryptoUtils.backup(getDataPath(), 5, 0) != 0) {
            Logger2.warn(TAG, "app data not packed: " + moduleInfo);
        }
        sendMsg(MSG_BACKUP_SUCCESS, 1, 1, callback, obj);
        return 1;
    }

    /**
     * Installs the package kept in the store and waits for the system's answer on the install.
     *
     * @return 4 when the package was installed, 5 when not
     */
    public int handleModuleInstall(Context context, BackupSession backupSession, Handler.Callback callback, Object obj) {
        updateSession(backupSession);
        File[] apks = getApkFiles();
        // Without package files no message is sent and 5 comes back at once.
        if (apks.length == 0) {
            return 5;
        }
        sendMsg(MSG_APK_INSTALL_START, 0, 0, callback, obj);
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params =
            new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        // Pins the expected package name, so the installer rejects files of any other app in this
        // session.
        params.setAppPackageName(moduleInfo);
        InstallAnswer answer = new InstallAnswer();
        try {
            // The id is stored before the callback is registered, because onFinished compares
            // against it; it is volatile because onFinished runs on the main thread.
            answer.sessionId = installer.createSession(params);
            // Callbacks run on the main looper while await below blocks the calling thread, so
            // this method must not run on the main thread, or the answer could never arrive.
            installer.registerSessionCallback(answer, new Handler(Looper.getMainLooper()));
            try (PackageInstaller.Session installSession = installer.openSession(answer.sessionId)) {
                for (File apk : apks) {
                    try (InputStream in = new FileInputStream(apk);
                        OutputStream out = installSession.openWrite(apk.getName(), 0, apk.length())) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                        installSession.fsync(out);
                    }
                }
                android.content.Intent intent = new android.content.Intent("com.brarodor.android.clone.INSTALL_DONE");
                intent.setPackage(context.getPackageName());
                // commit needs an IntentSender. The broadcast goes only to this app and uses the
                // session id as request code, so each session gets its own PendingIntent; the
                // install result itself is read from the callback.
                installSession.commit(android.app.PendingIntent.getBroadcast(context, answer.sessionId, intent,
                    android.app.PendingIntent.FLAG_IMMUTABLE).getIntentSender());
            }
            // Waits with no timeout until onFinished for this session counts the latch down.
            answer.answered.await();
        } catch (IOException | RuntimeException | InterruptedException e) {
            Logger2.error(TAG, "install failed: " + e.getMessage());
            return 5;
        } finally {
            // The callback is unregistered in every case, including when an exception cut the
            // install short.
            installer.unregisterSessionCallback(answer);
        }
        // installed is set before countDown, so once await has returned this read sees the
        // system's answer.
        if (!answer.installed) {
            Logger2.warn(TAG, "package not installed: " + moduleInfo);
            return 5;
        }
        sendMsg(MSG_APK_INSTALL_END, 0, 0, callback, obj);
        sendMsg(MSG_RESTORE_SUCCESS, 1, 1, callback, obj);
        return 4;
    }

    /** The system's answer on one install session. */
    private static final class InstallAnswer extends PackageInstaller.SessionCallback {
        /**
         * Counted down once, by the first onFinished for the matching session.
         */
        private final CountDownLatch answered = new CountDownLatch(1);

        private volatile int sessionId;

        private boolean installed;

        @Override
        public void onCreated(int id) {
        }

        @Override
        public void onBadgingChanged(int id) {
        }

        @Override
        public void onActiveChanged(int id, boolean active) {
        }

        @Override
        public void onProgressChanged(int id, float progress) {
        }

        @Override
        public void onFinished(int id, boolean success) {
            // Answers for other sessions on the same installer are ignored.
            if (id == sessionId) {
                installed = success;
                answered.countDown();
            }
        }
    }

    /**
     * Puts the app's data kept in the store back into the installed app, then its external data.
     *
     * @return 4 when done, 5 when the data could not be restored
     */
    public int handleModuleRestore(Context context, BackupSession backupSession, Handler.Callback callback, Object obj) {
        updateSession(backupSession);
        String dataPath = getDataPath();
        if (dataPath == null) {
            return 5;
        }
        // Example: when /s/com.a/com.a.tar is missing there is no data, so 4 comes back and the
        // external data is not restored either.
        if (!new File(dataPath, moduleInfo + ".tar").exists()) {
            // the old phone sent the package alone
            return 4;
        }
        CryptoUtils cryptoUtils = new CryptoUtils(context);
        cryptoUtils.setTarFormat(true);
        // 0 means success; the external data restore below runs whatever this result is.
        int result = cryptoUtils.restore(moduleInfo, 0, 5, dataPath, null);
        restoreExternalData(context, backupSession, callback, obj);
        return result == 0 ? 4 : 5;
    }

    /** Restores the data of the named app from the store. */
    public int openAndRestore(Context context, BackupSession backupSession, Handler.Callback callback, Object obj,
        String packageName) {
        // Sets only moduleInfo, not the module name, and skips the package install, going straight
        // to the data restore.
        moduleInfo = packageName;
        return handleModuleRestore(context, backupSession, callback, obj);
    }

    @Override
    public int onBackup(Context context, BackupSession backupSession, Handler.Callback callback, Object obj,
        String packageName) {
        moduleInfo = packageName;
        setModuleName(packageName);
        int result = handleModuleBackup(context, backupSession, callback, obj);
        // The external data and the app_info row follow only a successful package copy.
        if (result == 1) {
            backupExternalData(context, backupSession, callback, obj);
            finishBackup(context);
        }
        return result;
    }

    @Override
    public int onRestore(Context context, BackupSession backupSession, Handler.Callback callback, Object obj,
        String packageName) {
        moduleInfo = packageName;
        setModuleName(packageName);
        // The data restore runs only after the install reported 4; any other result ends the
        // restore with 5.
        if (handleModuleInstall(context, backupSession, callback, obj) != 4) {
            return 5;
        }
        return handleModuleRestore(context, backupSession, callback, obj);
    }
}
