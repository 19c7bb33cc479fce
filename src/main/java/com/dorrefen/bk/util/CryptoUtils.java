/*
 * Hashes the text with the named MessageDigest algorithm and writes each byte as exactly two hex
 * digits, so SHA1 gives 40 characters and SHA256 gives 64.
 */
package com.dorrefen.bk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of a text's UTF-8 bytes, written as lowercase hex.
 */
public class CryptoUtils {

	public static String SHA1(String pText) {
		return digest("SHA-1", pText);
	}

	public static String SHA256(String pText) {
		return digest("SHA-256", pText);
	}

	private static String digest(String pAlgorithm, String pText) {
		final byte[] hash;
		try {
			hash = MessageDigest.getInstance(pAlgorithm).digest(pText.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform provides SHA-1 and SHA-256.
			throw new IllegalStateException(e);
		}
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// The & 0xF drops the sign bits Java adds to negative bytes; byte -1 gives "ff".
			hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return hex.toString();
	}
}
