/*
 * Recognizes clone tar archives by three fixed substrings in an item's label and, for a match,
 * rebuilds the label relative to the storage root that the service context reports.
 */
package app.clone.rules;

import java.io.File;

import app.context.BackupServiceContext;
import app.model2.Item;
import app.model2.ItemFilter;
import app.util3.StorageUtils;

public class CloneTarFilter implements ItemFilter {
  public static boolean isCloneTarArchive(String source) {
    return source.endsWith(".tar")
        && source.contains("_CloneDataDataPmsTar")
        && source.contains("/data/data/com.brarodor.android.clone/files/clone/");
  }

  @Override
  public boolean matches(Item item) {
    return isCloneTarArchive(item.getLabel());
  }

  @Override
  public String resolveLabel(Item item) {
    final String label = item.getLabel();
    String sdCardPath = StorageUtils.getStoragePath(BackupServiceContext.getContext());
    if (label.startsWith(sdCardPath)) {
      return File.separator + label.replaceFirst(sdCardPath, "");
    }

    // Labels that do not start with the storage path resolve to an empty string.
    return "";
  }
}
