package rs.lib.util;

public class StringUtil {

	/**
	 * Pads to at least two digits, e.g. 3 gives "03" and 12 gives "12".
	 */
	public static String zeroPad(int value) {
		// Negative values are not padded, e.g. -3 stays "-3".
		if (value >= 0 && value < 10) {
			return "0" + value;
		}
		return Integer.toString(value);
	}

	/**
	 * Lower case hex padded with zeros to the given digit count, e.g. hex(0xff, 6) gives "0000ff".
	 * Longer values are not cut.
	 */
	public static String hex(int value, int digits) {
		// Negative values give all 8 digits, e.g. hex(-1, 2) gives "ffffffff".
		String s = Integer.toHexString(value);
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < digits; i++) {
			sb.append('0');
		}
		return sb.append(s).toString();
	}

	/**
	 * Indents every non-empty line by two spaces, for nested toString() output.
	 */
	public static String shift(String s) {
		if (s == null) return null;
		StringBuilder sb = new StringBuilder();
		// The -1 limit keeps trailing empty lines, so the line breaks stay as given.
		String[] lines = s.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			if (i != 0) sb.append("\n");
			// Empty lines get no indent, so no line ends in blanks.
			if (lines[i].length() != 0) sb.append("  ").append(lines[i]);
		}
		return sb.toString();
	}

	public static String generateNoCacheString() {
		return RsUtil.generateNoCacheString();
	}

	/**
	 * True when the text has a Chinese, Japanese or Korean character.
	 */
	public static boolean haveHieroglyph(String s) {
		for (int i = 0; i < s.length(); i++) {
			// Each char is checked alone; a surrogate char falls in a surrogate block and never
			// matches.
			Character.UnicodeBlock b = Character.UnicodeBlock.of(s.charAt(i));
			if (b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| b == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| b == Character.UnicodeBlock.HIRAGANA
				|| b == Character.UnicodeBlock.KATAKANA
				|| b == Character.UnicodeBlock.HANGUL_SYLLABLES
				|| b == Character.UnicodeBlock.HANGUL_JAMO
				|| b == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the text has a letter outside the Latin alphabets.
	 */
	public static boolean haveExoticChars(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Digits, spaces and punctuation are skipped, so only letters decide.
			if (!Character.isLetter(c)) continue;
			Character.UnicodeBlock b = Character.UnicodeBlock.of(c);
			if (b != Character.UnicodeBlock.BASIC_LATIN
				&& b != Character.UnicodeBlock.LATIN_1_SUPPLEMENT
				&& b != Character.UnicodeBlock.LATIN_EXTENDED_A
				&& b != Character.UnicodeBlock.LATIN_EXTENDED_B
				&& b != Character.UnicodeBlock.LATIN_EXTENDED_ADDITIONAL) {
				return true;
			}
		}
		return false;
	}
}
