/*
 * Static entry points that delegate instance creation, default-instance lookup and initialization
 * to InstanceManager; subclasses supply the Android context and the AGConnectOptions
 * configuration.
 */
package agconnect;

import android.content.Context;
import android.util.Log;

import core.InstanceManager;

public abstract class AGConnectInstance {
    public static AGConnectInstance createInstance(AGConnectOptions aGConnectOptions) {
        return InstanceManager.createInstance(aGConnectOptions);
    }

    public static AGConnectInstance getDefaultInstance() {
        return InstanceManager.getDefaultInstance();
    }

    /**
     * Synchronized on the class, so concurrent initialize calls run one after another, each
     * logging before it delegates.
     */
    public static synchronized void initialize(Context context) {
        Log.i((String)"AGConnectInstance", (String)"AGConnectInstance#initialize");
        InstanceManager.initialize(context);
    }

    public abstract Context getContext();

    public abstract AGConnectOptions getConfig();
}
