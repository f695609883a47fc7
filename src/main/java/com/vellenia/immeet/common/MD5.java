/*
 * Single process-wide instance that hashes the UTF-8 bytes of a string with MD5 and writes the
 * 16-byte digest as lowercase hex.
 */
package com.vellenia.immeet.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要, 结果为32位小写十六进制字符串
 */
public class MD5 {
	private static final MD5 instance = new MD5();

	private MD5() {
	}

	public static MD5 getInstance() {
		return instance;
	}

	public String getHash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, so -1 prints as ff,
				// and %02x pads the value 10 to 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
