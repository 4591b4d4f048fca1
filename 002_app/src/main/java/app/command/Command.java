/*
 * Holds one control message: a type fixed at construction and an ordered map of string parameters
 * that putParam fills and CommandCodec writes out.
 */
package app.command;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A control message of the channel hatch: a type such as "CREATE" and named string parameters.
 * CommandCodec turns it into bytes for the transport and back.
 */
public class Command {
    private final String type;
    /**
     * Insertion order is kept, so parameters are encoded in the order first put; replacing a value
     * keeps its place.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public Command(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * A null value removes the parameter.
     */
    public void putParam(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public String getParam(String key) {
        return params.get(key);
    }

    public Map<String, String> getParams() {
        // Returns the live map, not a copy, so the codec sees every change.
        return params;
    }
}
