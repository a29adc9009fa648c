package com.welrira.utils;

/**
 * String helpers used when building SQL statements, XML export files and
 * display texts. All methods accept <code>null</code> and treat it as an
 * empty string.
 */
public final class StringManager {

	private StringManager() {
	}

	/**
	 * Makes a value safe inside an SQL string literal by doubling every single
	 * quote. The caller supplies the surrounding quotes:
	 * <code>"'" + SQLStringFormat(name) + "'"</code>.
	 */
	public static String SQLStringFormat(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("'", "''");
	}

	/**
	 * Escapes the XML special characters <code>&amp; &lt; &gt; &quot; '</code>
	 * so the value can be written as element text or as an attribute value.
	 * Line breaks are left as they are.
	 */
	public static String XMLStringFormat(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder buffer = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&':
					buffer.append("&amp;");
					break;
				case '<':
					buffer.append("&lt;");
					break;
				case '>':
					buffer.append("&gt;");
					break;
				case '"':
					buffer.append("&quot;");
					break;
				case '\'':
					buffer.append("&apos;");
					break;
				default:
					buffer.append(c);
			}
		}
		return buffer.toString();
	}

	/**
	 * Doubles every backslash, for SQL string literals on databases that treat
	 * the backslash as an escape character (PostgreSQL, MySQL).
	 */
	public static String slashStringFormat(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("\\", "\\\\");
	}

	/**
	 * Pads the string on the left with <code>c</code> up to <code>length</code>
	 * characters; e.g. <code>padStringLeft("7", 2, '0')</code> gives "07".
	 * A longer string is returned unchanged.
	 */
	public static String padStringLeft(String s, int length, char c) {
		if (s == null) {
			s = "";
		}
		if (s.length() >= length) {
			return s;
		}
		StringBuilder buffer = new StringBuilder(length);
		for (int i = s.length(); i < length; i++) {
			buffer.append(c);
		}
		return buffer.append(s).toString();
	}

	/**
	 * Replaces every occurrence of <code>from</code> with <code>to</code>.
	 */
	public static String replaceString(String s, String from, String to) {
		if (s == null) {
			return "";
		}
		return s.replace(from, (to == null) ? "" : to);
	}

	/**
	 * Replaces every occurrence of the character <code>c</code> with
	 * <code>with</code>.
	 */
	public static String replaceChar(String s, char c, String with) {
		return replaceString(s, String.valueOf(c), with);
	}
}
