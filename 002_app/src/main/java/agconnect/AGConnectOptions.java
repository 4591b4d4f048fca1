/*
 * Read-only view of an app's configuration: app id, keyed values, context and region.
 */
package agconnect;

import android.content.Context;

public interface AGConnectOptions {
    String getAppId();

    String getConfigValue(String key);

    Context getContext();

    Region2 getRegion();
}
