package dftp.protocol;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Bytes of a DFTP command: the method on the first line, then one "key:value" line per parameter,
 * lines ending in CRLF. '%', CR, LF and ':' inside keys and values are written as %25, %0D, %0A
 * and %3A.
 */
public final class CommandCodec {
    private static final String EOL = "\r\n";

    private CommandCodec() {
    }

    public static byte[] encode(Command command) {
        StringBuilder builder = new StringBuilder();
        builder.append(escape(command.getMethod())).append(EOL);
        for (Map.Entry<String, String> entry : command.getParams().entrySet()) {
            builder.append(escape(entry.getKey())).append(':').append(escape(entry.getValue())).append(EOL);
        }
        return builder.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Reads the buffer's remaining bytes without moving its position. Returns null when nothing
     * remains.
     */
    public static Command decode(ByteBuffer buffer) {
        if (buffer == null || !buffer.hasRemaining()) {
            return null;
        }
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        String[] lines = new String(bytes, StandardCharsets.UTF_8).split(EOL, -1);
        Command command = new Command(unescape(lines[0]));
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                command.setParam(unescape(lines[i].substring(0, colon)), unescape(lines[i].substring(colon + 1)));
            }
        }
        return command;
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("%", "%25").replace("\r", "%0D").replace("\n", "%0A").replace(":", "%3A");
    }

    private static String unescape(String value) {
        return value.replace("%3A", ":").replace("%0A", "\n").replace("%0D", "\r").replace("%25", "%");
    }
}
