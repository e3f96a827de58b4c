/*
 * Turns a password string into hex cipher text and back, using an AES key derived from a seed
 * string. Both directions build their Cipher through cipher(), so the same seed always yields the
 * same key. Because ECB mode is used, the same cleartext always gives the same hex string. Any
 * failure, including a wrong seed or malformed hex, is thrown to the caller.
 */
package com.zalritra.secretgallery;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the password file's content. The scheme is AES in ECB mode with PKCS5
 * padding, keyed by the 256-bit SHA-256 of the seed's UTF-8 bytes; the cipher text is stored as
 * hex text.
 */
public class SimpleCrypto {

	private static Cipher cipher(String seed, int mode) throws Exception {
		// SHA-256 produces 32 bytes, so any seed length becomes a 256-bit AES key.
		byte[] key = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher;
	}

	public static String encrypt(String seed, String cleartext) throws Exception {
		StringBuilder hex = new StringBuilder();
		// Each byte becomes two lowercase hex digits; a negative byte such as -1 is formatted as
		// "ff". The output length is always a multiple of 32 characters, because padded AES output
		// is a multiple of 16 bytes.
		for (byte b : cipher(seed, Cipher.ENCRYPT_MODE).doFinal(cleartext.getBytes("UTF-8"))) hex.append(String.format("%02x", b));
		return hex.toString();
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		// Two hex characters make one byte; an odd trailing character is ignored, so "0a1" decodes
		// to a single byte.
		byte[] data = new byte[encrypted.length() / 2];
		for (int i = 0; i < data.length; i++) {
			// Parsing gives 0 to 255, and the cast maps 128 to 255 back onto negative byte values.
			data[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(cipher(seed, Cipher.DECRYPT_MODE).doFinal(data), "UTF-8");
	}
}
