/*
 * Subclasses implement query against the provider at uri, which is fixed at construction; a null
 * result means the provider gave no answer.
 */
package query;

import android.content.Context;
import android.net.Uri;

import app.backup3.QueryResult;

/**
 * Asks a module's backup provider, at its uri, what it has to back up.
 */
public abstract class BaseQueryLoader {
    protected final Uri uri;

    public BaseQueryLoader(Uri uri) {
        this.uri = uri;
    }

    /** @return null when the provider does not answer */
    public abstract QueryResult query(Context context, String appUuid);
}
