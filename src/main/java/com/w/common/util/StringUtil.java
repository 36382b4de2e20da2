/*
 * Static helpers over the JDK number parsers, with no shared state.
 */
package com.w.common.util;

/**
 * String checks and number conversions. The int and long conversions never throw: bad or null
 * input gives 0 or the given default. toDouble throws on bad input; its callers catch that.
 */
public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static int toInt(String s, int defValue) {
		try {
			// Parsing is strict: input such as " 5" or "5.0" falls back to defValue, as does null.
			return Integer.parseInt(s);
		} catch (Exception e) {
			return defValue;
		}
	}

	public static int toInt(String s) {
		return toInt(s, 0);
	}

	public static int toInt(Object o) {
		// Any object is read through its toString; e.g. Integer 7 gives 7, while Double 7.5 gives
		// 0.
		return o == null ? 0 : toInt(o.toString(), 0);
	}

	public static long toLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			return 0;
		}
	}

	public static double toDouble(String s) {
		return Double.parseDouble(s);
	}
}
