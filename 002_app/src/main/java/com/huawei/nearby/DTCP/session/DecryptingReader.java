/*
 * transform packs file data into a fixed 8 KB frame for sending, and decrypt unpacks a received
 * frame back into its data. Both check the frame size and the length field against BLOCK_SIZE. The
 * create factories each return a fresh coder that keeps no state.
 */
package com.huawei.nearby.DTCP.session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file data blocks of DTCP 2.0. Each block on the data socket is 8 KB: a 4-byte big-endian
 * length, then up to BLOCK_SIZE bytes of file data, zero-padded. The nearby socket below carries
 * the link's protection, so the blocks hold the data as it is.
 */
public class DecryptingReader {
    public static final int FRAME_SIZE = 8 * 1024;

    private static final int HEADER_SIZE = 4;

    /**
     * The most file data one block holds.
     */
    public static final int BLOCK_SIZE = FRAME_SIZE - HEADER_SIZE;

    private DecryptingReader() {
    }

    /**
     * The coder of the blocks written to the sender's data stream.
     */
    public static DecryptingReader create(OutputStream out) {
        return new DecryptingReader();
    }

    /**
     * The coder of the blocks read from the receiver's data stream.
     */
    public static DecryptingReader create(InputStream in) {
        return new DecryptingReader();
    }

    /**
     * Puts the first length bytes of data into frame, a whole block.
     */
    public void transform(byte[] data, byte[] frame, int length) {
        // frame must be exactly FRAME_SIZE and length within 0..BLOCK_SIZE; data must also hold at
        // least length bytes, or arraycopy throws.
        if (length < 0 || length > BLOCK_SIZE || frame.length != FRAME_SIZE) {
            throw new IllegalArgumentException("block of " + length + " bytes");
        }
        // The length is written big-endian: 8188 (0x1FFC) becomes the bytes 00 00 1F FC.
        frame[0] = (byte) (length >>> 24);
        frame[1] = (byte) (length >>> 16);
        frame[2] = (byte) (length >>> 8);
        frame[3] = (byte) length;
        System.arraycopy(data, 0, frame, HEADER_SIZE, length);
        // Zeroing the rest keeps bytes left in a reused frame out of the padding.
        java.util.Arrays.fill(frame, HEADER_SIZE + length, FRAME_SIZE, (byte) 0);
    }

    /**
     * The file data of one received block; an IOException when the block is not whole or its
     * length is out of range.
     */
    public byte[] decrypt(byte[] frame) throws IOException {
        if (frame.length != FRAME_SIZE) {
            throw new IOException("block of " + frame.length + " bytes");
        }
        // Masking with 0xff stops sign extension: the byte 0xFC reads as -4 but masks to 252.
        int length = ((frame[0] & 0xff) << 24) | ((frame[1] & 0xff) << 16) | ((frame[2] & 0xff) << 8)
            | (frame[3] & 0xff);
        // A set top bit makes the length negative, which is rejected just like a length over
        // BLOCK_SIZE.
        if (length < 0 || length > BLOCK_SIZE) {
            throw new IOException("bad block length " + length);
        }
        // The data is copied out, so the caller may reuse frame for the next block.
        byte[] data = new byte[length];
        System.arraycopy(frame, HEADER_SIZE, data, 0, length);
        return data;
    }
}
