/*
 * Breaks the ABBN sample text with one regex replacement per case, then checks the message of the
 * SensitivityFormatException that AbbnSensitivityFileParser.parse throws.
 */
package org.brametro.sens.domain.sensitivity.abbn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.brametro.sens.Samples;
import org.brametro.sens.domain.sensitivity.SensitivityFormatException;
import org.junit.Test;

public class AbbnSensitivityFileParserTest {

	private static String error(String regex, String to) throws Exception {
		byte[] bytes = Samples.text("sample.abbn").replaceAll(regex, to).getBytes(StandardCharsets.ISO_8859_1);
		return assertThrows(SensitivityFormatException.class, () -> AbbnSensitivityFileParser.parse(new ByteArrayInputStream(bytes))).getMessage();
	}

	@Test
	public void badNumber() throws Exception {
		assertEquals("Cannot parse line 6", error("   2  2.0000E-03", "   2  2.0000F-03"));
	}

	@Test
	public void tablesDifferInGroupCount() throws Exception {
		// Removing the final line that starts with "  30 " leaves the last table with 29 groups,
		// against 30 in the others.
		assertEquals("Not the same number of groups in all tables, found 30 and 29 groups", error("(?s)\n  30 [^\n]*\n$", "\n"));
	}

	@Test
	public void noTable() throws Exception {
		// "(?s).*" matches the whole text, leaving an empty input with no table.
		assertEquals("No ZONE table found", error("(?s).*", ""));
	}

	@Test
	public void groupCountWithoutStructure() throws Exception {
		// Removing every line that starts with "  30 " leaves 29-group tables, a count with no
		// matching group structure.
		assertEquals("Energy groups defitiion missing for 29-group file", error("(?m)^  30 .*\n", ""));
	}
}
