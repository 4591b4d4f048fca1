/*
 * Handles the broadcast that marks the end of a data transfer from an iPhone source. It reads file
 * paths and Base64 RSA signatures from the intent extras and checks each signed file against its
 * SHA-256. It then either restores memo data or hands the application list to a launcher activity.
 * onReceive moves the work to a background executor, where processTransfer calls readExtras, then
 * isParamsValid, then the needsProcessing/saveProcessTime throttle before acting. readExtras must
 * run first, because every later step reads the fields it fills.
 */
package com.huawei.android.clone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import app.clone.report.BiUtil;

import com.huawei.android.clone.activity.receiver.IOSTransferLauncherActivity;

import app.resources.BackupAppManager;

import app.log.Logger2;

import app.crypto.FileHashUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.util2.SafeActivityUtils;
import app.util2.ClickUtils;

import app.util3.VersionUtils;
import app.util3.IntentHelper;
import app.util3.IoUtils;

import clone.utils.BackgroundExecutor;
import clone.utils.RestoreMemoUtil;

import config.ConfigPreferences;

public class IOSTransferDoneReceiver extends BroadcastReceiver {
    private static final String TAG = "IOSTransferDoneReceiver";
    /**
     * Built once by the static block and shared by every instance; each decryption parses it
     * again.
     */
    public static String publicKey = "";
    /**
     * The five fields below are overwritten by readExtras; the sign fields hold Base64
     * RSA-encrypted SHA-256 hex strings that verifyFileSign checks.
     */
    public String appListPath;
    public String appListSign;
    public String memoMd5;
    public String memoPath;
    public String memoSign;

    static {
        Properties properties = new Properties();
        InputStream inputStream = null;
        try {
            // The properties are loaded from the class path, so the file must be packaged under
            // assets/configParam; on an IOException the error is logged and the properties stay
            // empty.
            inputStream = IOSTransferDoneReceiver.class.getResourceAsStream(
                    File.separator + "assets" + File.separator + "configParam" + File.separator
                            + "clone.properties");
            properties.load(inputStream);
        } catch (IOException unused) {
            Logger2.error(TAG, "get clone.properties failed");
        } finally {
            IoUtils.close(inputStream);
        }
        // The public key is split over six properties
        StringBuilder sb = new StringBuilder();
        // The pieces are joined in order 1 to 6, and a missing piece adds nothing; changing the
        // order changes the key.
        sb.append(properties.getProperty("B5_1", ""));
        sb.append(properties.getProperty("B5_2", ""));
        sb.append(properties.getProperty("B5_3", ""));
        sb.append(properties.getProperty("B5_4", ""));
        sb.append(properties.getProperty("B5_5", ""));
        sb.append(properties.getProperty("B5_6", ""));
        publicKey = sb.toString();
    }

    /**
     * Parses the Base64 X.509 public key on every call, sets up the cipher in decrypt mode (2),
     * then decodes and decrypts the Base64 input and reads it as UTF-8. Any failure, including
     * malformed Base64 reported as IllegalArgumentException, is logged and returns null, so
     * callers treat null as an unusable signature.
     */
    public final String decryptWithPublicKey(String str) {
        try {
            Cipher instance = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            byte[] decode = Base64.decode(publicKey, 0);
            KeyFactory instance2 = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(decode);
            instance.init(2, instance2.generatePublic(x509EncodedKeySpec));
            byte[] decode2 = Base64.decode(str, 0);
            // The whole decoded input is passed as one block, because PKCS#1 RSA decrypts a single
            // block per doFinal.
            byte[] b = instance.doFinal(decode2, 0, decode2.length);
            return new String(b, "UTF-8");
        } catch (NoSuchAlgorithmException unused) {
            Logger2.error(TAG, "NoSuchAlgorithmException occurred when decrypt the app list info");
            return null;
        } catch (InvalidKeySpecException unused2) {
            Logger2.error(TAG, "InvalidKeySpecException occurred when decrypt the app list info");
            return null;
        } catch (NoSuchPaddingException unused3) {
            Logger2.error(TAG, "NoSuchPaddingException occurred when decrypt the app list info");
            return null;
        } catch (InvalidKeyException unused4) {
            Logger2.error(TAG, "InvalidKeyException occurred when decrypt the app list info");
            return null;
        } catch (IllegalBlockSizeException unused5) {
            Logger2.error(TAG, "IllegalBlockSizeException occurred when decrypt the app list info");
            return null;
        } catch (BadPaddingException unused6) {
            Logger2.error(TAG, "BadPaddingException occurred when decrypt the app list info");
            return null;
        } catch (IllegalArgumentException unused7) {
            Logger2.error(TAG, "illegal argument when decrypt the app list info");
            return null;
        } catch (Exception unused8) {
            Logger2.error(TAG, "Exception occurred when decrypt the app list info");
            return null;
        }
    }

