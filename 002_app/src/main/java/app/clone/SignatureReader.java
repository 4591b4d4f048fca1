/*
 * Reads an installed app's signing certificates through the package manager, hashes each with
 * SHA-256 into upper-case hex, and stores one row per certificate in a backup session.
 * readSignature depends on getSignatures, which reaches the package manager through
 * BackupServiceContext.
 */
package app.clone;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import app.context.BackupServiceContext;
import app.log.Logger2;
import app.store.BackupSession;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * The signing certificates of installed apps, as SHA-256 hex: the new phone restores an app's data
 * only into an app signed as the old one was.
 */
public final class SignatureReader {
    private static final String TAG = "SignatureReader";

    private SignatureReader() {
    }

    /** SHA-256 (upper-case hex) of each signing certificate; empty when not installed. */
    public static List<String> getSignatures(String packageName) {
        List<String> result = new ArrayList<>();
        Context context = BackupServiceContext.getContext();
        // Without a service context nothing can be looked up, so the list stays empty rather than
        // failing.
        if (context == null) {
            return result;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return result;
            }
            // One digest serves every certificate because digest() resets it after each result.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (Signature signature : info.signatures) {
                StringBuilder hex = new StringBuilder();
                for (byte b : digest.digest(signature.toByteArray())) {
                    // The mask turns byte -1 into 255, printed as FF, so every byte gives exactly
                    // two digits.
                    hex.append(String.format("%02X", b & 0xff));
                }
                result.add(hex.toString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package or a missing algorithm is logged and returns the empty list, so
            // callers cannot tell the two apart from the result.
            Logger2.info(TAG, "not installed: " + packageName);
        } catch (NoSuchAlgorithmException e) {
            Logger2.error(TAG, "no SHA-256");
        }
        return result;
    }

    /** Keeps the app's signatures in the store, beside its data. */
    public static void readSignature(String packageName, BackupSession session) {
        if (session == null) {
            return;
        }
        for (String signature : getSignatures(packageName)) {
            ContentValues values = new ContentValues();
            values.put("package_name", packageName);
            values.put("signature", signature);
            // Writes one app_signature row per certificate; an app with several certificates gets
            // several rows, and an uninstalled app gets none.
            session.write("app_signature", values);
        }
    }
}
