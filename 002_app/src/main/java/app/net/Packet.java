/*
 * Exposes a packet's data through one ByteBuffer accessor.
 */
package app.net;

import java.nio.ByteBuffer;

public interface Packet {
    public ByteBuffer getBuffer();
}
