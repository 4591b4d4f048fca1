/*
 * Caches one connect instance per app id in a static map and keeps the default one apart.
 * initialize builds the default once from the bundled configuration. createInstance returns the
 * cached instance for an app id, or makes one that hands back its options and their context.
 */
package core;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import agconnect.AGConnectInstance;
import agconnect.AGConnectOptions;
import agconnect.ConfigBuilder;
import app.log.Logger2;

/**
 * Keeps the connect instances, one per app id: the default one is made by initialize from the
 * app's assets/agconnect-services.json.
 */
public final class InstanceManager {
    private static final Map<String, AGConnectInstance> INSTANCES = new ConcurrentHashMap<>();

    private static volatile AGConnectInstance defaultInstance;

    private InstanceManager() {
    }

    public static synchronized void initialize(Context context) {
        // A later initialize is a no-op, so a second context or configuration never replaces the
        // default.
        if (defaultInstance != null) {
            return;
        }
        ConfigBuilder builder = new ConfigBuilder();
        try {
            InputStream in = context.getAssets().open("agconnect-services.json");
            // The opened asset goes to the builder; when the asset is missing, the builder gets no
            // stream.
            builder.setInputStream(in);
        } catch (IOException e) {
            Logger2.warn("InstanceManager", "no agconnect-services.json");
        }
        defaultInstance = createInstance(builder.build(context.getApplicationContext()));
    }

    public static AGConnectInstance getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * The instance for the options' app id, made on first request.
     */
    public static AGConnectInstance createInstance(final AGConnectOptions options) {
        // A null app id becomes the key "null", so every such options object gets the instance
        // made for the first one.
        String key = String.valueOf(options.getAppId());
        AGConnectInstance instance = INSTANCES.get(key);
        if (instance == null) {
            instance = new AGConnectInstance() {
                @Override
                public Context getContext() {
                    return options.getContext();
                }

                @Override
                public AGConnectOptions getConfig() {
                    return options;
                }
            };
            INSTANCES.put(key, instance);
        }
        return instance;
    }
}
