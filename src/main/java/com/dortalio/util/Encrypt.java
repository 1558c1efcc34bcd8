package com.dortalio.util;

import java.security.MessageDigest;

/**
 * MD5 摘要，32位小写十六进制
 */
public class Encrypt {

	public static String MD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String Md5Encrypt(String str) {
		return MD5(str);
	}
}
