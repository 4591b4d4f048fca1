package com.huawei.android.app;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.database.Cursor;

/**
 * Stand-in for the device maker's SearchManagerEx: hands on to the hidden
 * SearchManager.getSuggestions with a row limit.
 */
public class SearchManagerEx {
    public static Cursor getSuggestions(SearchManager searchManager, SearchableInfo searchable, String query, int limit) {
        return searchManager == null ? null : searchManager.getSuggestions(searchable, query, limit);
    }
}
