package io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * StreamUtils class
 */
public final class StreamUtils {
    /**
     * Read on every copy call, so changing it affects later copies. It must be greater than zero:
     * a zero-length read returns 0, never -1, so the copy loop would never end.
     */
    public static int bufferSize = 4096;

    /**
     * arg1 is input stream, arg2 is output stream
     * copy arg1 stream data to arg2 stream
     *
     * @param in input
     * @param out output
     * @throws IOException failed
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        copyWithBuffer(in, out, bufferSize);
    }

    /**
     * Copies until end of stream. Neither stream is flushed or closed here; that stays with the
     * caller.
     */
    public static void copyWithBuffer(InputStream in, OutputStream out, int currentBufferSize) throws IOException {
        int readCount;
        byte[] buffer = new byte[currentBufferSize];
        // Only -1 ends the loop. A read of 0 bytes writes nothing and reads again.
        while ((readCount = in.read(buffer, 0, currentBufferSize)) >= 0) {
            out.write(buffer, 0, readCount);
        }
    }

    /**
     * copy stream to byte array
     *
     * @param in input stream
     * @return byte array
     * @throws IOException failed
     */
    public static byte[] toByteArray(InputStream in) throws IOException {
        // The whole stream is held in memory before the array is returned.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    /**
     * read full array data
     *
     * @param in stream
     * @param buffer record byte array data
     * @param offset start write offset of buffer
     * @param length length need to read
     * @return real read length
     * @throws IOException failed
     */
    public static int readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        // Returns fewer than length only if the stream ends first. Example: length 10, reads of 6
        // then 4 write at offset+0 and then offset+6.
        int remaining = length;
        while (remaining > 0) {
            int location = length - remaining;
            int count = in.read(buffer, offset + location, remaining);
            if (count < 0) {
                break;
            }
            remaining -= count;
        }
        return length - remaining;
    }
}
