/*
 * Opens a named ConfigPreferences store, using either a given context or the application from
 * BackupAppManager's singleton.
 */
package app.prefs;

import android.content.Context;

import config.ConfigPreferences;
import app.resources.BackupAppManager;

public class NamedPrefs extends ConfigPreferences {


    public NamedPrefs(Context context, String name) {
        super(context, name);
    }

    public NamedPrefs(String name) {
        super(BackupAppManager.getInstance().getApplication(), name);
    }

}
