/*
 * Content provider that only answers call("oobe_query"), returning a bundle whose "isShow" is
 * always true. Any other method name gets null. query, getType and insert return null, and update
 * and delete report zero rows.
 */
package com.huawei.android.clone.fileprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Answers the "oobe_query" call with an "isShow" flag; all data operations are no-ops.
 */
public class CloneOobeProvider extends ContentProvider {
    /**
     * Matches the "oobe" path under AUTHORITY to CHECK_OOBE_FLAG (1). Any other URI gives
     * NO_MATCH.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int CHECK_OOBE_FLAG = 1;

    private static final String AUTHORITY = "com.huawei.android.clone.fileprovider.CloneOobeProvider";

    static {
        uriMatcher.addURI(AUTHORITY, "oobe", CHECK_OOBE_FLAG);
    }

    @Override
    public boolean onCreate() {
        // Returning true tells the system the provider loaded successfully.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Putting the literal first means a null method name returns null instead of throwing.
        if ("oobe_query".equals(method)) {
            Bundle oobeBundle = new Bundle();
            oobeBundle.putBoolean("isShow", true);
            return oobeBundle;
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
