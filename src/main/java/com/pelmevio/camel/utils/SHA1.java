/*
 * Gives SHA-1 hex digests by delegating to MD5Util.hexDigest.
 */
package com.pelmevio.camel.utils;

public class SHA1 {

	/** The SHA-1 digest of the bytes, as 40 lower-case hex digits. */
	public String getDigestOfString(byte[] bytes) {
		return MD5Util.hexDigest("SHA-1", bytes);
	}
}
