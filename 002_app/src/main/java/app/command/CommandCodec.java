/*
 * Converts a Command to UTF-8 bytes and back through a line-based text form; encode and decode
 * share escape and unescape so separators inside keys and values survive the trip.
 */
package app.command;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Text form of a Command: the type on the first line, then one "key:value" line per parameter,
 * lines ending in CRLF. '%', CR, LF and ':' inside keys and values are written as %25, %0D, %0A and
 * %3A.
 */
public final class CommandCodec {
    private static final String EOL = "\r\n";

    private CommandCodec() {
    }

    public static byte[] encode(Command command) {
        StringBuilder builder = new StringBuilder();
        // A null type becomes an empty first line, because escape maps null to the empty string.
        builder.append(escape(command.getType())).append(EOL);
        for (Map.Entry<String, String> entry : command.getParams().entrySet()) {
            builder.append(escape(entry.getKey())).append(':').append(escape(entry.getValue())).append(EOL);
        }
        return builder.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Returns null for null or empty text. Lines without ':' are skipped.
     */
    public static Command decode(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        // The -1 limit keeps trailing empty strings; the empty piece after the final CRLF has no
        // colon and is dropped.
        String[] lines = text.split(EOL, -1);
        Command command = new Command(unescape(lines[0]));
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            // Requiring colon > 0 also skips lines that start with ':', whose key would be empty;
            // the first colon splits, since escaped keys hold none.
            if (colon > 0) {
                command.putParam(unescape(lines[i].substring(0, colon)), unescape(lines[i].substring(colon + 1)));
            }
        }
        return command;
    }

    static String escape(String value) {
        if (value == null) {
            return "";
        }
        // '%' is escaped first so the '%' signs added by the later replacements are not escaped
        // again.
        return value.replace("%", "%25").replace("\r", "%0D").replace("\n", "%0A").replace(":", "%3A");
    }

    static String unescape(String value) {
        // '%25' is restored last: the text "%3A" is written as "%253A", which holds no "%3A", so
        // it comes back as "%3A" and not as ':'.
        return value.replace("%3A", ":").replace("%0A", "\n").replace("%0D", "\r").replace("%25", "%");
    }
}