    public final void processTransfer(Context context, Intent intent) {
        readExtras(intent);
        // Nothing else runs unless at least one signed file verified; a failed check on either
        // present file stops the whole transfer.
        if (!isParamsValid()) {
            Logger2.error(TAG, "param invalid");
            return;
        }
        BiUtil.reportCurrentTime136(context);
        // The source brand is written to secure settings before branching, and the result of the
        // put is only logged.
        Logger2.infoArgs(TAG, "IOS Settings putString result = ",
                Settings.Secure.putString(BackupAppManager.getInstance().getContext().getContentResolver(), "clone_src_brand", "iphone"));
        // The app list takes priority. When both its path and signature are present, the memo is
        // not restored here but forwarded to the launcher activity together with the list.
        if (TextUtils.isEmpty(this.appListPath) || TextUtils.isEmpty(this.appListSign)) {
            // Example: last memo run at 1,000,000 ms, broadcast again at 1,020,000 ms gives a
            // 20,000 ms gap, which is not over 30,000, so nothing happens.
            if (!needsProcessing(context, "MEMO")) {
                Logger2.infoArgs(TAG, "module: ", "MEMO", " no need to process.");
                return;
            }
            // The time is saved before the restore starts, so a repeat broadcast inside 30 seconds
            // is skipped even while the restore is still running.
            saveProcessTime(context, "MEMO");
            // In this branch isParamsValid can only have passed through the memo check, so this
            // test holds whenever it is reached.
            if (!TextUtils.isEmpty(this.memoPath) && !TextUtils.isEmpty(this.memoSign)) {
                if (VersionUtils.isNewVersion(context)) {
                    RestoreMemoUtil.restoreNew(context, this.memoPath, this.memoMd5, this.memoSign);
                } else {
                    RestoreMemoUtil.restoreLegacy(context, this.memoPath, this.memoMd5, this.memoSign);
                }
            }
        } else if (!needsProcessing(context, "APPLICATION_LIST")) {
            Logger2.infoArgs(TAG, "module: ", "APPLICATION_LIST", " no need to process.");
        } else {
            saveProcessTime(context, "APPLICATION_LIST");
            // The signature is decrypted a second time to pass the plain SHA-256 hex to the
            // launcher; a failed decryption passes null.
            launchDownloadActivity(context, decryptOrNull(this.appListSign));
        }
    }

    public final String decryptOrNull(String str) {
        return str != null ? decryptWithPublicKey(str) : null;
    }

    /**
     * All five fields are replaced on every call, so values from an earlier broadcast never carry
     * over into this one.
     */
    public final void readExtras(Intent intent) {
        this.memoMd5 = IntentHelper.getStringExtra(intent, "MEMO_MD5");
        this.memoPath = IntentHelper.getStringExtra(intent, "MEMO");
        this.memoSign = IntentHelper.getStringExtra(intent, "MEMO_SHA256_SIGN");
        Logger2.info(TAG, "Success to get MEMO");
        this.appListPath = IntentHelper.getStringExtra(intent, "APPLICATION_LIST");
        this.appListSign = IntentHelper.getStringExtra(intent, "APPLICATION_LIST_SHA256_SIGN");
        Logger2.info(TAG, "Success to get APPLICATION_LIST");
    }

