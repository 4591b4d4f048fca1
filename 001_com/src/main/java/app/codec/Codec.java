package app.codec;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Interface for classes that encode {@link String}s into {@link ByteBuffer}s
 * and decode byte arrays back into strings.
 */
public interface Codec {
	
    /**
     * Encodes the specified input string into bytes.
     * 
     * @param s The string to encode.
     * @return The encoded byte buffer.  Ready for reading.
     * @throws IOException Encoding error.
     */
    public ByteBuffer encode(String s) throws IOException;

    /**
     * Decodes the specified bytes into a string.
     * @param bytes The bytes to decode.
     * 
     * @return The decoded string.
     * @throws IOException Decoding error.
     */
    public String decode(byte[] bytes) throws IOException;
    
    /**
     * Determines whether the specified string can be encoded by this codec.
     * @param s The string to test.
     * @return True if the codec can encode it.
     */
    public boolean canEncode(String s);
}
