/*
 * Tests the SG33 parser through its main tool, capturing the console output, and directly on
 * edited copies of the sample text. PARSED is the text main prints after each parsed file's path,
 * listing the parameter, isotopes and columns found. error parses ISO-8859-1 bytes and returns the
 * SensitivityFormatException message.
 */
package org.brametro.sens.domain.sensitivity.sg33;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.brametro.sens.Samples;
import org.brametro.sens.domain.sensitivity.SensitivityFormatException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SG33SensitivityFileParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String PARSED = " -> Parsed : params=[keff], isotopes=[U235, U238], columns=[Elas. MF3/MT2, Fiss. MF3/MT18, Nu MF1/MT452, Sum over data]";

	/** The tool on one file. */
	@Test
	public void mainParsesFile() {
		File file = Samples.file("sample_sens.sg33");
		assertEquals(file + PARSED, Samples.console(() -> SG33SensitivityFileParser.main(new String[] { file.getPath() })).trim());
	}

	/** The tool on a folder: every *sens* and *nuclear_data* file below it, plain or gzip; a bad one is reported. */
	@Test
	public void mainParsesFolder() throws Exception {
		// The subfolder holds a gzip sample and a bad file named nuclear_data.txt, and the top
		// folder holds other.txt. Only the first two appear in the expected output, so other.txt
		// must be skipped, and the bad file must be reported without stopping the walk.
		File sub = tmp.newFolder("sub");
		File gz = Samples.gzip("sample_sens.sg33", sub);
		File bad = new File(sub, "nuclear_data.txt");
		Files.write(bad.toPath(), "not SG33\n".getBytes(StandardCharsets.ISO_8859_1));
		Files.write(tmp.newFile("other.txt").toPath(), "not SG33\n".getBytes(StandardCharsets.ISO_8859_1));
		String[] lines = Samples.console(() -> SG33SensitivityFileParser.main(new String[] { tmp.getRoot().getPath() })).split("\\R");
		// Sorting makes the comparison independent of the order in which the folder is walked.
		Arrays.sort(lines);
		assertEquals(Arrays.asList(bad + " -> " + SensitivityFormatException.class.getName() + ": Header not found (before line 1)", gz + PARSED),
				Arrays.asList(lines));
	}

	private static String error(String text) {
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		return assertThrows(SensitivityFormatException.class, () -> SG33SensitivityFileParser.parse(new ByteArrayInputStream(bytes))).getMessage();
	}

	@Test
	public void nothingParsed() {
		// Text with only a comment line yields no table, which is an error rather than an empty
		// result.
		assertEquals("Nothing parsed", error("# comment only\n"));
	}

	@Test
	public void tabInTable() throws Exception {
		// A tab inside a table row is refused rather than read as spacing.
		assertEquals("Encountered tabulation character", error(Samples.text("sample_sens.sg33").replace("     2      1.0000E+05", "     2\t     1.0000E+05")));
	}

	@Test
	public void emptyLastCellsReadAsZero() throws Exception {
		// Cutting the last two numbers from a U235 row leaves those cells empty. They read as 0,
		// as the Nu MF1/MT452 value of group 1 shows, while the next row still gives 4e-2.
		byte[] bytes = Samples.text("sample_sens.sg33").replace("1.0000E-03      1.0000E-02      2.0000E-02", "1.0000E-03").getBytes(StandardCharsets.ISO_8859_1);
		SG33SensitivityFile.Table u235 = SG33SensitivityFileParser.parse(new ByteArrayInputStream(bytes)).getTable("keff", "U235");
		assertEquals(1e-3, u235.getSensitivities("Elas. MF3/MT2")[0], 0);
		assertEquals(0, u235.getSensitivities("Nu MF1/MT452")[0], 0);
		assertEquals(4e-2, u235.getSensitivities("Nu MF1/MT452")[1], 0);
	}

	@Test
	public void badNumber() throws Exception {
		// An F in place of E in the exponent makes the number unreadable.
		assertEquals("Cannot parse line 10", error(Samples.text("sample_sens.sg33").replace("6.2000E-02", "6.2000F-02")));
	}
}
