/*
 * Selects items whose numeric code marks a database backup, excluding media modules, and cuts each
 * matching label down to its last path segment with the separator kept.
 */
package app.clone.rules;

import com.huawei.android.backup.service.logic.BackupObject;

import app.model2.Item;
import app.model2.ItemFilter;

import java.io.File;

public class DbBackupFilter implements ItemFilter {
  @Override
  public boolean matches(Item item) {
    // Both checks must hold, and the item's name serves as the module name for the code check and
    // for the media test.
    return needsDbBackup(item.getCode(), item.getName(), item.getLabel())
        && !BackupObject.isMediaModule(item.getName());
  }

  @Override
  public String resolveLabel(Item item) {
    final String dbPath = item.getLabel();
    int pos = dbPath.lastIndexOf(File.separator);
    // Example: /x/y/m.db gives /m.db, and a label without a separator is returned whole.
    return pos >= 0 ? dbPath.substring(pos) : dbPath;
  }

  public static boolean needsDbBackup(int code, String moduleName, String path) {
    // Some codes always match; others only when the path holds the module's database file
    switch (code) {
      case 110:
      case 500:
      case 501:
      case 521:
        return true;
      case 502:
      case 508:
      case 523:
      case 524:
        return path.contains(moduleName + ".db");
      default:
        return false;
    }
  }
}
