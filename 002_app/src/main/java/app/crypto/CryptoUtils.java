/*
 * Static helpers for closing streams, generating random data, hashing with SHA-256 and comparing
 * byte arrays. All random output comes from one shared SecureRandom. Failures are logged and
 * reported through the return value, either false or an empty digest, and are not thrown.
 */
package app.crypto;

import app.log.Logger2;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class CryptoUtils {
	public static boolean closeQuietly(Closeable stream) {
		boolean retVal = true;
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			    retVal = false;
				Logger2.error(TAG, "closeQuietly error.");
			}
		}

		return retVal;
	}

	/**
	 * The input is closed first whatever happens afterwards. The result is true only if the input
	 * closes, the output is non-null, and both its sync and its close succeed.
	 */
	public static boolean closeStreams(FileInputStream in, FileOutputStream out) {
		boolean retVal = true;

		retVal &= closeQuietly(in);

		if (out == null) {
			Logger2.error(TAG, "closeStream out is null.");
			return false;
		}

		try {
			// Flushes the file's data to the device before closing. The finally block closes the
			// output even when sync fails.
			out.getFD().sync();
		} catch (IOException e) {
			retVal = false;
			Logger2.error(TAG, "closeStream error.");
		} finally {
			retVal &= closeQuietly(out);
		}

		return retVal;
	}

	/**
	 * A negative len makes the array allocation throw NegativeArraySizeException.
	 */
	public static byte[] randomBytes(int len) {
		byte[] ret = new byte[len];
		secureRandom().nextBytes(ret);
		return ret;
	}

	public static SecureRandom secureRandom() {
		return RANDOM;
	}

	/**
	 * Letters and digits drawn from the secure random, len characters long.
	 */
	public static String randomString(int len) {
		// Math.max keeps the capacity valid for a negative len. The loop then does not run, so the
		// result is an empty string.
		StringBuilder builder = new StringBuilder(Math.max(len, 0));
		for (int i = 0; i < len; i++) {
			builder.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
		}
		return builder.toString();
	}

	/**
	 * len counts random bytes, not hex characters.
	 */
	public static String randomHex(int len) {
		return HexConvert.bytesToHex(randomBytes(len));
	}

	public static byte[] sha256(byte[] data) {
		byte[] fingerprint = new byte[0];
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(data);
			fingerprint = digest.digest();
		} catch (NoSuchAlgorithmException e) {
			Logger2.error(TAG, "sha256 NoSuchAlgorithmException");
		}
		return fingerprint;
	}

	// Compares without returning early, so the time taken does not depend on where the arrays differ
	public static boolean constantTimeEquals(byte[] a, byte[] b) {
		if (a == null || b == null) {
			Logger2.error(TAG, "byte[] is null");
			return false;
		}
		// Different lengths make difference non-zero from the start. For example, lengths 3 and 4
		// give 3 ^ 4 = 7, so the result is false even if the shorter array is a prefix of the
		// longer. The loop only covers the shorter length.
		int difference = a.length ^ b.length;
		for (int i = 0; i < a.length && i < b.length; i++) {
			difference |= a[i] ^ b[i];
		}
		return difference == 0;
	}

	private static final String TAG = "SecurityUtil";

	private static final SecureRandom RANDOM = new SecureRandom();

	private static final String ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

}
