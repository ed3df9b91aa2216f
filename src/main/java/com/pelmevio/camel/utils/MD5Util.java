/*
 * Hashes bytes with MessageDigest and spells the digest in lower-case hex; getMD5String feeds it
 * UTF-8 text, and SHA1 reuses hexDigest for SHA-1.
 */
package com.pelmevio.camel.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/** The MD5 digest of the string's UTF-8 bytes, as 32 lower-case hex digits. */
	public static String getMD5String(String s) {
		return hexDigest("MD5", s.getBytes(StandardCharsets.UTF_8));
	}

	/** The digest of the bytes by the named algorithm, as lower-case hex digits. */
	static String hexDigest(String algorithm, byte[] bytes) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(bytes);
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The & 0xff makes byte -1 print as ff, not ffffffff, and %02x pads 10 to 0a, so
				// each byte gives exactly two digits.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
