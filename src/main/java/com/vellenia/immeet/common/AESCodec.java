/*
 * Symmetric encryption for strings stored on the device. encrypt draws a fresh random IV, encrypts
 * with a key derived from the key string, and puts the IV in front of the result. decrypt splits
 * that layout apart again.
 */
package com.vellenia.immeet.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密(用于本地保存的密码)：密钥取key字符串SHA-256的前16字节，AES/GCM，
 * 结果为Base64文本(随机IV在前)。密钥不对时解密抛出异常。
 */
public class AESCodec {
	private static final int IV_LENGTH = 12;

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// The first 16 bytes of the hash make an AES-128 key. The 128-bit GCM tag is added to the
		// end of the ciphertext.
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}

	public static String encrypt(String text, String key) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		byte[] data = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
		// copyOf puts the 12 IV bytes first and zero-fills the rest, which arraycopy then
		// overwrites. A 5-byte text gives 21 bytes of data, 33 bytes in all and 44 Base64
		// characters.
		byte[] out = Arrays.copyOf(iv, IV_LENGTH + data.length);
		System.arraycopy(data, 0, out, IV_LENGTH, data.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decrypt(String text, String key) throws Exception {
		byte[] in = Base64.decode(text, Base64.NO_WRAP);
		// The first 12 bytes are read back as the IV, and only the bytes after them go to doFinal.
		byte[] plain = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, IV_LENGTH))
				.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
		return new String(plain, StandardCharsets.UTF_8);
	}
}
