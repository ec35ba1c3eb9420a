/*
 * makeVeriSign builds a canonical string from a map and hashes it with getMD5.
 */
package com.common.wangchong.commonutils.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class DigestUtils {

	/**
	 * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
	 */
	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns a negative byte into 0 to 255, so -1 prints as ff, always as two
				// digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms must provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * MD5 of the parameters sorted by key and joined as "k1=v1&k2=v2".
	 */
	public static String makeVeriSign(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// The TreeMap orders keys by their natural order: {b=2, a=1} becomes "a=1&b=2".
		for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return getMD5(sb.toString());
	}
}
