/*
 * Callback interface through which an implementer receives a list of AppInfo2 entries.
 */
package app.host;

import app.model.AppInfo2;

import java.util.List;

public interface AppListCallback {
    void onAppsLoaded(List<AppInfo2> apps);
}
