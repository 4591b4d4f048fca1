package app.codec;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Codec that uses the named charset, or the platform default charset
 * when no name is given.
 */
class DefaultCodec implements Codec {
    private final String charsetName;
    
    public DefaultCodec() {
        charsetName = null;
    }
    
    public DefaultCodec(String charsetName) {
        this.charsetName = charsetName;
    }

	@Override
	public boolean canEncode(String s) {
		return true;
	}

	@Override
	public ByteBuffer encode(String s) throws IOException {
		// With no charset name, getBytes uses the platform default, so output can vary by machine;
		// an unknown name throws an IOException.
		return charsetName == null ? ByteBuffer.wrap(s.getBytes())
				: ByteBuffer.wrap(s.getBytes(charsetName));
	}

	@Override
	public String decode(byte[] bytes) throws IOException {
		return charsetName == null ? new String(bytes)
				: new String(bytes, charsetName);
	}
}
