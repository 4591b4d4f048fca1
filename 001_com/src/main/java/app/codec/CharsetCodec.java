package app.codec;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Codec that uses a {@link Charset} to encode and decode the string.
 * Characters the charset cannot encode are escaped on encoding.
 */
class CharsetCodec implements Codec {
	private final Charset charset;

	public CharsetCodec(Charset charset) {
		this.charset = charset;
	}

	@Override
	public boolean canEncode(String s) {
		CharsetEncoder encoder = charset.newEncoder();
		encoder.onMalformedInput(CodingErrorAction.REPORT);
		encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
		return encoder.canEncode(s);
	}

	@Override
	public ByteBuffer encode(String s) {
		CharsetEncoder encoder = charset.newEncoder();
		encoder.onMalformedInput(CodingErrorAction.REPORT);
		encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
		CharBuffer chars = CharBuffer.wrap(s);
		// Initial guess of 1.5 bytes per char, e.g. 10 chars gives 10 + 5 = 15 bytes; overflow
		// results grow the buffer.
		ByteBuffer bytes = ByteBuffer
				.allocate(s.length() + (s.length() + 1) / 2); // predict size

		while (chars.remaining() > 0) {
			// endOfInput is true on every call; the loop ends only on underflow.
			CoderResult result = encoder.encode(chars, bytes, true);
			if (result.isUnmappable() || result.isMalformed()) {
				// Escape the characters that cannot be encoded.
				int needed = result.length() * 6; // room for 6 bytes per escaped character
				if (needed > bytes.remaining())
					bytes = ByteBufferUtil.grow(bytes,
							bytes.position() + needed);
				for (int i = 0; i < result.length(); i++) {
					ByteBufferUtil.putChar(bytes, chars.get());
				}
			} else if (result.isOverflow()) {
				// Not enough room to write the output.
				bytes = ByteBufferUtil.grow(bytes, 0);
			} else if (result.isUnderflow()) {
				// Input exhausted.
				encoder.flush(bytes);
				break;
			}
		}

		((Buffer) bytes).limit(bytes.position());
		((Buffer) bytes).rewind();
		// Limit was set to position and position reset, so the buffer is ready to read from 0.
		return bytes;
	}

	@Override
	public String decode(byte[] b) throws IOException {
		// Unlike encode, bad input here throws a CharacterCodingException instead of being
		// escaped.
		return charset
				.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT)
				.decode(ByteBuffer.wrap(b)).toString();
	}
}
