/*
 * Collects configuration inputs in mutable public fields and passes them all to a new
 * ConfigOptions when build is called.
 */
package agconnect;

import android.content.Context;

import config.ConfigOptions;
import interceptor.ConfigInterceptor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConfigBuilder {
    public String appId;
    public final List<ConfigInterceptor> interceptors;
    public InputStream inputStream;
    public final Map<String, String> params;
    public Region2 region;

    /**
     * Region starts as UNSET and params and interceptors start empty, so build never passes null
     * for them; appId and inputStream stay null unless assigned.
     */
    public ConfigBuilder() {
        this.region = Region2.UNSET;
        this.params = new HashMap<String, String>();
        this.interceptors = new ArrayList<ConfigInterceptor>();
    }

    public AGConnectOptions build(Context context) {
        return new ConfigOptions(context, this.appId, this.region, this.inputStream, this.params, this.interceptors, null);
    }

    public ConfigBuilder setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
        return this;
    }
}
