/*
 * Supplies connect options from fixed fields and a JSON document parsed once at construction.
 * getConfigValue looks a slash path up in the params map first, then walks the JSON one object per
 * segment. It always ends by passing the value through every interceptor in list order. An
 * unreadable or absent configuration leaves an empty JSON object, so a lookup that misses params
 * reaches the interceptors as null.
 */
package config;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import agconnect.AGConnectOptions;
import agconnect.Region2;
import app.log.Logger2;
import interceptor.ConfigInterceptor;

/**
 * Connect options read from a JSON configuration: a value is looked up by its path ("a/b/c"),
 * first among the given parameters, then in the JSON; each interceptor may rewrite it.
 */
public class ConfigOptions implements AGConnectOptions {
    private final Context context;

    private final String appId;

    private final Region2 region;

    private final Map<String, String> params;

    private final List<ConfigInterceptor> interceptors;

    private final JSONObject json;

    public ConfigOptions(Context context, String appId, Region2 region, InputStream inputStream,
            Map<String, String> params, List<ConfigInterceptor> interceptors, Object unused) {
        this.context = context;
        this.appId = appId;
        this.region = region;
        this.params = params;
        this.interceptors = interceptors;
        this.json = read(inputStream);
    }

    private static JSONObject read(InputStream inputStream) {
        if (inputStream == null) {
            return new JSONObject();
        }
        // The try block closes the stream the caller handed in, even on failure.
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Logger2.error("ConfigOptions", "configuration not readable");
            return new JSONObject();
        }
    }

    @Override
    public String getAppId() {
        // An explicit app id wins; otherwise it comes from the configuration like any other key.
        return appId != null ? appId : getConfigValue("client/app_id");
    }

    @Override
    public String getConfigValue(String key) {
        String value = params.get(key);
        if (value == null) {
            JSONObject node = json;
            // Example: "client/app_id" walks into the "client" object, then reads "app_id" as a
            // string. A missing object on the way leaves null, and a key with no slash reads the
            // top level.
            String[] parts = key.split("/");
            for (int i = 0; i < parts.length - 1 && node != null; i++) {
                node = node.optJSONObject(parts[i]);
            }
            value = node == null ? null : node.optString(parts[parts.length - 1], null);
        }
        for (ConfigInterceptor interceptor : interceptors) {
            // Each interceptor gets the previous one's output, null included.
            value = interceptor.process(key, value);
        }
        return value;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Region2 getRegion() {
        return region;
    }
}
