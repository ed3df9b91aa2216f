package com.pelmevio.camel.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {

	/** The SHA-1 digest of the bytes, as 40 lower-case hex digits. */
	public String getDigestOfString(byte[] bytes) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(bytes);
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
