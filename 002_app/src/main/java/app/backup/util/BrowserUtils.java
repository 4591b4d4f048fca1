/*
 * Starts a view intent for a uri, limited to apps that accept browsable links, and reports whether
 * any app took it.
 */
package app.backup.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.log.Logger2;

/**
 * Opens web pages in the phone's browser.
 */
public final class BrowserUtils {
    private BrowserUtils() {
    }

    /** @return false when no app can show the page */
    public static boolean openUrl(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Android refuses to start an activity from a context that is not an Activity unless the
        // intent asks for a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger2.error("BrowserUtils", "no browser");
            return false;
        }
    }
}
