/*
 * Parses a sample MCNP output into a TSUNAMI 3D model, writes it with Tsunami3DWriter and parses
 * it back. It then checks keff, bounds, names, values and reaction numbers. The other tests each
 * edit one piece of the sample text to reach one parse error. error makes the replacement, encodes
 * the text as ISO-8859-1, parses the bytes and returns the SensitivityFormatException message.
 * Expected messages must match the parser's wording exactly, including its different ways of
 * citing a line.
 */
package org.brametro.sens.domain.sensitivity.mcnp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.brametro.sens.Samples;
import org.brametro.sens.domain.sensitivity.SensitivityFormatException;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DFile;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DFileParser;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DWriter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MCNPFileParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** An MCNP output (here gzip) becomes a TSUNAMI 3D file, by the harness's calls. */
	@Test
	public void outputToTsunami3D() throws Exception {
		Tsunami3DFile out = MCNPFileParser.parse(Samples.gzip("sample_mcnp.out", tmp.getRoot()));
		File sens = tmp.newFile("test_sens1.sens");
		Tsunami3DWriter.write(sens, out, sens.getName());

		Tsunami3DFile tsu = Tsunami3DFileParser.parse(sens);
		// Values are checked after the write and the reparse, so they pass through the 3D writer
		// and parser as well as the MCNP parser.
		assertEquals(1.00124, tsu.getKeff(), 0);
		assertEquals(0.0004, tsu.getDeltaKeff(), 0);
		assertArrayEquals(new double[] { 2e7, 1e6, 1e3, 0.1, 1e-5 }, tsu.getEValues(), 1e-9);
		assertEquals("[h-1, u-235]", tsu.getIsotopeNames().toString());
		assertEquals("[elastic, elastic_bin00, elastic_bin01, fission, nubar]", tsu.getSensitivityNames().toString());
		// highest energy first; uncertainty = relative % x sensitivity
		Tsunami3DFile.Profile fission = tsu.getProfile(new Tsunami3DFile.ProfileId("u-235", "fission", 0, 0));
		// The existing uncertainty rule, worked through: the relative percentages here are 2, 3, 4
		// and 5, so 2% of 0.2 gives 0.004 and 5% of 0.01 gives 0.0005.
		assertArrayEquals(new double[] { 0.2, 0.1, 0.05, 0.01 }, fission.getSensitivities(), 0);
		assertArrayEquals(new double[] { 0.004, 0.003, 0.002, 0.0005 }, fission.getDeltaSensitivities(), 1e-12);
		// The nubar profile must carry reaction number 452.
		assertEquals(452, tsu.getProfile(new Tsunami3DFile.ProfileId("u-235", "nubar", 0, 0)).getDetails().getMt());
		// one profile per cosine bin
		Tsunami3DFile.Profile bin1 = tsu.getProfile(new Tsunami3DFile.ProfileId("h-1", "elastic_bin01", 0, 0));
		// Each cosine bin becomes its own profile. The second bin covers cosines 0 to 1, and the
		// test expects reaction number 1002 and this unit comment for it.
		assertEquals("Cos [0.0, 1.0]", bin1.getDetails().getUnitComment());
		assertEquals(1002, bin1.getDetails().getMt());
		assertArrayEquals(new double[] { 0.008, 0.006, 0.004, 0.002 }, bin1.getSensitivities(), 0);
	}

	@Test
	public void n4nTakesItsOwnReactionNumber() throws Exception {
		// Relabelling the total + nu reaction as n,4n must give reaction number 37 instead.
		byte[] bytes = Samples.text("sample_mcnp.out").replace("92235.80c total + nu", "92235.80c n,4n").getBytes(StandardCharsets.ISO_8859_1);
		Tsunami3DFile out = MCNPFileParser.parse(new ByteArrayInputStream(bytes));
		assertEquals(37, out.getProfile(new Tsunami3DFile.ProfileId("u-235", "n,4n", 0, 0)).getDetails().getMt());
	}

	private static String error(String from, String to) throws Exception {
		byte[] bytes = Samples.text("sample_mcnp.out").replace(from, to).getBytes(StandardCharsets.ISO_8859_1);
		return assertThrows(SensitivityFormatException.class, () -> MCNPFileParser.parse(new ByteArrayInputStream(bytes))).getMessage();
	}

	@Test
	public void fiveFields() throws Exception {
		// Appending a fifth number to a data row breaks the four-field rule.
		assertEquals("Expect 4 numerical fields at line #14", error("5.00000E-02   4.00", "5.00000E-02   4.00 9"));
	}

	@Test
	public void groupCountDiffers() throws Exception {
		// Deleting one data row leaves that profile with 3 bounds, against 4 in the earlier
		// profiles.
		assertEquals("Energy bounds number [3] is different to previous profiles [4]", error("  1.0000E+00 2.0000E+01   5.00000E-01   1.00\n", ""));
	}

	@Test
	public void cosineBinCountDiffers() throws Exception {
		String text = Samples.text("sample_mcnp.out");
		// Finds the second cosine row and cuts that whole line, including its newline, so the
		// profile keeps 1 angular bound where earlier profiles had 2.
		int second = text.indexOf("   0.0000E+00 1.0000E+00 4.00000E-03");
		String mistake = text.substring(0, second) + text.substring(text.indexOf('\n', second) + 1);
		assertEquals("Angular bounds number [1] is different to previous profiles [2]", error(text, mistake));
	}

	@Test
	public void angularHeaderMissing() throws Exception {
		// Renaming the scatter header line means the angular header is not found where it is
		// expected.
		assertEquals("Header [scatter] expected at line 41", error("                        scatter\n", "                        other\n"));
	}

	@Test
	public void noEndOfData() throws Exception {
		// Without the termination line, the parser runs out of text while looking for another
		// profile.
		assertEquals("Encountered end of file while searching the next profile header", error(" run terminated when", " run ended when"));
	}

	@Test
	public void keffColumns() throws Exception {
		// A letter O in place of a zero makes the keff value unreadable.
		assertEquals("Cannot parse line 5|", error("= 1.00124 with", "= 1.0O124 with"));
	}
}
