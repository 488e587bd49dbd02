package com.cydanix.foundation.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Cache keys that are safe as file and preference names: the MD5 of the text, in hex.
 */
public final class CacheKeyUtils {

	private CacheKeyUtils() {
	}

	public static String fromUrl(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			// BigInteger(1, ...) reads the digest as positive, and %032x zero-pads it so every key
			// is 32 hex characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
