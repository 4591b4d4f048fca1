/*
 * Copies this app's installed package into a cache subfolder, wraps it in a FileProvider content
 * URI with read permission, and sends it with an ACTION_SEND intent, either straight to the
 * Bluetooth app or through a chooser.
 */
package com.brarodor.android.clone.ui.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * "Invite to install": this app's own package is shared so the other phone can install it, by
 * Bluetooth (option 0) or by any app that takes files (option 1). The package is copied to the
 * cache folder "share" and offered through the app's file provider.
 */
public final class InviteShare {
    private static final String TAG = "InviteShare";

    public static final int OPTION_BLUETOOTH = 0;

    /**
     * FileProvider.getUriForFile throws IllegalArgumentException when no provider with this
     * authority covers the file's folder.
     */
    private static final String AUTHORITY = "com.brarodor.android.clone.fileProvider";

    private static final String BLUETOOTH_PACKAGE = "com.android.bluetooth";

    private InviteShare() {
    }

    public static void share(Activity activity, int option) {
        // Copied on every call; the target file is overwritten each time. If the copy fails
        // nothing is shared and the user sees nothing.
        File apk = copyOwnPackage(activity);
        if (apk == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/vnd.android.package-archive");
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, apk);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without any storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (option == OPTION_BLUETOOTH) {
            intent.setPackage(BLUETOOTH_PACKAGE);
        }
        try {
            // Any option other than OPTION_BLUETOOTH, including 1, goes through the chooser.
            activity.startActivity(option == OPTION_BLUETOOTH ? intent
                    : Intent.createChooser(intent, activity.getString(R.string.invite_install)));
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, "no app to share with");
            if (option == OPTION_BLUETOOTH) {
                // When no Bluetooth app takes the intent, it retries with option 1, the chooser,
                // which copies the package again. Only the Bluetooth path retries, so the
                // recursion is at most one level deep.
                share(activity, OPTION_BLUETOOTH + 1);
            }
        }
    }

    private static File copyOwnPackage(Activity activity) {
        File source = new File(activity.getApplicationInfo().sourceDir);
        File dir = new File(activity.getCacheDir(), "share");
        // mkdirs is attempted only when the folder is missing; if it cannot be created the share
        // is dropped.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // Named after the package name so repeated shares reuse one file instead of filling the
        // cache.
        File target = new File(dir, activity.getPackageName() + ".apk");
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KiB chunks until read returns -1; try-with-resources closes both streams
            // even when a write fails.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return target;
        } catch (IOException e) {
            Logger.warn(TAG, "package not copied: ", e.getMessage());
            return null;
        }
    }
}
