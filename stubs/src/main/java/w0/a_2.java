package w0;

import com.google.gson.stream.JsonReader;

import java.io.Reader;

/**
 * Hand-on for gson's JsonReader under the short name that the callers use.
 */
public class a_2 extends JsonReader {
    public a_2(Reader in) {
        super(in);
    }
}
