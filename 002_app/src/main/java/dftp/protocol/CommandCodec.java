/*
 * Converts DFTP commands to and from bytes by delegating to app.command.CommandCodec. Decoding
 * rebuilds the parsed result as a dftp.protocol.Command, so the server can call execute on it.
 */
package dftp.protocol;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Bytes of a DFTP command, in the text form of app.command.CommandCodec.
 */
public final class CommandCodec {
    private CommandCodec() {
    }

    public static byte[] encode(Command command) {
        return app.command.CommandCodec.encode(command);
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
        // Reading through a duplicate leaves the caller's position and limit untouched.
        buffer.duplicate().get(bytes);
        app.command.Command parsed = app.command.CommandCodec.decode(new String(bytes, StandardCharsets.UTF_8));
        Command command = new Command(parsed.getType());
        // The parsed parameters are copied into the new command's map.
        command.getParams().putAll(parsed.getParams());
        return command;
    }
}
