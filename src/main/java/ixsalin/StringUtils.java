/*
 * Counts the words in a string.
 */
package ixsalin;

/**
 * Text helpers for IxsaLin
 */
public class StringUtils {

	/**
	 * Counts the words separated by white space; empty or blank text has none.
	 */
	public static int countWords(String text) {
		String trimmed = text.trim();
		if (trimmed.isEmpty()) return 0;
		// Trimming first stops split from giving a leading empty token: " a b" gives 2, not 3.
		return trimmed.split("\\s+").length;
	}
}
