/*
 * Collects string key/value pairs and reports them as one JSON object through
 * HiAnalyticsReporter.reportEvent under the given event id; put and putAll return the builder so
 * calls can be chained before send.
 */
package app.clone.report;

import android.content.Context;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParamBuilder {
    public Gson gson;
    public Map<String, String> params;

    public ParamBuilder() {
        // LinkedHashMap keeps the keys in insertion order, so the JSON lists them in the order
        // they were put.
        this.params = new LinkedHashMap(16);
        this.gson = new Gson();
    }

    public String toJson() {
        return this.gson.toJson(this.params);
    }

    public ParamBuilder put(String key, String value) {
        this.params.put(key, value);
        return this;
    }

    public ParamBuilder putAll(Map<String, String> extra) {
        this.params.putAll(extra);
        return this;
    }

    public void send(Context context, int eventId) {
        HiAnalyticsReporter.reportEvent(context, eventId, toJson());
    }
}
