/*
 * Checks three parse errors of the 1D parser by editing the sample text: a profile header with too
 * few fields, energy bounds that rise, and a malformed number. error takes the expected exception
 * type because the bound-order failure is only asserted as an IOException.
 */
package org.brametro.sens.domain.sensitivity.tsunami1d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.brametro.sens.Samples;
import org.brametro.sens.domain.sensitivity.SensitivityFormatException;
import org.junit.Test;

public class Tsunami1DFileParserTest {

	private static <E extends Exception> String error(Class<E> type, String from, String to) throws Exception {
		byte[] bytes = Samples.text("sample1d.sdf").replace(from, to).getBytes(StandardCharsets.ISO_8859_1);
		return assertThrows(type, () -> Tsunami1DFileParser.parse(new ByteArrayInputStream(bytes))).getMessage();
	}

	@Test
	public void profileHeaderFieldCount() throws Exception {
		// Dropping the last header field leaves 4 fields, where only 5 or 6 are accepted.
		assertEquals("Cannot parse line 12: 5 or 6 fields expected, but was 4",
				error(SensitivityFormatException.class, "u-235 n,gamma 92235 102 0", "u-235 n,gamma 92235 102"));
	}

	@Test
	public void boundsNotDecreasing() throws Exception {
		// Turning the bound after 10 into 100 breaks the decreasing order.
		assertEquals("Energy bounds not ordered in decreasing energy",
				error(IOException.class, "1.000000E+01\n  1.000000E+00", "1.000000E+01\n  1.000000E+02"));
	}

	@Test
	public void badNumber() throws Exception {
		// Letter O in place of zeros in a sensitivity value.
		assertEquals("Cannot parse line 13", error(SensitivityFormatException.class, "-1.070000E-01", "-1.07OOOOE-01"));
	}
}
