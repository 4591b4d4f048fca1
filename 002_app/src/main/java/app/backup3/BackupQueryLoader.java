/*
 * Loads the backup query configuration for the uri given to the constructor and turns the returned
 * Bundle into a QueryResult holding a version and two string lists. A null Context, or a null
 * Bundle from ConfigHelper, makes query return null, so callers must handle that; otherwise a
 * result object is always returned.
 */
package app.backup3;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

import app.json2.BundleUtils;

import app.log.ConfigHelper;

import app.util3.EmptyChecks;

import query.BaseQueryLoader;

public class BackupQueryLoader extends BaseQueryLoader {
    public BackupQueryLoader(Uri uri) {
        super(uri);
    }

    @Override
    public QueryResult query(Context context, String appUuid) {
        if (context == null) {
            return null;
        }
        Bundle result = ConfigHelper.getConfig(context, uri, "backup_query", null, null);
        if (result == null) {
            return null;
        }
        QueryResult queryResult = new QueryResult();
        queryResult.setVersion(BundleUtils.getInt(result, "version", 0));
        queryResult.setUriList(BundleUtils.getStringList(result, "uri_list"));
        queryResult.setUriListNeedCount(BundleUtils.getStringList(result, "uri_list_need_count"));
        // The lists read from the Bundle are copied element by element into fresh ArrayLists and
        // set back, so the result never keeps the Bundle's own list objects. When a list is
        // reported empty, the result gets a new empty list instead.
        ArrayList<String> uriList = new ArrayList<>();
        ArrayList<String> uriListNeedCount = new ArrayList<>();
        if (EmptyChecks.isCollectionNotEmpty(queryResult.getUriList())){
            int uriListSize = queryResult.getUriList().size();
            for (int i=0;i<uriListSize; i++) {
                uriList.add(queryResult.getUriList().get(i));
            }
        }
        if (EmptyChecks.isCollectionNotEmpty(queryResult.getUriListNeedCount())){
            int uriListNeedCountSize = queryResult.getUriListNeedCount().size();
            for (int i=0;i<uriListNeedCountSize; i++) {
                uriListNeedCount.add(queryResult.getUriListNeedCount().get(i));
            }
        }
        queryResult.setUriList(uriList);
        queryResult.setUriListNeedCount(uriListNeedCount);
        return queryResult;
    }
}
