/*
 * Either decodes a stored PNG by account id, or fetches an image over HTTP on the calling thread,
 * stores it under the current account id and reports the outcome to a handler. The two loadAvatar
 * overloads meet through fileOf: the file the fetch writes is the one the id-based read decodes.
 * The fetch does network I/O, so it must run off the main thread and can block for up to the two
 * 10-second timeouts.
 */
package com.brarodor.android.clone.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.brarodor.android.clone.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The account's picture: fetched from the address the sign-in gave and kept in the app's files
 * under the account id, so it shows again without a fetch.
 */
public class AccountAvatarLoader {
    private static final String TAG = "AccountAvatarLoader";

    /** Handler codes: 1 with the Bitmap, 2 when there is none. */
    private static final int MSG_AVATAR = 1;

    private static final int MSG_NO_AVATAR = 2;

    private final Context context;

    public AccountAvatarLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    private File fileOf(String accountId) {
        // One file per account id: account id 42 becomes avatar_42.png in the app's files
        // directory.
        return new File(context.getFilesDir(), "avatar_" + accountId + ".png");
    }

    /**
     * The kept picture of the account, or null.
     */
    public Bitmap loadAvatar(String accountId) {
        if (accountId == null) {
            return null;
        }
        File file = fileOf(accountId);
        // decodeFile returns null for a file that is not a decodable image, which callers see as
        // no picture.
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * Fetches the picture (on the calling thread) and posts it to the handler.
     */
    public void loadAvatar(String url, Handler handler) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds each for connecting and for reading; a timeout is an IOException and
            // ends in the no-picture message.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            // The id is read after the download, so the file is stored under whoever is signed in
            // at that moment.
            String accountId = AccountManager.getInstance().getAccountId();
            if (bitmap != null && accountId != null) {
                try (FileOutputStream out = new FileOutputStream(fileOf(accountId))) {
                    // PNG is lossless, so the quality value 100 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } catch (IOException e) {
            // A failed file write after a successful decode still leads to the bitmap being sent,
            // since bitmap is already set.
            Logger.warn(TAG, "account picture not fetched");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Sent after the connection is closed; the message is handled on the handler's own thread.
        if (bitmap != null) {
            handler.obtainMessage(MSG_AVATAR, bitmap).sendToTarget();
        } else {
            handler.sendEmptyMessage(MSG_NO_AVATAR);
        }
    }
}
