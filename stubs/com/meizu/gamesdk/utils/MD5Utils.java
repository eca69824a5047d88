/*
 * Stand-in for the Meizu offline game SDK (no registry serves it): the MD5 sign, the lower-case hex MD5 of
 * the UTF-8 string.
 */
package com.meizu.gamesdk.utils;

import java.security.MessageDigest;

public class MD5Utils {

	public static String sign(String str) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
