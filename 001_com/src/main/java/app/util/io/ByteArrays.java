package app.util.io;

import java.io.UnsupportedEncodingException;

public class ByteArrays {
	
	/**
	 * Padding is off, so the ASCII bytes of str1 must match the region exactly, length included.
	 */
	public static boolean asciiRegionMatches(String str1, byte[] str2,
			int offset2, int length2) {
		byte[] str1Bytes;
		try {
			str1Bytes = str1.getBytes("ASCII");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports ASCII, so this is not expected to run.
			throw new RuntimeException(e); // assert
		}
		return regionMatchesPadded(str1Bytes, 0, str1Bytes.length, str2,
				offset2, length2, false);
	}

	/**
	 * Compares two byte regions. When the flag is set, regions of different
	 * length still match if the longer one continues with zero bytes only.
	 */
	public static boolean regionMatchesPadded(byte[] entry1, int offset1,
			int length1, byte[] entry2, int offset2, int length2,
			boolean anyNonZeroTrailerPadsToo) {
		int min = length1 < length2 ? length1 : length2;
		for (int i = 0; i < min; i++) {
			if (entry1[offset1 + i] != entry2[offset2 + i]) {
				return false;
			}
		}
		if (length1 == length2) {
			return true;
		}
		// E.g. {1,2} and {1,2,0,0} match; {1,2} and {1,2,0,3} do not.
		if (anyNonZeroTrailerPadsToo) {
			if (length1 > length2) {
				for (int i = min; i < length1; i++) {
					if (entry1[offset1 + i] != 0) {
						return false;
					}
				}
			} else {
				for (int i = min; i < length2; i++) {
					if (entry2[offset2 + i] != 0) {
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}

}
