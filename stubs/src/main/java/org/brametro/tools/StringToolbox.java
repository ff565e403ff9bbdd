/*
 * Working replacement of the maker's own library (not served by any registry),
 * written from its callers in this project.
 */
package org.brametro.tools;

/**
 * Static helpers on strings, mostly for fixed-column text files.
 */
public final class StringToolbox {

	private StringToolbox() {
	}

	/**
	 * Pads the text with spaces on the right up to the given width. A longer text is returned
	 * unchanged.
	 */
	public static String leftJustisfy(String s, int width) {
		final StringBuilder sb = new StringBuilder(s);
		while (sb.length() < width) {
			sb.append(' ');
		}
		return sb.toString();
	}

	/**
	 * Pads the text with spaces on the left up to the given width. A longer text is returned
	 * unchanged.
	 */
	public static String rightJustisfy(String s, int width) {
		return rightJustisfy(s, width, ' ');
	}

	/**
	 * Pads the text with the given character on the left up to the given width, e.g. ("7", 2,
	 * '0') gives "07". A longer text is returned unchanged.
	 */
	public static String rightJustisfy(String s, int width, char padding) {
		final StringBuilder sb = new StringBuilder(width);
		for (int i = s.length(); i < width; i++) {
			sb.append(padding);
		}
		return sb.append(s).toString();
	}

	/**
	 * Writes the integer in decimal, padded with spaces on the left up to the given width.
	 */
	public static String rightJustisfy(int value, int width) {
		return rightJustisfy(Integer.toString(value), width, ' ');
	}

	/**
	 * Cuts a text longer than maxLength. When an ellipsis is given, the cut text ends with it and
	 * the whole still holds in maxLength characters.
	 *
	 * @param s the text
	 * @param maxLength the greatest length of the result
	 * @param ellipsis text ending a cut text, or null for none
	 */
	public static String cutLong(String s, int maxLength, String ellipsis) {
		if (s.length() <= maxLength) {
			return s;
		}
		if (ellipsis == null) {
			return s.substring(0, maxLength);
		}
		return s.substring(0, Math.max(0, maxLength - ellipsis.length())) + ellipsis;
	}

	/**
	 * @return the text without its trailing white space
	 */
	public static String trimRight(String s) {
		int end = s.length();
		while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) {
			end--;
		}
		return s.substring(0, end);
	}
}
