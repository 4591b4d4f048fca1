package app.codec;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Codec that applies a forward and reverse conversion of a character table.
 * Bytes below 0x80 map directly to ASCII; the table covers the bytes from 0x80 up.
 */
class TableCodec implements Codec {
	private final char[] table;
	private final List entries;

	/**
	 * table[i] is the char for byte 0x80 + i; entries past the 128th wrap the byte value back to
	 * 0x00 and up.
	 */
	public TableCodec(char[] table) {
		// The ASCII half of the byte range maps directly.
		// The remainder is kept in a list sorted by character so that
		// the byte for a char can be looked up using a binary search.
		this.table = table.clone(); // defensive copy
		List list = new ArrayList(this.table.length);
		// Starts at 0x7f so the pre-increment yields 0x80 (-128 as a byte) for table[0].
		byte byteValue = 0x7f;
		for (int i = 0; i < this.table.length; ++i) {
			list.add(new Mapping((byte) ++byteValue, this.table[i]));
		}
		// Sorted by char so findEntry can binary-search; if a char appears twice, either of its
		// bytes may be found.
		Collections.sort(list);
		entries = Collections.unmodifiableList(list);
	}

	/**
	 * Converts a byte value into a character according to the character table.
	 */
	public char byteToChar(byte value) {
		// ASCII part is not translated
		return value >= 0 ? (char) value : table[value + 128];
	}

	public boolean canEncodeChar(char value) {
		// ASCII part is not translated
		return value >= 0 && value < 128 || findEntry(value) != null;
	}

	/**
	 * Writes one byte and returns true, or writes nothing and returns false when the char has no
	 * byte.
	 */
	public boolean encodeChar(ByteBuffer byteBuffer, char value) {
		// ASCII part is not translated
		if (value >= 0 && value < 128) {
			byteBuffer.put((byte) value);
			return true;
		}

		Mapping entry = findEntry(value);
		if (entry != null) {
			byteBuffer.put(entry.byteValue);
			return true;
		}

		return false;
	}

	/**
	 * Binary search over entries sorted by charValue; null when the char is absent.
	 */
	private Mapping findEntry(char value) {
		int low = 0;
		int high = entries.size();
		while (high > low) {
			int middle = low + (high - low) / 2;
			Mapping entry = (Mapping) entries.get(middle);
			if (entry.charValue == value) {
				return entry;
			} else if (entry.charValue < value) {
				low = middle + 1;
			} else {
				high = middle;
			}
		}

		if (low < entries.size()) {
			Mapping entry = (Mapping) entries.get(low);
			if (entry.charValue == value) {
				return entry;
			}
		}

		return null;
	}

	@Override
	public boolean canEncode(String s) {
		for (int i = 0; i < s.length(); ++i) {
			if (!canEncodeChar(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public ByteBuffer encode(String s) {
		// Size guess of 1.5 bytes per char plus 6 spare, e.g. 4 chars gives 4 + 6 + 2 = 12.
		ByteBuffer bytes = ByteBuffer.allocate(s.length() + 6
				+ (s.length() + 1) / 2); // predict size
		for (int i = 0; i < s.length(); ++i) {
			char value = s.charAt(i);
			if (bytes.remaining() < 6) { // keep room for 6 bytes per character
				bytes = ByteBufferUtil.grow(bytes,
						bytes.position() + 6);
			}
			if (!encodeChar(bytes, value)) {
				// Chars with no table byte are written escaped through putChar rather than
				// failing.
				ByteBufferUtil.putChar(bytes, value);
			}
		}
		((Buffer) bytes).limit(bytes.position());
		((Buffer) bytes).rewind();
		return bytes;
	}

	@Override
	public String decode(byte[] bytes) throws IOException {
		char[] chars = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			// Negative bytes index table[value + 128], e.g. 0x80 (-128) gives table[0].
			chars[i] = byteToChar(bytes[i]);
		}
		return new String(chars);
	}

	private static final class Mapping implements Comparable {
		public final byte byteValue;
		public final char charValue;

		@Override
		public int compareTo(Object object) {
			return this.compareByChar((Mapping) object);
		}

		Mapping(byte byteValue, char charValue) {
			this.byteValue = byteValue;
			this.charValue = charValue;
		}

		public int compareByChar(Mapping other) {
			// Both chars are 0..65535, so the difference cannot overflow an int.
			return this.charValue - other.charValue;
		}

		@Override
		public String toString() {
			return "0x" + Integer.toHexString(0xffff & charValue) + "->0x"
					+ Integer.toHexString(byteValue & 0xff);
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof Mapping) {
				Mapping other = (Mapping) obj;
				return charValue == other.charValue
						&& byteValue == other.byteValue;
			}
			return false;
		}

		@Override
		public int hashCode() {
			// Hashes the char only; equal mappings share a char, so this agrees with equals.
			return (int) charValue;
		}
	}
}
