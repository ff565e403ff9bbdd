/*
 * Runs the TSUNAMI-IP output parser's main on a sample and checks the printed counts and c(k)
 * table. It then cuts the sample at two points to check the end-of-file messages. truncatedAt
 * keeps only the text before the first occurrence of a marker, parses it and returns the
 * SensitivityFormatException message.
 */
package org.brametro.sens.domain.sensitivity.tsunamiip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.brametro.sens.Samples;
import org.brametro.sens.domain.sensitivity.SensitivityFormatException;
import org.junit.Test;

public class TsunamiIPOutputParserTest {

	/** Counts and the c(k) table, rows by application, columns by experiment. */
	@Test
	public void mainPrintsCountsAndCkTable() {
		String path = Samples.file("sample_tsunamiip.out").getPath();
		// The 2 rows of 3 values match 2 applications by 3 experiments. Each row ends with a space
		// after its last value, and the output ends with a line separator.
		assertEquals(String.join(System.lineSeparator(), "2 applications", "3 experiments", "0.9512 0.8834 0.0 ", "0.0 0.0 0.917 ", ""),
				Samples.console(() -> TsunamiIPOutputParser.main(new String[] { path })));
	}

	private static String truncatedAt(String end) throws Exception {
		String text = Samples.text("sample_tsunamiip.out");
		byte[] bytes = text.substring(0, text.indexOf(end)).getBytes(StandardCharsets.ISO_8859_1);
		return assertThrows(SensitivityFormatException.class, () -> TsunamiIPOutputParser.parse(new ByteArrayInputStream(bytes))).getMessage();
	}

	@Test
	public void endInInputsTable() throws Exception {
		// Ending before water lattice leaves the inputs table unfinished.
		assertEquals("Unexpected EOF when parsing Inputs table", truncatedAt("water lattice"));
	}

	@Test
	public void endInSummaryTable() throws Exception {
		// Ending before the third experiment's row leaves the summary table unfinished.
		assertEquals("Unexpected EOF when parsing Table", truncatedAt("    3  exp3.sdf"));
	}
}
