/*
 * Working replacement of the maker's own library (not served by any registry),
 * written from its callers in this project.
 */
package org.brametro.tools;

import java.util.Locale;

/**
 * Human readable byte counts and transfer rates.
 */
public final class BytesToolbox {

	private static final String[] UNITS = { "B", "KiB", "MiB", "GiB", "TiB", "PiB", "EiB" };

	private BytesToolbox() {
	}

	/**
	 * Formats a byte count with a binary unit, e.g. 1536 gives "1.50 KiB".
	 */
	public static String formatBytesCount(long bytes) {
		return format(bytes, "");
	}

	/**
	 * Formats the rate of a transfer of the given bytes in the given milliseconds, e.g. 1048576
	 * bytes in 500 ms give "2.00 MiB/s".
	 */
	public static String formatBytesRate(long bytes, long millis) {
		return format(bytes * 1000.0 / millis, "/s");
	}

	private static String format(double value, String suffix) {
		int unit = 0;
		while (Math.abs(value) >= 1024.0 && unit < UNITS.length - 1) {
			value /= 1024.0;
			unit++;
		}
		if (unit == 0 && value == Math.rint(value)) {
			return String.format(Locale.US, "%d %s%s", (long) value, UNITS[unit], suffix);
		}
		return String.format(Locale.US, "%.2f %s%s", value, UNITS[unit], suffix);
	}
}
