package open.tools.util;

/**
 * String helpers shared by the XML writers and readers.
 */
public class StringUtil {
	private StringUtil() {
	}

	/**
	 * Null-safe: two nulls are equal.
	 */
	public static boolean equals(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equals(s2);
	}

	/**
	 * Escapes as \\uXXXX each character outside printable ASCII, the backslash and " ' &lt; &gt; &amp;,
	 * so the result holds no character that XML or a quoted attribute would need to escape.
	 */
	public static String toUnicode(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length() * 6);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c < ' ' || c > '~' || "\\\"'<>&".indexOf(c) >= 0) {
				sb.append(String.format("\\u%04x", (int) c));
			}
			else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The inverse of toUnicode: each \\uXXXX becomes its character, other characters are kept.
	 */
	public static String decodeUnicode(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			if (str.startsWith("\\u", i) && i + 6 <= str.length()) {
				sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
				i += 5;
			}
			else {
				sb.append(str.charAt(i));
			}
		}
		return sb.toString();
	}
}
