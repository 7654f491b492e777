/*
 * Wraps commons-codec Base32, writing padding '=' as '_' and reversing that on decode; e.g. "a"
 * encodes to "ME______". Encoding takes default-charset bytes, decoding reads UTF-8.
 */
package com.mivebex.attendance.utils;

import java.io.UnsupportedEncodingException;

public class Base32Utils {

	public static String encode(String src) {
		org.apache.commons.codec.binary.Base32 b32 = new org.apache.commons.codec.binary.Base32();
		return b32.encodeAsString(src.getBytes()).replace('=', '_');
	}

	public static String decode(String code) {
		org.apache.commons.codec.binary.Base32 b32 = new org.apache.commons.codec.binary.Base32();

		byte[] name = b32.decode(code.replace('_', '='));
		String s;
		try {
			s = new String(name, "utf-8");
		} catch (UnsupportedEncodingException e) {
			s = new String(name);
		}
		return s;
	}

}
