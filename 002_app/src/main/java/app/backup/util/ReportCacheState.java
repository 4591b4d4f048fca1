/*
 * Serializable holder for two maps: AppDetails entries by string key and plain string values, each
 * with a getter and a setter. getAppMap returns the same stringValues map as getStringValues, so
 * both see the same changes. Neither map is created here, so each getter returns null until its
 * setter runs.
 */
package app.backup.util;

import java.io.Serializable;
import java.util.HashMap;

import app.download2.AppDetails;

public class ReportCacheState implements Serializable {
    private static final long serialVersionUID = 1555197662388647260L;
    public HashMap<String, AppDetails> cacheEntries;
    public HashMap<String, String> stringValues;

    public HashMap<String, AppDetails> getCacheEntries() {
        return this.cacheEntries;
    }

    public HashMap<String, String> getStringValues() {
        return this.stringValues;
    }

    public void setCacheEntries(HashMap<String, AppDetails> cacheEntries) {
        this.cacheEntries = cacheEntries;
    }

    public void setStringValues(HashMap<String, String> hashMap) {
        this.stringValues = hashMap;
    }

    /** The apps' wish information by logic name. */
    public HashMap<String, String> getAppMap() {
        return this.stringValues;
    }
}