    // A module is processed again only after 30 seconds have passed
    public final boolean needsProcessing(Context context, String str) {
        boolean z = false;
        ConfigPreferences configPreferences = new ConfigPreferences(context, "config_info");
        // Each module has its own timestamp key; any name other than MEMO uses the app list key,
        // matching saveProcessTime.
        long lastTime = "MEMO".equals(str) ? configPreferences.getLong("last_memo_process_time") : configPreferences.getLong("last_app_process_time");
        if (System.currentTimeMillis() - lastTime > 30000) {
            z = true;
        }
        return z;
    }

    public final void launchDownloadActivity(Context context, String str) {
        // Activities tracked by BackupAppManager are closed before the version check, so they
        // close even when the launch is skipped.
        BackupAppManager.getInstance().finishAll();
        // The launch needs the package named here at version code 100500117 or above; lower
        // versions only log and return.
        if (ClickUtils.getVersionCode(context, "com.huawei.appmarket") < 100500117) {
            Logger2.debug(TAG, "App Gallery do not support download api.");
            return;
        }
        Intent intent = new Intent(context, IOSTransferLauncherActivity.class);
        // The launcher gets the decrypted list hash plus the raw paths, memo hash and memo
        // signature, so it can carry on with both modules.
        intent.putExtra("APPLICATION_LIST_SHA256", str);
        intent.putExtra("APPLICATION_LIST", this.appListPath);
        intent.putExtra("MEMO", this.memoPath);
        intent.putExtra("MEMO_MD5", this.memoMd5);
        intent.putExtra("MEMO_SHA256_SIGN", this.memoSign);
        intent.addFlags(268435456);
        SafeActivityUtils.startActivitySafely(context, intent, "IOSTransferDoneReceiver");
    }

    public final void saveProcessTime(Context context, String str) {
        ConfigPreferences configPreferences = new ConfigPreferences(context, "config_info");
        long currentTimeMillis = System.currentTimeMillis();
        if ("MEMO".equals(str)) {
            configPreferences.putLong("last_memo_process_time", currentTimeMillis);
        } else {
            configPreferences.putLong("last_app_process_time", currentTimeMillis);
        }
        Logger2.infoArgs(TAG, "module: ", str, ";saveLastProcessTime : ", currentTimeMillis);
    }

    // Valid when at least one file is present and every present file passes its signature check
    public final boolean isParamsValid() {
        boolean z = false;
        boolean z2 = false;
        // A file whose path or signature is empty is skipped, not failed. With only the memo
        // present and verified, z stays false and z2 is true, so the result is true; with neither
        // present the result is false.
        if (!TextUtils.isEmpty(this.appListPath) && !TextUtils.isEmpty(this.appListSign)) {
            z = verifyFileSign(this.appListPath, this.appListSign);
            Logger2.infoArgs(TAG, "valid app list result ", z);
            if (!z) {
                return false;
            }
        }
        if (!TextUtils.isEmpty(this.memoPath) && !TextUtils.isEmpty(this.memoSign)) {
            z2 = verifyFileSign(this.memoPath, this.memoSign);
            Logger2.infoArgs(TAG, "valid memo result ", z2);
            if (!z2) {
                return false;
            }
        }
        if (z || z2) {
            return true;
        }
        return false;
    }

    public final boolean verifyFileSign(String str, String str2) {
        // The signature is decrypted first, then the file's existence is checked, then the hashes
        // are compared; any step failing gives false.
        String decryptWithPublicKey = decryptWithPublicKey(str2);
        if (TextUtils.isEmpty(decryptWithPublicKey)) {
            return false;
        }
        if (!new File(str).exists()) {
            Logger2.error(TAG, "file not exist");
            return false;
        } else if (decryptWithPublicKey.equalsIgnoreCase(FileHashUtils.getSha256(str))) {
            return true;
        } else {
            Logger2.warn(TAG, "file check is invalid");
            return false;
        }
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Logger2.info(TAG, "onReceive");
        // Only this action with a non-null intent and context is handled. File hashing and RSA
        // work run on BackgroundExecutor instead of the main thread, which is where onReceive is
        // called.
        if (intent != null && context != null && "ACTION_TRANSFER_DATA_DONE".equals(intent.getAction())) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    IOSTransferDoneReceiver.this.processTransfer(context, intent);
                }
            });
        }
    }
}
