/*
 * Static values resolved once at class load: a default key and value from UrlConstants and the
 * HotApp.xml path inside the application's files directory.
 */
package app.backup2;

import java.io.File;

import app.resources.BackupAppManager;
import app.util2.UrlConstants;

public class AppConstants {

    public static final String defaultKey = UrlConstants.getDefaultKey();

    public static final String defaultValue = UrlConstants.getDefaultValue();

    public static final String hotAppConfigPath = BackupAppManager.getInstance().getApplication().getFilesDir() + File.separator + "HotApp.xml";
}
