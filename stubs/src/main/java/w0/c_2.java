package w0;

import com.google.gson.stream.JsonWriter;

import java.io.Writer;

/**
 * Hand-on for gson's JsonWriter under the short name that the callers use.
 */
public class c_2 extends JsonWriter {
    public c_2(Writer out) {
        super(out);
    }
}
