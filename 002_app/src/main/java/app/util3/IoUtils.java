/*
 * Null-tolerant close helpers for finally blocks. close and closeQuietly take any Closeable and
 * differ only in whether an IOException is logged, and closeCursor handles cursors. None of them
 * rethrows an IOException, so a failing close does not replace an exception already in flight.
 */
package app.util3;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;

import app.log.Logger2;

/**
 * Closing of streams, sockets, cursors and databases in finally blocks. A null is skipped. close
 * logs a failure; closeQuietly ignores it.
 */
public final class IoUtils {
    private static final String TAG = "IoUtils";

    private IoUtils() {
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Only the exception message, passed through Logger2.sanitize, reaches the log.
            Logger2.error(TAG, "close failed: ", Logger2.sanitize(e.getMessage()));
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Ignored: nothing is left to do with a stream that fails to close.
        }
    }

    public static void closeCursor(Cursor cursor) {
        // A cursor that is already closed is skipped.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
