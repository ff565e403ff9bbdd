/*
 * Tests the spectra parser: its main prints the sample's group count, and edits of the sample text
 * produce each SpectraFormatException message, which error returns.
 */
package org.brametro.sens.domain.spectra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.brametro.sens.Samples;
import org.junit.Test;

public class SpectraFileParserTest {

	/** The tool prints the number of groups. */
	@Test
	public void mainPrintsGroupCount() {
		String path = Samples.file("sample.spectra").getPath();
		assertEquals("4 groups", Samples.console(() -> SpectraFileParser.main(new String[] { path })).trim());
	}

	private static String error(String from, String to) throws Exception {
		String text = Samples.text("sample.spectra").replace(from, to);
		return assertThrows(SpectraFormatException.class,
				() -> SpectraFileParser.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)))).getMessage();
	}

	@Test
	public void headerWithoutEUp() throws Exception {
		// The expected message has two spaces before the quoted E-Up, so it must match the
		// parser's text exactly.
		assertEquals("Cannot parse header line : second token must be  \"E-Up\"", error("E-Up", "E-Low"));
	}

	@Test
	public void badNumber() throws Exception {
		assertEquals("Cannot parse line 6", error("3.4000E-01", "3.4O00E-01"));
	}

	@Test
	public void noGroup() throws Exception {
		// Renaming GRP leaves the parser with no group to find.
		assertEquals("Bad format: unable to find any group", error("GRP", "GROUP"));
	}
}
