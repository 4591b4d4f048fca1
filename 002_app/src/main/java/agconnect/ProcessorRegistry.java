/*
 * Process-wide map from a string key to a Processor that derives a string from AGConnectOptions.
 */
package agconnect;

import java.util.HashMap;
import java.util.Map;

public final class ProcessorRegistry {
    public static final Map<String, Processor> processors = new HashMap<String, Processor>();

    public static Map<String, Processor> getProcessors() {
        return processors;
    }

    /**
     * A second registration under the same key replaces the first.
     */
    public static void register(String string, Processor processor) {
        processors.put(string, processor);
    }

    public static interface Processor {
        String process(AGConnectOptions options);
    }
}
