/*
 * Plain holder that the caller fills through setters after querying a module's provider. The lists
 * are stored and returned as given, without copies, and stay null until they are set.
 */
package app.backup3;

import java.util.ArrayList;

/**
 * What a module's backup provider answers to "backup_query": its protocol version, the uris of
 * its records, and the uris whose records must be counted.
 */
public class QueryResult {
    /**
     * Written by setVersion; it stays 0 until then.
     */
    private int version;

    private ArrayList<String> uriList;

    private ArrayList<String> uriListNeedCount;

    public void setVersion(int version) {
        this.version = version;
    }

    public ArrayList<String> getUriList() {
        return uriList;
    }

    public void setUriList(ArrayList<String> uriList) {
        this.uriList = uriList;
    }

    public ArrayList<String> getUriListNeedCount() {
        return uriListNeedCount;
    }

    public void setUriListNeedCount(ArrayList<String> uriListNeedCount) {
        this.uriListNeedCount = uriListNeedCount;
    }
}
