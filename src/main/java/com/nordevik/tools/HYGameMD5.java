/*
 * Hex MD5 helpers used to build request signs; the upper-case form is the lower-case digest with
 * its letters raised.
 */
package com.nordevik.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HYGameMD5 {

	public static String upperCaseMd5(String text) {
		return lowerCaseMd5(text).toUpperCase();
	}

	/**
	 * The hex MD5 of the text's UTF-8 bytes, in lower case.
	 */
	public static String lowerCaseMd5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// %02x reads each byte as unsigned and keeps its leading zero, so every byte gives
				// two digits and the digest is 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
