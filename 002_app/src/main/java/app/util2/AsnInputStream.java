package app.util2;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads DER-encoded ASN.1 values one at a time (definite lengths only, as DER requires).
 * OCTET STRING and SEQUENCE values are decoded into their types, SEQUENCE elements recursively;
 * every other value becomes a plain {@link AsnObject}.
 */
public class AsnInputStream extends FilterInputStream {
    /** Largest content length accepted, to refuse absurd lengths from corrupt input. */
    private static final int MAX_LENGTH = 16 * 1024 * 1024;

    public AsnInputStream(byte[] data) {
        super(new ByteArrayInputStream(data == null ? new byte[0] : data));
    }

    public AsnInputStream(InputStream in) {
        super(in);
    }

    /**
     * Reads the next value.
     *
     * @return the value, or null at the end of the input
     * @throws IOException on malformed or truncated input
     */
    public AsnObject readObject() throws IOException {
        int tag = read();
        if (tag < 0) {
            return null;
        }
        if ((tag & 0x1f) == 0x1f) {
            // high tag number form: skip the tag number octets
            int next;
            do {
                next = read();
                if (next < 0) {
                    throw new EOFException("truncated tag");
                }
            } while ((next & 0x80) != 0);
        }
        int length = readLength();
        byte[] content = readFully(length);
        return decode(tag, content);
    }

    private int readLength() throws IOException {
        int first = read();
        if (first < 0) {
            throw new EOFException("missing length");
        }
        if (first < 0x80) {
            return first;
        }
        int count = first & 0x7f;
        if (count == 0) {
            throw new IOException("indefinite length is not DER");
        }
        if (count > 4) {
            throw new IOException("length too long: " + count + " octets");
        }
        long length = 0;
        for (int i = 0; i < count; i++) {
            int b = read();
            if (b < 0) {
                throw new EOFException("truncated length");
            }
            length = (length << 8) | b;
        }
        if (length > MAX_LENGTH) {
            throw new IOException("length out of range: " + length);
        }
        return (int) length;
    }

    private byte[] readFully(int length) throws IOException {
        byte[] buffer = new byte[length];
        int offset = 0;
        while (offset < length) {
            int n = read(buffer, offset, length - offset);
            if (n < 0) {
                throw new EOFException("content truncated: " + offset + " of " + length);
            }
            offset += n;
        }
        return buffer;
    }

    private static AsnObject decode(int tag, byte[] content) throws IOException {
        if (tag == AsnObject.TAG_OCTET_STRING) {
            return new AsnOctetString(content);
        }
        if (tag == AsnObject.TAG_SEQUENCE) {
            List<AsnObject> elements = new ArrayList<>();
            try (AsnInputStream inner = new AsnInputStream(content)) {
                AsnObject element;
                while ((element = inner.readObject()) != null) {
                    elements.add(element);
                }
            }
            return new AsnSequence(content, elements);
        }
        return new AsnObject(tag, content);
    }
}
